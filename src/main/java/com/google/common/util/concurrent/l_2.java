/*
 * Supplier that yields a lock-related object chosen by a fixed mode.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class l_2 implements Supplier {
    public final int a;

    public l_2(int i) {
        this.a = i;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        // Modes 0 to 2 build a new object on every get call; mode 3 and any other value, negatives
        // included, return Striped.b().
        switch (this.a) {
            case 0:
                return new Striped.WeakSafeReadWriteLock();
            case 1:
                return new Striped.PaddedLock(false);
            case 2:
                return new ReentrantReadWriteLock();
            default:
                return Striped.b();
        }
    }
}
