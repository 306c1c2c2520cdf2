package com.dh.bluelock.util;

/**
 * Short hash of a string as hex; the value fits a positive int (PacketCodec parses it with radix 16).
 */
public class CodeUtil {

    /**
     * Masking the sign bit keeps the hex at most 8 digits and parseable as a positive int, e.g.
     * hashCode -1 gives "7fffffff". A null input throws NullPointerException.
     */
    public static String toHashHex(String input) {
        return Integer.toHexString(input.hashCode() & 0x7FFFFFFF);
    }
}
