/*
 * Holds one process-wide entry object that games call for the Thai channel. init reads channel
 * settings through ComponentFactory, builds the channel implementation by reflection, and hands it
 * the context, config and listener. Almost every other public method first checks that the
 * implementation exists and then forwards its arguments to it unchanged, so calls made before
 * init, or after an init that never built the implementation, are logged and dropped. The URL
 * methods skip that check and drive the shared web-view kit instead; init also sets up that kit,
 * so init must run first for them too.
 */
package com.beldafen.superlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.beldafen.superlib.common.ChannelConfig;
import com.beldafen.superlib.common.GameRoleInfo;
import com.beldafen.superlib.common.PackSdkCode;
import com.beldafen.superlib.common.PayParams;
import com.beldafen.superlib.common.ShareInfoEntity;
import com.beldafen.superlib.component.ComponentFactory;
import com.beldafen.superlib.core.th.IThSdkFunc;
import com.beldafen.superlib.listener.IActivityCallback;
import com.beldafen.superlib.listener.IPackSdkListener;
import com.beldafen.superlib.widget.FunWebviewKit;
import com.beldafen.superlib.widget.NativePanelClickEvent;

import java.util.Arrays;

/**
 * 泰国渠道SDK开放接口
 */
public class FunThPackSdk {

    /**
     * Created eagerly, so the fields below live as long as the process, and a second init call
     * replaces them.
     */
    private static final FunThPackSdk packSdk = new FunThPackSdk();
    /**
     * Null until init builds it; checkInstance reads this field to guard the forwarding methods.
     */
    private IThSdkFunc channelSdk; //api 渠道接口
    private FunWebviewKit mWebviewKit;
    /**
     * Set in init from channel_config.properties and read back by getChannelName and
     * getChannelConfig.
     */
    private ChannelConfig channelConfigData;

    public static FunThPackSdk getInstance() {
        return packSdk;
    }

    /**
     * Order matters: ComponentFactory.init must load channel_info before getChannelImpl can pick a
     * class, and the config is read before channelSdk.init receives it. Any exception in these
     * steps, including a null implementation or one of the wrong type, reports INIT_FAILURE to the
     * listener instead of propagating.
     */
    public void init(final FragmentActivity context, IPackSdkListener listener) {
        mWebviewKit = FunWebviewKit.getInstance();
        // Wraps whatever handler the main thread had. Only the stack frames are logged, not the
        // exception type or message; the exception then goes on to that handler.
        final Thread.UncaughtExceptionHandler earlier = context.getMainLooper().getThread().getUncaughtExceptionHandler();
        context.getMainLooper().getThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.w("FunPackSdk", Arrays.toString(e.getStackTrace()));
                earlier.uncaughtException(t, e);
            }

        });
        try {
            // 初始化组件
            ComponentFactory.getInstance().init(context);
            // 初始化渠道config
            channelConfigData = ComponentFactory.getInstance().getChannelConfigData();
            // 初始化渠道服务组件
            channelSdk = this.getChannelImpl();

            // This class calls onInitResult only on failure; any success result is left to
            // channelSdk.init.
            channelSdk.init(context, channelConfigData, listener);
        } catch (Exception e) {
            listener.onInitResult(PackSdkCode.INIT_FAILURE, "INIT_FAILURE", null);
            e.printStackTrace();
        }
    }

    private IThSdkFunc getChannelImpl() {
        // The cast throws ClassCastException if the configured class does not implement
        // IThSdkFunc, while a null from initComponent passes the cast and stays null.
        return (IThSdkFunc) ComponentFactory.getInstance().initComponent();
    }

    public String getChannelName() {
        // Returns an empty string, not null, before init has read the config.
        return channelConfigData == null ? "" : channelConfigData.getChannel();
    }

    public ChannelConfig getChannelConfig() {
        // May be null before init, or if init failed before the config was read; both branches of
        // the ternary yield the field.
        return channelConfigData == null ? null : channelConfigData;
    }

    public void setActivityCallback(IActivityCallback callback) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.setActivityCallback(callback);
    }

    /**
     * Shared guard for the forwarding methods: it logs a warning and returns false while
     * channelSdk is null, for example before init or when initComponent returned null.
     */
    private boolean checkInstance() {
        if (channelSdk == null) {
            Log.w("FunPackSdk", "channelSdk instance is null");
            return false;
        }
        return true;
    }

    public void login(FragmentActivity context) {
        if (checkInstance() == false) {
            return;
        }
        // Logs both identities before delegating; calling toString on them means context must not
        // be null here.
        Log.i("Activity:", context.toString());
        Log.i("instance:", channelSdk.toString());
        channelSdk.login(context);
    }

    public void pay(FragmentActivity context, PayParams payParams) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.pay(context, payParams);
    }

    public void thirdPay(FragmentActivity context, PayParams payParams) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.thirdPay(context, payParams);
    }

    public void logout(FragmentActivity context) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.logout(context);
    }

    public void exit(FragmentActivity context) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.exit(context);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onResume(FragmentActivity activity) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.onResume(activity);
    }

    public void onPause(FragmentActivity activity) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.onPause(activity);
    }

    public void onStart(FragmentActivity activity) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.onStart(activity);
    }

    public void onStop(FragmentActivity activity) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.onStop(activity);
    }

    /**
     * Only forwards the call; unlike onDestory below, it leaves the web-view kit as it is.
     */
    public void onDestroy(FragmentActivity activity) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.onDestroy(activity);
    }

    public void onRestart(FragmentActivity activity) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.onRestart(activity);
    }

    public void onCreate(FragmentActivity activity, Bundle savedInstanceState) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.onCreate(activity, savedInstanceState);
    }

    public void onNewIntent(Intent intent) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.onNewIntent(intent);
    }

    /**
     * Hides the shared web view first, then forwards to the same channelSdk.onDestroy that
     * onDestroy uses; the null check guards against a missing kit.
     */
    public void onDestory(FragmentActivity activity) {
        if (checkInstance() == false) {
            return;
        }
        if (mWebviewKit != null) {
            mWebviewKit.hide();
        }
        channelSdk.onDestroy(activity);
    }

    public void onBackPressed(FragmentActivity activity) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.onBackPressed(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The event payload is forwarded as a PayParams, the same type the payment calls use.
     */
    public void trackEvent(Activity activity, String eventType, PayParams params) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.trackEvent(activity, eventType, params);
    }

    /**
     * Skips checkInstance because it uses only mWebviewKit, so it still works when init ran but
     * the channel implementation failed to load. initWebview runs before show on every call.
     */
    public void toUrl(Activity activity, String url) {
        mWebviewKit.initWebview(activity);
        mWebviewKit.show(url);
    }

    public void toUrlWithCallback(Activity activity, String url, NativePanelClickEvent panelClickEvent) {
        mWebviewKit.initWebview(activity);
        // The click handler is set before show, so it is already in place when the page is
        // displayed.
        mWebviewKit.setPanelClickEvent(panelClickEvent);
        mWebviewKit.show(url);
    }

    public void bindPhone(Activity activity, String bindPhone, String uid) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.bindPhone(activity, bindPhone, uid);
    }

    public void toUserCenter(Activity activity) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.toUserCenter(activity);
    }

    public void invite(Activity activity, String rid, String linkUrl, String appstoreUrl, String url) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.invite(activity, rid, linkUrl, appstoreUrl, url);
    }

    public void share(Activity activity, int type, ShareInfoEntity shareInfo) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.share(activity, type, shareInfo);
    }

    public void enterGameDataSubmit(Activity activity, GameRoleInfo roleInfo) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.enterGameDataSubmit(activity, roleInfo);
    }

    public void showCustomService(Activity activity, String roleId, String roleName, String serviceId, String extInfo) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.showCustomService(activity, roleId, roleName, serviceId, extInfo);
    }

    public void closeEfunFloatWin(Activity activity) {
        if (checkInstance() == false) {
            return;
        }
        channelSdk.closeEfunFloatWin(activity);
    }

}
