/*
 * Runnable that passes two stored objects to a ComponentRuntime or EventBus helper; the mode
 * decides which one and how the objects are cast.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class d implements Runnable {
    public final int a;
    public final Object c;
    public final Object b;

    public d(int i, Object obj, Object obj2) {
        this.a = i;
        this.c = obj;
        this.b = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 needs an OptionalProvider and a Provider, mode 1 a LazySet and a Provider, and
        // any other mode a Map.Entry and an Event.
        switch (this.a) {
            case 0:
                ComponentRuntime.d((OptionalProvider) this.c, (Provider) this.b);
                break;
            case 1:
                ComponentRuntime.c((LazySet) this.c, (Provider) this.b);
                break;
            default:
                EventBus.a((Map.Entry) this.c, (Event) this.b);
                break;
        }
    }
}
