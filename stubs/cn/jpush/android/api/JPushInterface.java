// Stand-in for the JPush client (a push service): it keeps the alias and tags in memory. The app's receiver
// gets pushes only as broadcasts that a test or a try sends.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static String alias;
    public static Set<String> tags = new HashSet<>();

    public static void setDebugMode(boolean debug) {}

    public static void init(Context context) {}

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = new HashSet<>(tags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags.removeAll(tags);
    }
}
