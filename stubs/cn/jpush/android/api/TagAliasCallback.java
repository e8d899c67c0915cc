// Stand-in for the JPush Android SDK (cn.jpush.android.api.TagAliasCallback): result of setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
