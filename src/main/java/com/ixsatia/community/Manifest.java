/*
 * Declares the full name of the app's `JPUSH_MESSAGE` permission as a string constant.
 */
package com.ixsatia.community;

public final class Manifest {
    public final static class permission {
        public static final String JPUSH_MESSAGE = "com.ixsatia.community.permission.JPUSH_MESSAGE";
    }
}
