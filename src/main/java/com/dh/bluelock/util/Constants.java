package com.dh.bluelock.util;

/**
 * DEBUGGABLE is not final, so assigning it at runtime takes effect.
 */
public class Constants {
    /** PacketCodec.logDebug writes to the log only when true. */
    public static boolean DEBUGGABLE = false;
}
