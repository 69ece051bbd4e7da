/*
 * Checks the activity's web and share entry points. shareToFaceBook opens the page in the Facebook
 * app when that package is installed, and otherwise in a dialog titled with the given text that
 * holds a WebView. facebookShare starts a share intent for result, carries link, name, picture and
 * description as extras, and turns the returned result code into a success or fail toast. openWeb
 * starts a VIEW intent. Package state is arranged through Robolectric's shadow package manager
 * before each call.
 */
package com.vn4399.ahzs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestBase {
    @Test
    public void withoutTheFacebookAppThePageOpensInTheSdksWebView() {
        launch();
        // Done after launch, so start-up runs with the unsigned package and only the share call
        // sees the signature.
        signInstalledApp();

        activity.shareToFaceBook("Title", "https://example.com/a");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        // The first WebView found under the dialog's decor view is the one expected to have loaded
        // the page.
        WebView webView = views(dialog.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void withTheFacebookAppThePageOpensThere() {
        launch();
        signInstalledApp();
        installFacebook();

        activity.shareToFaceBook("Title", "https://example.com/a");

        // The page URL travels inside a Facebook app link as its href parameter.
        assertEquals("fb://facewebmodal/f?href=https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void facebookShareReportsTheResult() {
        launch();
        installFacebook();

        // The caption is left empty; only the link, name, picture and description extras are
        // checked.
        activity.facebookShare("https://example.com/b", "Name", "", "https://example.com/p.png", "Desc");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("https://example.com/b", share.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Name", share.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.com/p.png", share.intent.getStringExtra("picture"));
        assertEquals("Desc", share.intent.getStringExtra("description"));
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        // RESULT_OK maps to the success toast; the second round sends RESULT_CANCELED and expects
        // the fail toast.
        assertEquals("Share success", ShadowToast.getTextOfLatestToast());

        activity.facebookShare("https://example.com/b", "Name", "", "https://example.com/p.png", "Desc");
        share = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Share fail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openWebStartsAViewIntentForTheUrl() {
        launch();

        activity.openWeb("https://example.com/c");

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/c", view.getDataString());
    }

    /** Robolectric's installed package has no signatures; a signed install has one. */
    private void signInstalledApp() {
        PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // One array entry is enough here; the test checks nothing about its contents.
        app.signatures = new Signature[] {new Signature("30820122")};
    }

    private void installFacebook() {
        PackageInfo facebook = new PackageInfo();
        // The app is found by this package name; applicationInfo carries the same name.
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
    }
}
