package com.dh.bluelock.util;

import java.util.HashMap;

/**
 * Value cache used by PacketCodec: a key that was never stored reads as Integer 0.
 */
public class CacheMap extends HashMap<Object, Object> {

    /**
     * A key stored with a null value also reads as 0; only containsKey tells it apart from a
     * missing key.
     */
    @Override
    public Object get(Object key) {
        Object value = super.get(key);
        return value != null ? value : Integer.valueOf(0);
    }
}
