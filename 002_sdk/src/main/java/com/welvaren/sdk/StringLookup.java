/*
 * Callers pass display text itself as the key, and it is shown exactly as given.
 */
package com.welvaren.sdk;

/**
 * 界面文字查询。项目没有翻译，所以显示的就是key本身
 */
public final class StringLookup {
    public static String get(String key) {
        return key;
    }
}
