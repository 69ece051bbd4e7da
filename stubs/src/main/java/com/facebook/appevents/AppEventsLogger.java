// Stand-in for the Facebook SDK's app events (not rebuilt here); see the README.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        // This only writes to the Android log; the Facebook SDK records an app activation event.
        Log.d("AppEventsLogger", "app activated: " + context.getPackageName());
    }
}
