/*
 * String constants naming the app's messaging and maps receive permissions for use in code.
 */
package com.talvaro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.talvaro.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.talvaro.permission.MAPS_RECEIVE";
    }
}
