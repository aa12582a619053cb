// Stand-in for ShareSDK's framework entry class ShareSDK (the SDK is not served by any registry).
// No sharing service is rebuilt: initialising records the application context and the app key the
// caller gives.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context context;
    private static String appKey;

    /** Initialises with the key the app was registered under. */
    public static void initSDK(Context ctx, String key) {
        context = ctx.getApplicationContext();
        appKey = key;
    }

    /** Initialises, keeping any key given before. */
    public static void initSDK(Context ctx) {
        initSDK(ctx, appKey);
    }
}
