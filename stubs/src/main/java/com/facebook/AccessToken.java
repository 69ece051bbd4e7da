// Stand-in for the Facebook SDK's access token (not rebuilt here); see the README.
package com.facebook;

/**
 * The signed-in Facebook user's token; null when nobody is signed in.
 */
public final class AccessToken {
    private static AccessToken current;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // The token is only held in this field; the Facebook SDK also saves it and broadcasts the
        // change.
        current = token;
    }
}
