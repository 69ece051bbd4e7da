/*
 * Lazily created singleton that adds one assistant entry, a 56 dp blue square TextView, to an
 * activity's content view and then follows the activity's lifecycle. onPause hides the entry and
 * onResume shows it again. onDestroy detaches it and forgets it, so a later show can add a new
 * one.
 */
package com.welvaren.net;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.welvaren.sdk.StringLookup;

/**
 * 助手插件：在游戏界面上显示一个助手入口
 */
public class Plugin {
    private static Plugin instance = null;

    private TextView entry;

    public static synchronized Plugin getInstance() {
        if (instance == null) {
            instance = new Plugin();
        }
        return instance;
    }

    /**
     * 在activity上显示助手入口，已显示时不再添加
     */
    public void show(Activity activity, CallbackManager callbackManager) {
        // While an entry exists, repeat calls add nothing, which keeps one entry per
        // show-to-destroy cycle.
        if (entry != null) {
            return;
        }
        entry = new TextView(activity);
        entry.setText(StringLookup.get("助手"));
        entry.setTextColor(Color.WHITE);
        entry.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        entry.setGravity(Gravity.CENTER);
        // Converts 56 dp to pixels; at density 2.0 that is 112 px on each side.
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        activity.addContentView(entry, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void onResume() {
        if (entry != null) {
            entry.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {
        if (entry != null) {
            entry.setVisibility(View.GONE);
        }
    }

    /**
     * 移除助手入口
     */
    public void onDestroy() {
        if (entry != null) {
            ((ViewGroup) entry.getParent()).removeView(entry);
            entry = null;
        }
    }
}
