package com.dh.bluelock.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-session scratch values of PacketCodec.
 */
public class TempMap extends ConcurrentHashMap<Object, Object> {
}
