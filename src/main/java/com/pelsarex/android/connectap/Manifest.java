/*
 * Exposes one permission-name string constant, nested in a class named permission, for code that
 * needs it.
 */
package com.pelsarex.android.connectap;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelsarex.android.connectapp.notification.permission.C2D_MESSAGE";
    }
}
