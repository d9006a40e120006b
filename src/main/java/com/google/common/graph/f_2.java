/*
 * Function that holds a graph and one extra value, and in apply passes both with the argument to a
 * helper chosen by mode.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class f_2 implements Function {
    public final int a;
    public final Object c;
    public final Object b;

    /**
     * In mode 0 the first object must be a Network; in any other mode it must be a ValueGraph, or
     * apply throws ClassCastException.
     */
    public f_2(int i, Object obj, Object obj2) {
        this.a = i;
        this.c = obj;
        this.b = obj2;
    }

    @Override // com.google.common.base.Function
    public final Object apply(Object obj) {
        switch (this.a) {
            case 0:
                return ImmutableNetwork.b((Network) this.c, this.b, obj);
            default:
                return ImmutableValueGraph.d((ValueGraph) this.c, this.b, obj);
        }
    }
}
