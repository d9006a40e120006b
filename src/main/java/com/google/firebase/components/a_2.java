/*
 * ComponentFactory that holds one object and, on create, passes it with the container to one of
 * five Component helpers chosen by mode.
 */
package com.google.firebase.components;

public final class a_2 implements ComponentFactory {
    public final int a;
    public final Object b;

    public a_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer componentContainer) {
        // Mapping: 0 to d, 1 to a, 2 to b, 3 to e, and any other value to c. The stored object is
        // always passed first.
        switch (this.a) {
            case 0:
                return Component.d(this.b, componentContainer);
            case 1:
                return Component.a(this.b, componentContainer);
            case 2:
                return Component.b(this.b, componentContainer);
            case 3:
                return Component.e(this.b, componentContainer);
            default:
                return Component.c(this.b, componentContainer);
        }
    }
}
