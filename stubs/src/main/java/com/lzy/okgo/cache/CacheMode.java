// Stand-in for the OkGo 2.x HTTP library (cache modes), written from this app's calls.
package com.lzy.okgo.cache;

/**
 * OkGo 2.x also has DEFAULT and other modes that use a cache.
 */
public enum CacheMode {
    /** Every request goes to the network; nothing is cached. */
    NO_CACHE
}
