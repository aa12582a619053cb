// Stand-in for JPush's JPushInterface (not served by any registry). No push service is rebuilt: it
// records the debug switch, the application context and the tags the app subscribes to, and logs
// them while debug mode is on.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean debugMode;
    private static Context context;
    private static Set<String> tags = new HashSet<>();

    /** Told once the tags are recorded. */
    public interface TagsCallback {
        void onTagsSet(Set<String> tags);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (debugMode) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    /** Replaces the recorded tags; callback may be null. */
    public static void setTags(Context ctx, Set<String> newTags, TagsCallback callback) {
        tags = new HashSet<>(newTags);
        if (debugMode) {
            Log.d(TAG, "tags " + tags);
        }
        if (callback != null) {
            callback.onTagsSet(tags);
        }
    }
}
