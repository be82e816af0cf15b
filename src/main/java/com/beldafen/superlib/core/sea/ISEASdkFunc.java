/*
 * Declares the calls a channel must answer for the SEA facade, each in FragmentActivity or
 * Activity form. Besides init, account and payment calls and lifecycle forwarding, it carries
 * extras for event tracking, phone binding, invites, sharing, role submission and customer
 * service. Several signatures, such as setActivityCallback, onNewIntent(Intent) and
 * onRequestPermissionsResult(Activity, ...), match IThSdkFunc or ISdkFunc exactly. In DemoImpl one
 * method therefore serves both interfaces, and changing a signature here splits it into separate
 * methods.
 */
package com.beldafen.superlib.core.sea;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.beldafen.superlib.common.ChannelConfig;
import com.beldafen.superlib.common.GameRoleInfo;
import com.beldafen.superlib.common.PayParams;
import com.beldafen.superlib.common.ShareInfoEntity;
import com.beldafen.superlib.listener.IActivityCallback;
import com.beldafen.superlib.listener.IPackSdkListener;

/**
 * The channel behind FunSEAPackSdk.
 */
public interface ISEASdkFunc {

    void init(FragmentActivity activity, ChannelConfig channelConfig, IPackSdkListener initListener);

    void setActivityCallback(IActivityCallback callback);

    void login(FragmentActivity activity);

    void pay(FragmentActivity activity, PayParams payParams);

    void logout(FragmentActivity activity);

    void exit(FragmentActivity activity);

    /**
     * Takes the Activity ahead of the codes, the same signature as in IThSdkFunc.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onResume(FragmentActivity activity);

    void onPause(FragmentActivity activity);

    void onStart(FragmentActivity activity);

    void onStop(FragmentActivity activity);

    void onNewIntent(Intent intent);

    void onDestroy(FragmentActivity activity);

    void onBackPressed(FragmentActivity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void trackEvent(Activity activity, String eventName);

    void bindPhone(Activity activity);

    void toUserCenter(Activity activity);

    void invite(Activity activity, String title, String desc, String pictureUrl, String jumpUrl);

    /**
     * type is a plain int chosen by the caller; this interface defines no values for it.
     */
    void share(Activity activity, int type, ShareInfoEntity shareInfo);

    void enterGameDataSubmit(Activity activity, GameRoleInfo gameRoleInfo);

    void showCustomService(Activity activity, String roleId, String serverCode, String productCode, String customerServiceKey);
}
