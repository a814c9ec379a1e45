/*
 * Holds the name of the app's custom JPush message permission as a constant for use in code.
 */
package com.fensanix;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.fensanix.permission.JPUSH_MESSAGE";
    }
}
