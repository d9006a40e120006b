/*
 * Runnable that calls one of two static helpers with its two stored objects, chosen by the mode.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableCollection;

public final class b implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    public b(int i, Object obj, Object obj2) {
        this.a = i;
        this.b = obj;
        this.c = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 casts to an AggregateFuture and an ImmutableCollection; every other mode casts to
        // a Supplier and a Runnable.
        switch (this.a) {
            case 0:
                AggregateFuture.x((AggregateFuture) this.b, (ImmutableCollection) this.c);
                break;
            default:
                Callables.b((Supplier) this.b, (Runnable) this.c);
                break;
        }
    }
}
