// Stand-in for the JPush Android SDK's cn.jpush.android.api.TagAliasCallback: written from this
// app's callers (MainManageActivity).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
