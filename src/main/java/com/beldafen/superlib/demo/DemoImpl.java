/*
 * Implements ISdkFunc, IKRSdkFunc, ISEASdkFunc and IThSdkFunc in one object, so the same instance
 * can stand behind any facade. Each call ends in one of three ways: the init overloads go through
 * initDone, the push and permission methods keep or check state themselves, and everything else
 * passes its name and arguments to log and returns. Where two interfaces declare the same
 * signature, one method here answers both. Methods that differ only in activity type are separate
 * overloads, chosen by the argument's static type at the call site.
 */
package com.beldafen.superlib.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.beldafen.superlib.common.ChannelConfig;
import com.beldafen.superlib.common.GameData;
import com.beldafen.superlib.common.GameRoleInfo;
import com.beldafen.superlib.common.PackSdkCode;
import com.beldafen.superlib.common.PayParams;
import com.beldafen.superlib.common.ShareInfoEntity;
import com.beldafen.superlib.core.ISdkFunc;
import com.beldafen.superlib.core.kr.IKRSdkFunc;
import com.beldafen.superlib.core.kr.IKrExtensionListener;
import com.beldafen.superlib.core.sea.ISEASdkFunc;
import com.beldafen.superlib.core.th.IThSdkFunc;
import com.beldafen.superlib.listener.IActivityCallback;
import com.beldafen.superlib.listener.IPackSdkListener;

import java.util.Arrays;
import java.util.Map;

/**
 * The demo channel, which ComponentFactory loads when the asset channel_info names no channel
 * class. It has no channel SDK behind it: init reports success, permissions and the push state are
 * answered here, and every other call is only logged.
 */
public class DemoImpl implements ISdkFunc, IKRSdkFunc, ISEASdkFunc, IThSdkFunc {
    /**
     * Log tag for every line that log writes.
     */
    private static final String TAG = "DemoImpl";
    /**
     * Per-instance push state. It stays false until openPush(…, true) and is not persisted, so a
     * new DemoImpl reports push as off.
     */
    private boolean pushOpen = false;
    private IActivityCallback activityCallback;
    private IKrExtensionListener extensionListener;

    /**
     * Writes one Log.i line: the name, then the arguments in brackets. log("pay", a, p) gives
     * pay[a, p] using each argument's toString, and log("getUserInfo") gives getUserInfo[].
     * Arrays.deepToString prints nested arrays element by element, so permission and grant arrays
     * show their contents.
     */
    private void log(String name, Object... args) {
        Log.i(TAG, name + Arrays.deepToString(args));
    }

    /**
     * Common body of all three init overloads. It logs, then calls onInitResult(INIT_SUCCESS,
     * "INIT_SUCCESS", null) on the caller's thread before returning, so the listener is notified
     * inside init itself. The activity and channelConfig are only logged, and deepToString prints
     * a null one as null.
     */
    private void initDone(Activity activity, ChannelConfig channelConfig, IPackSdkListener initListener) {
        log("init", activity, channelConfig);
        initListener.onInitResult(PackSdkCode.INIT_SUCCESS, "INIT_SUCCESS", null);
    }

    @Override
    public void init(Activity activity, ChannelConfig channelConfig, IPackSdkListener initListener) {
        initDone(activity, channelConfig, initListener);
    }

    /**
     * AppCompatActivity extends FragmentActivity. Through a DemoImpl reference, an
     * AppCompatActivity argument picks this overload, a plain FragmentActivity picks the next one,
     * and any other Activity picks the first. All three end in initDone, so the outcome is the
     * same whichever is picked.
     */
    @Override
    public void init(AppCompatActivity context, ChannelConfig channelConfig, IPackSdkListener initListener) {
        initDone(context, channelConfig, initListener);
    }

    @Override
    public void init(FragmentActivity activity, ChannelConfig channelConfig, IPackSdkListener initListener) {
        initDone(activity, channelConfig, initListener);
    }

    @Override
    public void setActivityCallback(IActivityCallback callback) {
        activityCallback = callback;
    }

    @Override
    public void setExtensionListener(IKrExtensionListener listener) {
        extensionListener = listener;
    }

    @Override
    public void openPush(AppCompatActivity activity, boolean isOpen) {
        // Only records isOpen, which getPushServiceStatus returns. No push service is started or
        // stopped, and the activity is not used.
        pushOpen = isOpen;
    }

    @Override
    public boolean getPushServiceStatus(AppCompatActivity activity) {
        return pushOpen;
    }

    @Override
    public void requestPermissions(AppCompatActivity activity, int requestCode, String[] permissions) {
        // Hands the request straight to the Activity and returns at once. The user's answer
        // reaches that Activity's onRequestPermissionsResult with the same requestCode.
        activity.requestPermissions(permissions, requestCode);
    }

    @Override
    public boolean hasPermissions(AppCompatActivity activity, String[] permissions) {
        // Returns false at the first permission not yet granted, so [granted A, denied B, granted
        // C] stops at B. An empty array has nothing to fail and returns true.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * From here on each method only logs its name and arguments. None opens UI, contacts a service
     * or calls a listener back, so a game waiting for a login, payment or logout result receives
     * none from this class.
     */
    @Override
    public void login(Activity activity) {
        log("login", activity);
    }

    @Override
    public void setClientStatus(String strUid) {
        log("setClientStatus", strUid);
    }

    @Override
    public void logout(Activity activity) {
        log("logout", activity);
    }

    @Override
    public void pay(Activity activity, PayParams params) {
        log("pay", activity, params);
    }

    @Override
    public void getUserInfo() {
        log("getUserInfo");
    }

    @Override
    public void gameReceivePaySuccess(PayParams params) {
        log("gameReceivePaySuccess", params);
    }

    @Override
    public void queryPayOrderInfo(Activity activity) {
        log("queryPayOrderInfo", activity);
    }

    @Override
    public void showNotice(Activity activity) {
        log("showNotice", activity);
    }

    @Override
    public void intoUserCenter(Activity activity) {
        log("intoUserCenter", activity);
    }

    @Override
    public void showCdKeyCenter(Activity activity) {
        log("showCdKeyCenter", activity);
    }

    @Override
    public void showSdkBbs(Activity activity) {
        log("showSdkBbs", activity);
    }

    @Override
    public void setOrientation(int orientation) {
        // The orientation int is logged as given; no range is checked.
        log("setOrientation", orientation);
    }

    @Override
    public void checkUpdate(Activity activity) {
        log("checkUpdate", activity);
    }

    @Override
    public void showUserAgreement(Activity activity) {
        log("showUserAgreement", activity);
    }

    @Override
    public void showUserCenter(Activity activity) {
        log("showUserCenter", activity);
    }

    @Override
    public void userAgreed(Activity activity) {
        log("userAgreed", activity);
    }

    @Override
    public void submitEnterGameData(Activity activity, GameRoleInfo gameRoleInfo) {
        log("submitEnterGameData", activity, gameRoleInfo);
    }

    @Override
    public void submitCreateNewRoleData(Activity activity, GameRoleInfo gameRoleInfo) {
        log("submitCreateNewRoleData", activity, gameRoleInfo);
    }

    @Override
    public void submitRoleLevelUpData(Activity activity, GameRoleInfo gameRoleInfo) {
        log("submitRoleLevelUpData", activity, gameRoleInfo);
    }

    @Override
    public void submitExtendData(Activity activity, GameData gameData) {
        log("submitExtendData", activity, gameData);
    }

    /**
     * The three-argument ISdkFunc form; the four-argument form further down serves ISEASdkFunc and
     * IThSdkFunc.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult", requestCode, resultCode, data);
    }

    /**
     * ISdkFunc's onCreate takes no Bundle; the IThSdkFunc form with savedInstanceState is a
     * separate overload below.
     */
    @Override
    public void onCreate(Activity activity) {
        log("onCreate", activity);
    }

    @Override
    public void onStart(Activity activity) {
        log("onStart", activity);
    }

    @Override
    public void onResume(Activity activity) {
        log("onResume", activity);
    }

    @Override
    public void onPause(Activity activity) {
        log("onPause", activity);
    }

    @Override
    public void onStop(Activity activity) {
        log("onStop", activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        log("onDestroy", activity);
    }

    /**
     * The no-argument ISdkFunc form. The FragmentActivity and AppCompatActivity forms below are
     * separate overloads that add the activity to the log line.
     */
    @Override
    public void onBackPressed() {
        log("onBackPressed");
    }

    @Override
    public void onRestart(Activity activity) {
        log("onRestart", activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        log("onNewIntent", intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged", newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs, with both arrays printed element by element; the answer goes to no listener
        // from here.
        log("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }

    @Override
    public void onKeyUp() {
        log("onKeyUp");
    }

    @Override
    public void exit(Activity activity) {
        log("exit", activity);
    }

    /**
     * This and the following AppCompatActivity methods belong to IKRSdkFunc. An argument typed
     * AppCompatActivity on a DemoImpl reference lands here rather than in the Activity or
     * FragmentActivity forms. All three log under the same name, so the log line does not show
     * which interface was called.
     */
    @Override
    public void onResume(AppCompatActivity activity) {
        log("onResume", activity);
    }

    @Override
    public void onPause(AppCompatActivity activity) {
        log("onPause", activity);
    }

    @Override
    public void onStart(AppCompatActivity activity) {
        log("onStart", activity);
    }

    @Override
    public void onStop(AppCompatActivity activity) {
        log("onStop", activity);
    }

    @Override
    public void onDestroy(AppCompatActivity activity) {
        log("onDestroy", activity);
    }

    @Override
    public void onRestart(AppCompatActivity activity) {
        log("onRestart", activity);
    }

    @Override
    public void onBackPressed(AppCompatActivity activity) {
        log("onBackPressed", activity);
    }

    @Override
    public void onKeyUp(AppCompatActivity activity) {
        log("onKeyUp", activity);
    }

    @Override
    public void showToturialArticle(AppCompatActivity activity, int articleId) {
        log("showToturialArticle", activity, articleId);
    }

    @Override
    public void showNaverCafebbs(AppCompatActivity activity) {
        log("showNaverCafebbs", activity);
    }

    @Override
    public void login(AppCompatActivity activity) {
        log("login", activity);
    }

    @Override
    public void switchAccount(AppCompatActivity activity) {
        log("switchAccount", activity);
    }

    @Override
    public void pay(AppCompatActivity activity, PayParams payParams) {
        log("pay", activity, payParams);
    }

    @Override
    public void logout(AppCompatActivity activity) {
        log("logout", activity);
    }

    @Override
    public void setScreenImgPath(AppCompatActivity activity, String imgPath) {
        log("setScreenImgPath", activity, imgPath);
    }

    @Override
    public void exit(AppCompatActivity activity) {
        log("exit", activity);
    }

    @Override
    public void submitLeaderBoardData(AppCompatActivity activity, int score) {
        log("submitLeaderBoardData", activity, score);
    }

    @Override
    public void unlockAchievement(AppCompatActivity activity, int id) {
        log("unlockAchievement", activity, id);
    }

    @Override
    public void showGooglePlayGames(AppCompatActivity activity) {
        log("showGooglePlayGames", activity);
    }

    @Override
    public void hideGooglePlayGames(AppCompatActivity activity) {
        log("hideGooglePlayGames", activity);
    }

    @Override
    public void scoreToGooglePlay(AppCompatActivity activity) {
        log("scoreToGooglePlay", activity);
    }

    /**
     * eventValue is printed through the Map's own toString; deepToString unwraps only arrays, so
     * arrays stored inside the map are not expanded.
     */
    @Override
    public void trackAppsFlyerEvent(AppCompatActivity activity, String eventName, Map<String, Object> eventValue) {
        log("trackAppsFlyerEvent", activity, eventName, eventValue);
    }

    @Override
    public void trackAdbrixNewSession(String cohort) {
        log("trackAdbrixNewSession", cohort);
    }

    @Override
    public void trackAdbrixEvent(String eventName) {
        log("trackAdbrixEvent", eventName);
    }

    @Override
    public void trackAdbrixCohort(int step, String cohort) {
        log("trackAdbrixCohort", step, cohort);
    }

    @Override
    public void showAdbrixNoti(AppCompatActivity activity, String title, String msg) {
        log("showAdbrixNoti", activity, title, msg);
    }

    @Override
    public void showReviewInfo(AppCompatActivity activity) {
        log("showReviewInfo", activity);
    }

    @Override
    public void showCouponPanel(AppCompatActivity activity) {
        log("showCouponPanel", activity);
    }

    @Override
    public void openCsHelp(AppCompatActivity activity, Map<String, Object> userInfoMap) {
        log("openCsHelp", activity, userInfoMap);
    }

    @Override
    public void bindFaceBookAccount(AppCompatActivity activity, int code) {
        log("bindFaceBookAccount", activity, code);
    }

    @Override
    public void shareImageToFacebook(AppCompatActivity activity, String filePath) {
        log("shareImageToFacebook", activity, filePath);
    }

    /**
     * One method for both ISEASdkFunc and IThSdkFunc, which declare login(FragmentActivity)
     * identically. The same holds for pay, logout, exit and the FragmentActivity lifecycle methods
     * below.
     */
    @Override
    public void login(FragmentActivity activity) {
        log("login", activity);
    }

    @Override
    public void pay(FragmentActivity activity, PayParams payParams) {
        log("pay", activity, payParams);
    }

    @Override
    public void thirdPay(FragmentActivity activity, PayParams payParams) {
        // Belongs to IThSdkFunc only and appears in the log as thirdPay, separate from pay.
        log("thirdPay", activity, payParams);
    }

    @Override
    public void logout(FragmentActivity activity) {
        log("logout", activity);
    }

    @Override
    public void exit(FragmentActivity activity) {
        log("exit", activity);
    }

    /**
     * Serves the four-argument form of both ISEASdkFunc and IThSdkFunc.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult", activity, requestCode, resultCode, data);
    }

    @Override
    public void onResume(FragmentActivity activity) {
        log("onResume", activity);
    }

    @Override
    public void onPause(FragmentActivity activity) {
        log("onPause", activity);
    }

    @Override
    public void onStart(FragmentActivity activity) {
        log("onStart", activity);
    }

    @Override
    public void onStop(FragmentActivity activity) {
        log("onStop", activity);
    }

    @Override
    public void onDestroy(FragmentActivity activity) {
        log("onDestroy", activity);
    }

    @Override
    public void onRestart(FragmentActivity activity) {
        log("onRestart", activity);
    }

    @Override
    public void onCreate(FragmentActivity activity, Bundle savedInstanceState) {
        // IThSdkFunc only; savedInstanceState is logged as null when the activity starts fresh.
        log("onCreate", activity, savedInstanceState);
    }

    @Override
    public void onBackPressed(FragmentActivity activity) {
        log("onBackPressed", activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", activity, requestCode, permissions, grantResults);
    }

    /**
     * ISEASdkFunc's form. IThSdkFunc's three-argument form with PayParams is the next overload,
     * and both log under trackEvent.
     */
    @Override
    public void trackEvent(Activity activity, String eventName) {
        log("trackEvent", activity, eventName);
    }

    @Override
    public void trackEvent(Activity activity, String eventType, PayParams params) {
        log("trackEvent", activity, eventType, params);
    }

    @Override
    public void bindPhone(Activity activity) {
        log("bindPhone", activity);
    }

    /**
     * IThSdkFunc's form with the phone and uid; the one-argument form above is ISEASdkFunc's.
     */
    @Override
    public void bindPhone(Activity activity, String bindPhone, String uid) {
        log("bindPhone", activity, bindPhone, uid);
    }

    @Override
    public void toUserCenter(Activity activity) {
        log("toUserCenter", activity);
    }

    /**
     * Shared by ISEASdkFunc and IThSdkFunc, whose signatures match. An IThSdkFunc caller's rid,
     * linkUrl, appstoreUrl and url arrive here in order as title, desc, pictureUrl and jumpUrl,
     * and are logged in that order.
     */
    @Override
    public void invite(Activity activity, String title, String desc, String pictureUrl, String jumpUrl) {
        log("invite", activity, title, desc, pictureUrl, jumpUrl);
    }

    @Override
    public void share(Activity activity, int type, ShareInfoEntity shareInfo) {
        log("share", activity, type, shareInfo);
    }

    @Override
    public void enterGameDataSubmit(Activity activity, GameRoleInfo gameRoleInfo) {
        log("enterGameDataSubmit", activity, gameRoleInfo);
    }

    /**
     * Also shared: an IThSdkFunc call's roleId, roleName, serviceId and extInfo fill roleId,
     * serverCode, productCode and customerServiceKey in that order.
     */
    @Override
    public void showCustomService(Activity activity, String roleId, String serverCode, String productCode, String customerServiceKey) {
        log("showCustomService", activity, roleId, serverCode, productCode, customerServiceKey);
    }

    @Override
    public void closeEfunFloatWin(Activity activity) {
        // IThSdkFunc only; like the others it only logs.
        log("closeEfunFloatWin", activity);
    }
}
