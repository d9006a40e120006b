/*
 * Runnable that passes one stored object to a static helper; the mode decides the helper and the
 * cast.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;

public final class g_2 implements Runnable {
    public final int a;
    public final Object b;

    /**
     * The object comes first and the mode second.
     */
    public g_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 expects a ListenableFutureAdapter; any other mode expects a Callable.
        switch (this.a) {
            case 0:
                JdkFutureAdapters.ListenableFutureAdapter.b((JdkFutureAdapters.ListenableFutureAdapter) this.b);
                break;
            default:
                WrappingExecutorService.a((Callable) this.b);
                break;
        }
    }
}
