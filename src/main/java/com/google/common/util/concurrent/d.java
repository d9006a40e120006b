/*
 * Callable that holds a Supplier and a Callable and passes both to Callables.a when called.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

import java.util.concurrent.Callable;

public final class d implements Callable {
    public final Supplier a;
    public final Callable b;

    public d(Supplier supplier, Callable callable) {
        this.a = supplier;
        this.b = callable;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        // Exceptions from Callables.a propagate to the caller of call.
        return Callables.a(this.a, this.b);
    }
}
