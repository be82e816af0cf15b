/*
 * Robolectric tests of FunPackSdk's user agreement dialog. setUp initialises the facade with a
 * listener that records each agreement code, then shows the dialog with the privacy and terms
 * URLs. Tests press the dialog's buttons by view id. They then check the reported code, the
 * permission request, the refusal alert and the agreement web panel that each link opens.
 */
package com.beldafen.superlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldafen.superlib.common.PackSdkCode;
import com.beldafen.superlib.listener.IPackSdkListener;
import com.torsatix.ark.R;
import com.torsatix.ark.appGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {
    private static final String PRIVACY = "https://game.example/privacy";
    private static final String TERMS = "https://game.example/terms";
    /**
     * Agreement codes in the order the listener heard them; each test expects at most one.
     */
    private final List<Integer> agreements = new ArrayList<>();
    private appGame activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(appGame.class).setup().get();
        FunPackSdk.getInstance().init(activity, new IPackSdkListener() {
            public void onInitResult(int code, String msg, Object data) {
            }

            public void onAgreementResult(int code, String msg) {
                agreements.add(code);
            }
        });
        FunPackSdk.getInstance().showUserAgreement(activity, PRIVACY, TERMS);
    }

    private void click(int id) {
        // The agreement dialogs are views inside the activity, which is why findViewById on the
        // activity reaches their buttons.
        activity.findViewById(id).performClick();
    }

    @Test
    public void agreeReportsOkAndRequestsTheManifestsPermissions() {
        click(R.id.btn_dialog_ok);

        // Agreeing reports AGREEMENT_OK once and then asks for these three permissions, in this
        // order.
        assertEquals("[" + PackSdkCode.AGREEMENT_OK + "]", agreements.toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE}, request.requestedPermissions);
    }

    @Test
    public void permissionsRefusedShowTheAlertWhoseOkFinishes() {
        click(R.id.btn_dialog_ok);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One denial among the three results is enough to bring up the alert.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        FunPackSdk.getInstance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The alert alone does not finish the activity; only its positive button does.
        assertFalse(activity.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click posted to the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsGrantedShowNoAlert() {
        click(R.id.btn_dialog_ok);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission counts as
        // granted.
        int[] results = new int[request.requestedPermissions.length];
        FunPackSdk.getInstance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void permissionsAlreadyHeldAreNotAskedFor() {
        // With all three already granted, agreeing neither requests permissions nor shows the
        // alert.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        click(R.id.btn_dialog_ok);

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void disagreeThenConfirmReportsNo() {
        click(R.id.btn_dialog_no);
        // Declining hides the first dialog's text and opens a second dialog, whose buttons are
        // clicked next.
        assertFalse(activity.findViewById(R.id.tv_sprint_content).isShown());
        click(R.id.btn_dialog_yes_exit);

        // Confirming the exit reports AGREEMENT_NO and skips the permission request.
        assertEquals("[" + PackSdkCode.AGREEMENT_NO + "]", agreements.toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void disagreeThenAgreeRemovesBothDialogsAndReportsOk() {
        click(R.id.btn_dialog_no);
        click(R.id.btn_dialog_no_exit);

        // Going back from the second dialog removes both dialogs' views from the hierarchy, not
        // just hides them. It reports AGREEMENT_OK, as agreeing directly does.
        assertNull(activity.findViewById(R.id.tv_sprint_content));
        assertNull(activity.findViewById(R.id.tv_sprint_content_dialog));
        assertEquals("[" + PackSdkCode.AGREEMENT_OK + "]", agreements.toString());
    }

    @Test
    public void eachLinkOpensItsAgreementPanelWhichCloses() {
        // Each row holds the link text in the agreement, the panel title it opens, and the URL
        // that panel loads.
        String[][] links = {{"《隐私政策》", "隐私政策", PRIVACY}, {"《用户协议》", "用户协议", TERMS}};
        TextView text = activity.findViewById(R.id.tv_sprint_content);
        Spanned spanned = (Spanned) text.getText();
        for (String[] link : links) {
            int start = spanned.toString().indexOf(link[0]);
            // Exactly one ClickableSpan must lie on the link text, and it must start and end
            // exactly where the text does.
            ClickableSpan[] spans = spanned.getSpans(start, start + link[0].length(), ClickableSpan.class);
            assertEquals(1, spans.length);
            assertEquals(start, spanned.getSpanStart(spans[0]));
            assertEquals(start + link[0].length(), spanned.getSpanEnd(spans[0]));
            // Calling onClick directly takes the place of a touch on the span.
            spans[0].onClick(text);

            assertEquals(link[1], ((TextView) activity.findViewById(R.id.fun_webViewTitle_agreemnet)).getText().toString());
            WebView web = activity.findViewById(R.id.fun_webview_agreemnet);
            assertEquals(link[2], shadowOf(web).getLastLoadedUrl());
            click(R.id.btn_webview_agreement);
            // The close button removes the web view from the hierarchy, so the next link's panel
            // is looked up afresh.
            assertNull(activity.findViewById(R.id.fun_webview_agreemnet));
        }
    }
}
