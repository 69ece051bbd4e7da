// Stand-in for the Facebook SDK (a sign-in and share service that is not rebuilt here); see the README.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // This only logs; the Facebook SDK reads the app id from the manifest and sets itself up.
        Log.d("FacebookSdk", "initialized for " + context.getPackageName());
    }
}
