/*
 * Forwards openDebug to DebugConfig, which holds the SDK's debug switch.
 */
package com.welvaren.net;

import com.welvaren.sdk.DebugConfig;

/**
 * 调试开关
 */
public class DebugUtil {
    public static void openDebug() {
        DebugConfig.openDebug();
    }
}
