/*
 * Process-wide debug switch; once openDebug sets it, nothing here turns it off again.
 */
package com.welvaren.sdk;

/**
 * 调试开关，打开后渠道类log写入调试文件
 */
public final class DebugConfig {
    private static boolean debug = false;

    public static void openDebug() {
        debug = true;
    }

    public static boolean isDebug() {
        return debug;
    }
}
