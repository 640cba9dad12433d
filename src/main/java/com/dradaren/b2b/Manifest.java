/*
 * Holds custom permission names as string constants for code that refers to them.
 */
package com.dradaren.b2b;

public final class Manifest {
	public static final class permission {
        public static final String C2D_MESSAGE = "com.dradaren.bs2.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dradaren.b2b.permission.MAPS_RECEIVE";
        }
}
