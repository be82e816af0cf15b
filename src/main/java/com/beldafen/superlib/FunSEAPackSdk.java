/*
 * Gives the game one shared entry point for a channel SDK implementing ISEASdkFunc, started from a
 * FragmentActivity. init installs a logging crash handler, has ComponentFactory load the
 * components and channel configuration, builds the channel instance and starts it with the
 * caller's listener. Later calls go to that instance only after checkInstance confirms it exists;
 * otherwise they log a warning and return. The web view helper fetched in init is used directly by
 * toUrl and toUrlWithCallback and hidden in onDestory.
 */
package com.beldafen.superlib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.beldafen.superlib.common.ChannelConfig;
import com.beldafen.superlib.common.GameRoleInfo;
import com.beldafen.superlib.common.PackSdkCode;
import com.beldafen.superlib.common.PayParams;
import com.beldafen.superlib.common.ShareInfoEntity;
import com.beldafen.superlib.component.ComponentFactory;
import com.beldafen.superlib.core.sea.ISEASdkFunc;
import com.beldafen.superlib.listener.IActivityCallback;
import com.beldafen.superlib.listener.IPackSdkListener;
import com.beldafen.superlib.widget.FunWebviewKit;
import com.beldafen.superlib.widget.NativePanelClickEvent;

import java.util.Arrays;

public class FunSEAPackSdk {
    /**
     * Final and created when the class loads, so every caller gets this one object and shares its
     * fields.
     */
    private static final FunSEAPackSdk packSdk = new FunSEAPackSdk();
    /**
     * Stays null until init gets past getChannelImpl; until then every forwarding method returns
     * early.
     */
    private ISEASdkFunc channelSdk;// 渠道实例
    private ChannelConfig channelConfigData;// 渠道配置
    private FunWebviewKit mWebviewKit;

    public static FunSEAPackSdk getInstance() {
        return packSdk;
    }

    /**
     * 初始化渠道sdk
     */
    public void init(final FragmentActivity activity, IPackSdkListener listener) {
        // Fetched before anything that can throw, so the web view helper is set even when the rest
        // of init fails.
        mWebviewKit = FunWebviewKit.getInstance();
        // 未捕获异常
        final Thread.UncaughtExceptionHandler earlier = activity.getMainLooper().getThread().getUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.w("FunPackSdk", Arrays.toString(e.getStackTrace()));
                earlier.uncaughtException(t, e);
            }
        };
        // Replaces the main thread's uncaught exception handler. Such exceptions are logged as
        // stack frames, then passed on to the earlier handler.
        activity.getMainLooper().getThread().setUncaughtExceptionHandler(handler);

        // The factory must be initialized before it can supply the configuration and the
        // component. Any exception here reaches the listener as INIT_FAILURE with a null third
        // argument instead of escaping init.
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

    // 获取渠道实例
    private ISEASdkFunc getChannelImpl() {
        // A component that does not implement ISEASdkFunc makes this cast throw, and init reports
        // that as INIT_FAILURE.
        return ((ISEASdkFunc) ComponentFactory.getInstance().initComponent());
    }

    /**
     * 获取渠道唯一标识
     */
    public String getChannelName() {
        // Empty string before init rather than null.
        if (channelConfigData == null)
            return "";
        return channelConfigData.getChannel();
    }

    /**
     * 获取渠道配置实例
     */
    public ChannelConfig getChannelConfig() {
        if (channelConfigData == null)
            return null;
        return channelConfigData;
    }

    public void setActivityCallback(IActivityCallback callback) {
        if (!checkInstance())
            return;
        channelSdk.setActivityCallback(callback);
    }

    // 检查渠道实例是否生成
    private boolean checkInstance() {
        // A missing instance is logged and reported as false, so calls made before init are
        // dropped, not queued.
        if (channelSdk == null) {
            Log.w("FunPackSdk", "channelSdk instance is null");
            return false;
        }
        return true;
    }

    public void login(FragmentActivity activity) {
        if (!checkInstance())
            return;
        // A null activity fails in toString here, before the channel is called.
        Log.i("Activity:", activity.toString());
        Log.i("instance:", channelSdk.toString());
        channelSdk.login(activity);
    }

    public void pay(FragmentActivity activity, PayParams payParams) {
        if (!checkInstance())
            return;
        channelSdk.pay(activity, payParams);
    }

    public void logout(FragmentActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.logout(activity);
    }

    public void exit(FragmentActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.exit(activity);
    }

    /**
     * This variant passes the activity along with the result, unlike the channel's other lifecycle
     * calls that take no request data.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!checkInstance())
            return;
        channelSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onResume(FragmentActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.onResume(activity);
    }

    public void onPause(FragmentActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.onPause(activity);
    }

    public void onStart(FragmentActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.onStart(activity);
    }

    public void onStop(FragmentActivity activity) {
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
    public void onDestory(FragmentActivity activity) {
        if (!checkInstance())
            return;
        // 关闭Sdk提供的web服务
        if (mWebviewKit != null) mWebviewKit.hide();

        channelSdk.onDestroy(activity);
    }

    public void onBackPressed(FragmentActivity activity) {
        if (!checkInstance())
            return;
        channelSdk.onBackPressed(activity);
    }

    public void onRequestPermissionsResult(Activity activity,
                                           int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (!checkInstance())
            return;
        channelSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void trackEvent(Activity activity, String eventName) {
        if (!checkInstance())
            return;
        channelSdk.trackEvent(activity, eventName);
    }

    /**
     * Needs no channel instance, only the helper assigned in init, so init must have run first.
     */
    public void toUrl(Activity activity, String url) {
        mWebviewKit.initWebview(activity);
        mWebviewKit.show(url);
    }

    /**
     * Same as toUrl, with the panel click callback registered before the page is shown.
     */
    public void toUrlWithCallback(Activity activity, String url, NativePanelClickEvent callback) {
        mWebviewKit.initWebview(activity);
        mWebviewKit.setPanelClickEvent(callback);
        mWebviewKit.show(url);
    }

    public void bindPhone(Activity activity){
        if(!checkInstance())
            return;
        channelSdk.bindPhone(activity);
    }

    public void toUserCenter(Activity activity){
        if(!checkInstance())
            return;
        channelSdk.toUserCenter(activity);
    }

    /**
     * All four strings are passed on as given; the channel decides how to use them.
     */
    public void invite(Activity activity, String title, String desc,String pictureUrl, String jumpUrl){
        if(!checkInstance()){
            return;
        }
        channelSdk.invite(activity, title, desc, pictureUrl, jumpUrl);
    }

    public void share(Activity activity, int type, ShareInfoEntity shareInfo){
        if(!checkInstance()){
            return;
        }
        channelSdk.share(activity, type, shareInfo);
    }

    public void enterGameDataSubmit(Activity activity, GameRoleInfo gameRoleInfo){
        if(!checkInstance()){
            return;
        }
        channelSdk.enterGameDataSubmit(activity, gameRoleInfo);
    }

    public void showCustomService(Activity activity, String roleId, String serverCode, String productCode, String customerServiceKey){
        if(!checkInstance()){
            return;
        }
        channelSdk.showCustomService(activity, roleId, serverCode, productCode, customerServiceKey);
    }
}
