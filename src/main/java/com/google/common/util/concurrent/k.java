/*
 * Supplier that passes a stored int to one of two Striped helpers.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

public final class k implements Supplier {
    public final int a;
    public final int b;

    /**
     * The arguments swap: the first becomes b, the value passed on, and the second selects the
     * branch. So new k(16, 0) calls Striped.c(16).
     */
    public k(int i, int i2) {
        this.a = i2;
        this.b = i;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        switch (this.a) {
            case 0:
                return Striped.c(this.b);
            default:
                return Striped.a(this.b);
        }
    }
}
