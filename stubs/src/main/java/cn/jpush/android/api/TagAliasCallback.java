// Stand-in for the JPush alias/tag result callback, written for this app's JPushManager: called on the main thread.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** responseCode 0 = done; alias is the alias now set ("" when cleared). */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
