/*
 * Declares every call a channel must answer for the Activity-based facade: setup, account,
 * payment, role and extra-data reporting, channel panels, and the Activity's lifecycle, result,
 * permission, configuration and key callbacks. init is where the implementation receives its
 * ChannelConfig and the IPackSdkListener through which it reports the outcome. DemoImpl implements
 * this interface together with IKRSdkFunc, ISEASdkFunc and IThSdkFunc, so any method here whose
 * signature matches one of theirs becomes a single shared method there.
 */
package com.beldafen.superlib.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.beldafen.superlib.common.ChannelConfig;
import com.beldafen.superlib.common.GameData;
import com.beldafen.superlib.common.GameRoleInfo;
import com.beldafen.superlib.common.PayParams;
import com.beldafen.superlib.listener.IActivityCallback;
import com.beldafen.superlib.listener.IPackSdkListener;

/**
 * The channel behind FunPackSdk: one method for each of its channel calls.
 */
public interface ISdkFunc {

    /**
     * DemoImpl calls onInitResult with INIT_SUCCESS before init returns, so the listener must be
     * non-null and ready when init is called.
     */
    void init(Activity activity, ChannelConfig channelConfig, IPackSdkListener initListener);

    void login(Activity activity);

    void setClientStatus(String strUid);

    void logout(Activity activity);

    void pay(Activity activity, PayParams params);

    void getUserInfo();

    void gameReceivePaySuccess(PayParams params);

    void queryPayOrderInfo(Activity activity);

    void showNotice(Activity activity);

    void intoUserCenter(Activity activity);

    void showCdKeyCenter(Activity activity);

    void showSdkBbs(Activity activity);

    void setOrientation(int orientation);

    void checkUpdate(Activity activity);

    void showUserAgreement(Activity activity);

    void showUserCenter(Activity activity);

    void userAgreed(Activity activity);

    void submitEnterGameData(Activity activity, GameRoleInfo gameRoleInfo);

    void submitCreateNewRoleData(Activity activity, GameRoleInfo gameRoleInfo);

    void submitRoleLevelUpData(Activity activity, GameRoleInfo gameRoleInfo);

    void submitExtendData(Activity activity, GameData gameData);

    void setActivityCallback(IActivityCallback callback);

    /**
     * Carries only the codes and data; the SEA and Th interfaces add the Activity as the first
     * argument.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed();

    void onRestart(Activity activity);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onKeyUp();

    void exit(Activity activity);
}
