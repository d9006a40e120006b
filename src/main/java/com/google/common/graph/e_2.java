/*
 * Function whose mapping is chosen by a mode fixed at construction; it applies an ImmutableNetwork
 * helper to the stored network and the argument.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class e_2 implements Function {
    public final int a;
    public final Network b;

    /**
     * Note the argument order: the network comes first, then the mode.
     */
    public e_2(Network network, int i) {
        this.a = i;
        this.b = network;
    }

    @Override // com.google.common.base.Function
    public final Object apply(Object obj) {
        // Mode 0 calls d; every other value calls c.
        switch (this.a) {
            case 0:
                return ImmutableNetwork.d(this.b, obj);
            default:
                return ImmutableNetwork.c(this.b, obj);
        }
    }
}
