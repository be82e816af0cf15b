/*
 * Gives the game one shared entry point for driving a channel SDK. init installs a logging crash
 * handler, has ComponentFactory load the service components and channel configuration, builds the
 * channel implementation and starts it with the caller's listener. Most later calls are forwarded
 * to that instance, but only after checkInstance confirms it exists; otherwise they log a warning
 * and return. The web view helper is fetched in init, used directly by toUrl and
 * toUrlWithCallback, and hidden in onDestory. showSplash stands apart: it lays a fading logo over
 * the activity and tells the caller when the fade ends.
 */
package com.beldafen.superlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.beldafen.superlib.common.ChannelConfig;
import com.beldafen.superlib.common.PackSdkCode;
import com.beldafen.superlib.common.PayParams;
import com.beldafen.superlib.component.ComponentFactory;
import com.beldafen.superlib.core.kr.IKRSdkFunc;
import com.beldafen.superlib.core.kr.IKrExtensionListener;
import com.beldafen.superlib.listener.IActivityCallback;
import com.beldafen.superlib.listener.IPackSdkListener;
import com.beldafen.superlib.listener.ISplashCallback;
import com.beldafen.superlib.utils.SuperLibTools;
import com.beldafen.superlib.widget.FunWebviewKit;
import com.beldafen.superlib.widget.NativePanelClickEvent;

import java.util.Arrays;
import java.util.Map;

public class FunKRPackSdk {
    /**
     * Created once when the class loads, so getInstance always returns this same object and every
     * caller shares the state below.
     */
    private static FunKRPackSdk packSdk = new FunKRPackSdk();
    /**
     * Set in init by getChannelImpl; it stays null if init throws before that step, and then
     * checkInstance blocks every forward.
     */
    private IKRSdkFunc channelSdk;// 渠道实例
    private ChannelConfig channelConfigData;// 渠道配置
    /**
     * Assigned as the first step of init, before anything that can throw, so it is set even when
     * the rest of init fails.
     */
    private FunWebviewKit mWebviewKit;

    public static FunKRPackSdk getInstance() {
        return packSdk;
    }

    /**
     * 初始化渠道sdk
     */
    public void init(final AppCompatActivity activity, IPackSdkListener listener) {
        mWebviewKit = FunWebviewKit.getInstance();
        // 未捕获异常
        final Thread.UncaughtExceptionHandler earlier = activity.getMainLooper().getThread().getUncaughtExceptionHandler();
        // Wraps the handler that was installed before, so the earlier crash behaviour still runs
        // after the log line.
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.w("FunPackSdk", Arrays.toString(e.getStackTrace()));
                earlier.uncaughtException(t, e);
            }
        };
        // Replaces the uncaught exception handler of the main thread. An uncaught exception there
        // is logged as its stack frames, without message or cause, then passed to the earlier
        // handler.
        activity.getMainLooper().getThread().setUncaughtExceptionHandler(handler);

        // The order matters: the factory must be initialized before it can supply the
        // configuration and the component, and the channel instance needs both. Any exception
        // along the way is reported to the listener as INIT_FAILURE with a null third argument and
        // is not rethrown.
        try {
            ComponentFactory.getInstance().init(activity);// 初始化服务组件
            channelConfigData = ComponentFactory.getInstance().getChannelConfigData();// 加载渠道配置
            channelSdk = getChannelImpl();// 生成渠道实例
            channelSdk.init(activity, channelConfigData, listener);
        } catch (Exception e) {
            listener.onInitResult(PackSdkCode.INIT_FAILURE, "INIT_FAILURE", null);
            e.printStackTrace();
        }
    }

    /**
     * 设置sdk扩展接口监听
     */
    public void setExtensionListener(IKrExtensionListener krExtensionListener) {
        // Does nothing until init has built the channel instance.
        if (channelSdk == null)
            return;
        channelSdk.setExtensionListener(krExtensionListener);
    }

    // 获取渠道实例
    private IKRSdkFunc getChannelImpl() {
        // If the factory's component does not implement IKRSdkFunc, the cast throws
        // ClassCastException, which the catch in init turns into INIT_FAILURE.
        return ((IKRSdkFunc) ComponentFactory.getInstance().initComponent());
    }

    /**
     * 获取渠道唯一标识
     */
    public String getChannelName() {
        // Returns an empty string, not null, when init has not loaded a configuration.
        if (channelConfigData == null)
            return "";
        return channelConfigData.getChannel();
    }

    /**
     * 获取渠道配置实例
     */
    public ChannelConfig getChannelConfig() {
        // Returns null before init has loaded the configuration.
        if (channelConfigData == null)
            return null;
        return channelConfigData;
    }

    /**
     * Before init the callback is dropped and not kept for later, so register it only after init
     * has run.
     */
    public void setActivityCallback(IActivityCallback callback) {
        if (!checkInstance())
            return;
        channelSdk.setActivityCallback(callback);
    }

    // 检查渠道实例是否生成
    private boolean checkInstance() {
        // Shared guard for the forwarding methods. A missing instance is logged at warning level
        // and the caller skips its call, so calls made before init are discarded rather than
        // queued.
        if (channelSdk == null) {
            Log.w("FunPackSdk", "channelSdk instance is null");
            return false;
        }
        return true;
    }

    public void login(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        // Both log lines call toString, so a null activity throws NullPointerException here before
        // the channel is reached.
        Log.i("Activity:", activity.toString());
        Log.i("instance:", channelSdk.toString());
        channelSdk.login(activity);
    }

    public void pay(AppCompatActivity activity, PayParams payParams) {
        if (!checkInstance())
            return;
        channelSdk.pay(activity, payParams);
    }

    public void logout(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.logout(activity);
    }

    public void exit(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.exit(activity);
    }

    /**
     * Unlike the other lifecycle forwards, this one passes no activity to the channel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!checkInstance())
            return;
        channelSdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.onResume(activity);
    }

    public void onPause(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.onPause(activity);
    }

    public void onStart(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.onStart(activity);
    }

    public void onStop(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.onStop(activity);
    }

    public void onNewIntent(Intent intent) {
        if (!checkInstance())
            return;
        channelSdk.onNewIntent(intent);
    }

    /**
     * Hides the web view before the channel's own onDestroy runs.
     */
    public void onDestory(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        // 关闭Sdk提供的web服务
        if (mWebviewKit != null) mWebviewKit.hide();

        channelSdk.onDestroy(activity);
    }

    public void onBackPressed(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.onBackPressed(activity);
    }

    /**
     * The arrays are passed on unchanged; the channel matches results to a request by requestCode.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (!checkInstance())
            return;
        channelSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void bindFaceBookAccount(AppCompatActivity activity, int evnId) {
        if (!checkInstance())
            return;
        channelSdk.bindFaceBookAccount(activity, evnId);
    }

    public void showAdbrixNoti(AppCompatActivity activity, String title, String msg) {
        if (!checkInstance())
            return;
        channelSdk.showAdbrixNoti(activity, title, msg);
    }

    public void showCouponPanel(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.showCouponPanel(activity);
    }

    public void showGooglePlayGamesFloatWin(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.showGooglePlayGames(activity);
    }

    public void hideGooglePlayGamesFloatWin(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.hideGooglePlayGames(activity);
    }

    public void submitLeaderBoardData(AppCompatActivity activity, int gpg_leaderboard_id) {
        if (!checkInstance())
            return;
        channelSdk.submitLeaderBoardData(activity, gpg_leaderboard_id);
    }

    public void unlockAchievement(AppCompatActivity activity, int gpg_achievement_id) {
        if (!checkInstance())
            return;
        channelSdk.unlockAchievement(activity, gpg_achievement_id);
    }

    public void trackAdbrixNewSession(String cohort) {
        if (!checkInstance())
            return;
        channelSdk.trackAdbrixNewSession(cohort);
    }

    public void trackAdbrixEvent(String eventName) {
        if (!checkInstance())
            return;
        channelSdk.trackAdbrixEvent(eventName);
    }

    public void trackAdbrixCohort(int step, String cohort) {
        if (!checkInstance())
            return;
        channelSdk.trackAdbrixCohort(step, cohort);
    }

    public void trackAppsflyerEvent(AppCompatActivity activity, String eventName, Map<String, Object> eventValues) {
        if (!checkInstance())
            return;
        channelSdk.trackAppsFlyerEvent(activity, eventName, eventValues);
    }

    public void shareImageToFacebook(AppCompatActivity activity, String imgPath) {
        if (!checkInstance())
            return;
        channelSdk.shareImageToFacebook(activity, imgPath);
    }

    public void scoreToGooglePlay(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.scoreToGooglePlay(activity);
    }

    public void showNaverCafebbs(AppCompatActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.showNaverCafebbs(activity);
    }

    /**
     * Does not need a channel instance, only the web view helper, which is assigned in init; init
     * must therefore have run first.
     */
    public void toUrl(Activity activity, String url) {
        mWebviewKit.initWebview(activity);
        mWebviewKit.show(url);
    }

    /**
     * Works like toUrl, but registers the panel click callback before the page is shown.
     */
    public void toUrlWithCallback(Activity activity, String url, NativePanelClickEvent callback) {
        mWebviewKit.initWebview(activity);
        mWebviewKit.setPanelClickEvent(callback);
        mWebviewKit.show(url);
    }

    /**
     * 动态权限申请
     */
    public void requestPermissions(AppCompatActivity activity, int requestCode, String[] permissions) {
        if (!checkInstance())
            return;
        channelSdk.requestPermissions(activity, requestCode, permissions);
    }

    /**
     * 检查权限是否已授予
     */
    public boolean hasPermissions(AppCompatActivity activity, String[] permissions) {
        // Answers true when there is no channel instance. A caller that checks before init
        // therefore treats the permissions as granted and does not request them.
        if (!checkInstance())
            return true;
        return channelSdk.hasPermissions(activity, permissions);
    }

    // 显示教程
    public void showToturialArticle(final AppCompatActivity activity, int type){
        if (!checkInstance())
            return;
        channelSdk.showToturialArticle(activity,type);
    }

    // 截屏
    public void setScreenImgPath(final AppCompatActivity activity, String path){
        if (!checkInstance())
            return;
        channelSdk.setScreenImgPath(activity, path);
    }

    public void openPush(AppCompatActivity activity, boolean open){
        if(!checkInstance())
            return;
        channelSdk.openPush(activity, open);
    }

    public boolean getPushServiceStatus(AppCompatActivity activity){
        // Reports false before init, so push counts as off until a channel instance exists.
        if(!checkInstance())
            return false;
        return channelSdk.getPushServiceStatus(activity);
    }

    public void switchAccount(final AppCompatActivity activity){
        if(!checkInstance())
            return;
        channelSdk.switchAccount(activity);
    }

    // 免登录客服
    public void openCsHelp(final AppCompatActivity activity, Map<String, Object> map){
        if(!checkInstance())
            return;
        channelSdk.openCsHelp(activity, map);
    }


    /**
     * The splash views are kept in fields so the animation listener, which runs later, can find
     * and remove the overlay. v3rdLogoScreen goes back to null once the splash has ended.
     */
    private LinearLayout v3rdLogoScreen = null;// 自定义闪屏
    private ImageView vLogoImageView;
    private LinearLayout vSplashScreen;// 渠道sdk闪屏
    /**
     * 创建显示渠道logo页面
     */
    public void showSplash(AppCompatActivity activity,
                           final ISplashCallback splashCallback) {
        // Builds a full-screen white horizontal layout that centers one image. The image is the
        // drawable named fun_superlib_splash, looked up by name at runtime and stretched with
        // FIT_XY.
        LinearLayout mSplashLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mSplashLayout.setLayoutParams(layoutParams);
        mSplashLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mSplashLayout.setGravity(Gravity.CENTER);
        mSplashLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView mSplashImageView = new ImageView(activity);
        mSplashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mSplashImageView.setVisibility(View.VISIBLE);
        mSplashImageView.setBackgroundResource(SuperLibTools.getDrawableId(activity, "fun_superlib_splash"));
        mSplashLayout.addView(mSplashImageView, layoutParams);

        v3rdLogoScreen = mSplashLayout;

        if (v3rdLogoScreen != null) {
            vLogoImageView = mSplashImageView;
            ViewGroup.LayoutParams logoLp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // addContentView places the overlay on top of the activity's existing content, so the
            // game view stays underneath while the logo shows.
            activity.addContentView(v3rdLogoScreen,
                    logoLp);
            vLogoImageView.setVisibility(View.VISIBLE);
            // Fades from fully transparent to opaque over 3000 ms and plays once. With a repeat
            // count of 0 the REVERSE mode has no effect, so the logo does not fade back out.
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setDuration(3000);
            animation.setRepeatCount(0);

            vLogoImageView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("FunPackSdk", "start onAnimationStart");
                }


                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("FunPackSdk", "start onAnimationRepeat");

                }

                // Runs once the fade completes. The image and overlay are hidden, the overlay is
                // detached from its parent and the reference cleared, and only then is the
                // caller's callback invoked, so the game resumes with the splash already gone.
                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("FunPackSdk", "start onAnimationEnd");
                    vLogoImageView.setVisibility(View.GONE);

                    // remove第三方闪屏界面
                    if (v3rdLogoScreen != null) {
                        v3rdLogoScreen.setVisibility(View.GONE);
                    }

                    if (v3rdLogoScreen != null) {
                        ((ViewGroup) v3rdLogoScreen.getParent())
                                .removeView(v3rdLogoScreen);
                        Log.i("FunPackSdk", "remove splash view.");
                    }
                    v3rdLogoScreen = null;// 闪屏显示完成, 销毁引用

                    // 通知游戏闪屏结束
                    splashCallback.onAnimationEnd(animation);
                }
            });
        }
    }

    /**
     * Forwarded only once a channel instance exists; otherwise the call is dropped after the
     * warning.
     */
    public void showReviewInfo(AppCompatActivity activity) {
        if(!checkInstance())
            return;
        channelSdk.showReviewInfo(activity);
    }
}
