/*
 * ValueEncoder that passes a value and its context to one of two JsonDataEncoderBuilder helpers.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class b implements ValueEncoder {
    public final int a;

    public b(int i) {
        this.a = i;
    }

    @Override // com.google.firebase.encoders.ValueEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        // Mode 0 casts the value to String, and every other mode casts it to Boolean. A wrong
        // value type throws ClassCastException, and IOException from the helper propagates.
        switch (this.a) {
            case 0:
                JsonDataEncoderBuilder.b((String) obj, (ValueEncoderContext) obj2);
                break;
            default:
                JsonDataEncoderBuilder.c((Boolean) obj, (ValueEncoderContext) obj2);
                break;
        }
    }
}
