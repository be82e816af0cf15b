/*
 * Declares the calls a channel must answer for the Th facade. It mostly parallels ISEASdkFunc but
 * adds an onCreate that receives the saved-state Bundle, an onRestart, and a thirdPay beside pay.
 * Members whose signatures match ISEASdkFunc, such as login, pay, logout, exit, invite and
 * showCustomService, share one method in DemoImpl. trackEvent and bindPhone differ in parameters
 * and become overloads there.
 */
package com.beldafen.superlib.core.th;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.beldafen.superlib.common.ChannelConfig;
import com.beldafen.superlib.common.GameRoleInfo;
import com.beldafen.superlib.common.PayParams;
import com.beldafen.superlib.common.ShareInfoEntity;
import com.beldafen.superlib.listener.IActivityCallback;
import com.beldafen.superlib.listener.IPackSdkListener;

/**
 * The channel behind FunThPackSdk.
 */
public interface IThSdkFunc {

    void init(FragmentActivity context, ChannelConfig channelConfig, IPackSdkListener initListener);

    void setActivityCallback(IActivityCallback callback);

    void login(FragmentActivity context);

    void pay(FragmentActivity context, PayParams payParams);

    /**
     * Takes the same FragmentActivity and PayParams as pay but is a separate call, logged in
     * DemoImpl as thirdPay.
     */
    void thirdPay(FragmentActivity context, PayParams payParams);

    void logout(FragmentActivity context);

    void exit(FragmentActivity context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onResume(FragmentActivity activity);

    void onPause(FragmentActivity activity);

    void onStart(FragmentActivity activity);

    void onStop(FragmentActivity activity);

    void onDestroy(FragmentActivity activity);

    void onRestart(FragmentActivity activity);

    /**
     * The only onCreate among these interfaces that receives savedInstanceState, which Android
     * passes as null on a fresh start.
     */
    void onCreate(FragmentActivity activity, Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onBackPressed(FragmentActivity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * Unlike ISEASdkFunc's trackEvent(Activity, String), this one also takes PayParams, so
     * DemoImpl has two trackEvent overloads.
     */
    void trackEvent(Activity activity, String eventType, PayParams params);

    void bindPhone(Activity activity, String bindPhone, String uid);

    void toUserCenter(Activity activity);

    void invite(Activity activity, String rid, String linkUrl, String appstoreUrl, String url);

    void share(Activity activity, int type, ShareInfoEntity shareInfo);

    void enterGameDataSubmit(Activity activity, GameRoleInfo roleInfo);

    /**
     * The parameter types match ISEASdkFunc's showCustomService, so DemoImpl serves both with one
     * method and logs these four strings positionally under the SEA parameter names.
     */
    void showCustomService(Activity activity, String roleId, String roleName, String serviceId, String extInfo);

    void closeEfunFloatWin(Activity activity);
}
