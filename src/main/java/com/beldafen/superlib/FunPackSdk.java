/*
 * Fronts a channel SDK implementation through one shared instance: init loads the channel config
 * and the implementation through ComponentFactory, and most public methods then forward to that
 * implementation, only logging a warning when it was never created. Alongside, it builds its own
 * overlays on the calling activity with addContentView: a two-stage fading splash, a
 * user-agreement dialog whose underlined links open an in-window WebView, and a second dialog
 * shown on refusal. Agreement outcomes go to the listener passed to init, and acceptance starts a
 * runtime permission request whose denial ends in an alert that finishes the activity. Layouts,
 * ids and the splash drawable are looked up by resource name at run time, so the host app must
 * ship them. Permission results reach the request only if the host passes them to
 * onRequestPermissionsResult.
 */
package com.beldafen.superlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldafen.superlib.common.ChannelConfig;
import com.beldafen.superlib.common.GameData;
import com.beldafen.superlib.common.GameRoleInfo;
import com.beldafen.superlib.common.PackSdkCode;
import com.beldafen.superlib.common.PayParams;
import com.beldafen.superlib.component.ComponentFactory;
import com.beldafen.superlib.core.ISdkFunc;
import com.beldafen.superlib.listener.IActivityCallback;
import com.beldafen.superlib.listener.IPackSdkListener;
import com.beldafen.superlib.listener.ISplashCallback;
import com.beldafen.superlib.utils.Http;
import com.beldafen.superlib.utils.PmsCall;
import com.beldafen.superlib.utils.PmsHelper;
import com.beldafen.superlib.utils.SuperLibTools;
import com.beldafen.superlib.utils.UICall;
import com.beldafen.superlib.widget.FunWebviewKit;
import com.beldafen.superlib.widget.NativePanelClickEvent;

import java.util.List;

public class FunPackSdk {

    private static final String TAG = "FunPackSdk";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same channel, listener and overlay state.
     */
    private static FunPackSdk packSdk = new FunPackSdk();
    /**
     * Static and shared by every load call; load sets it back to true, and onPageStarted clears
     * it, so the progress bar is shown for the first page start only, not again for redirects or
     * later navigations in the same WebView.
     */
    private static boolean mIsFirstLoad = true;

    /**
     * Stays null until init reaches the channel creation step; checkInstance tests it before every
     * forwarding method.
     */
    private ISdkFunc channelSdk;
    private IPackSdkListener packSdkListener;
    /**
     * Null before init, or after init fails while loading it; getChannelName then returns "" and
     * getChannelConfig returns null.
     */
    private ChannelConfig channelConfigData;
    /**
     * Set by showSplash; SplashListener calls it on every animation event, so a splash needs a
     * non-null callback.
     */
    private ISplashCallback splashCallback;
    private ImageView vLogoImageView;
    private LinearLayout vHealthNoticeView;
    private LinearLayout vSplashScreen;
    /**
     * Root of the splash overlay; SplashListener detaches it and sets it back to null once the
     * second animation ends.
     */
    private LinearLayout v3rdLogoScreen = null;
    private ProgressBar  mProgress;
    private WebView mWebView;
    private FunWebviewKit mWebviewKit;

    public static FunPackSdk getInstance() {
        return packSdk;
    }

    /**
     * Stores the shared web panel and the listener, then loads the channel, whose init reports to
     * the listener; any exception there is reported as INIT_FAILURE. The agreement and URL methods
     * depend on the panel and the listener, so this must run before them.
     */
    public void init(Activity activity, IPackSdkListener callback) {
         mWebviewKit = FunWebviewKit.getInstance();
         packSdkListener = callback;
        try {
            ComponentFactory.getInstance().init(activity);// 初始化服务组件
            channelConfigData = ComponentFactory.getInstance().getChannelConfigData();// 加载渠道配置
            channelSdk = getChannelImpl();// 生成渠道实例
            // The channel gets the same listener and reports its own init result. If the exception
            // comes from this call, channelSdk is already set and the forwarding methods still
            // reach it; if it comes earlier, channelSdk keeps its previous value, which is null on
            // the first call.
            channelSdk.init(activity, channelConfigData, callback);
        } catch (Exception e) {
            callback.onInitResult(PackSdkCode.INIT_FAILURE, "INIT_FAILURE", null);
            e.printStackTrace();
        }
    }

    public String getChannelName() {
        // Returns "" rather than null before init, so callers can compare or concatenate without a
        // null check.
        if (channelConfigData == null)
            return "";
        return channelConfigData.getChannel();
    }

    private ISdkFunc getChannelImpl() {
        // The cast throws ClassCastException if the component does not implement ISdkFunc; init
        // catches it and reports INIT_FAILURE.
        return ((ISdkFunc) ComponentFactory.getInstance().initComponent());
    }

    public ChannelConfig getChannelConfig() {
        // The null branch returns the same value as the field, so this is null until init has
        // loaded the config.
        if (channelConfigData == null)
            return null;
        return channelConfigData;
    }

    private boolean checkInstance(String name) {
        // Turns every forwarding call made before a successful channel creation into a logged
        // no-op, named after the calling method.
        if (channelSdk == null) {
            Log.w(TAG, name + ": channelSdk instance is null");
            return false;
        }
        return true;
    }

    public void joinQQGroup(Activity activity, String key){
        // The key must be a URI string; it is the intent's only content. Any failure to start an
        // activity, such as no app handling the URI, is caught and logged, so the caller never
        // sees an exception.
        Intent intent = new Intent();
        intent.setData(Uri.parse(key));
        try{
            activity.startActivity(intent);
        }catch (Exception e){
            Log.e(TAG,"joinQQGroup error");
            e.printStackTrace();
        }
    }

    public void toUrl(Activity activity, String urlString){
        // Relies on mWebviewKit having been set by init; the kit is set up for the given activity
        // again before each show.
        mWebviewKit.initWebview(activity);
        mWebviewKit.show(urlString);
    }

    public void toUrl2(Activity activitiy, final String urlPath){
        Log.i(TAG, "step1 url:" + urlPath);

        // The POST runs on a new thread because Android does not allow network calls on the main
        // thread. The method returns at once, and the response is not used; only a failure is
        // logged.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // replaceAll takes the regex " ", which removes ASCII spaces only, e.g. "a b
                    // c" becomes "abc"; tabs and other whitespace are kept.
                    Http.httpPost(urlPath.replaceAll(" ", ""));
                }catch (Exception e){
                    Log.e(TAG, "step1 error url:" + urlPath);
                }
            }
        }).start();
    }

    public void toUrlWithCallback(Activity activity, String urlString, NativePanelClickEvent callback){
        mWebviewKit.initWebview(activity);
        // The click listener is set before show, so it is in place when the panel appears.
        mWebviewKit.setPanelClickEvent(callback);
        mWebviewKit.show(urlString);
    }

    /**
     * Same two-stage splash as showSplash, but the views come from the "fun_superlib_splash"
     * layout and its image and text ids instead of being built in code.
     */
    private void showSplashOld(final Activity activity, ISplashCallback callback) {
        splashCallback = callback;
        int healthNoticeViewID = activity.getResources().getIdentifier("fun_superlib_splash", "layout", activity.getPackageName());
        v3rdLogoScreen = (LinearLayout)activity.getLayoutInflater().inflate(healthNoticeViewID, null);
        if (v3rdLogoScreen != null) {
            vLogoImageView = v3rdLogoScreen.findViewById(activity.getResources().getIdentifier("fun_superlib_splash_img", "id", activity.getPackageName()));
            vHealthNoticeView = v3rdLogoScreen.findViewById(activity.getResources().getIdentifier("fun_superlib_splash_text", "id", activity.getPackageName()));
            ViewGroup.LayoutParams tipsLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(v3rdLogoScreen, tipsLayoutParams);
            vLogoImageView.setVisibility(View.VISIBLE);
            // Fades from transparent to opaque over 3000 ms. The REVERSE repeat mode has no effect
            // with a repeat count of 0, so each animation plays once.
            final AlphaAnimation aniIn = new AlphaAnimation(0.0f, 1.0f);
            aniIn.setRepeatMode(Animation.REVERSE);
            aniIn.setDuration(3000);
            aniIn.setRepeatCount(0);
            // Despite the name, this also fades in from 0 to 1 alpha; it is the health notice's
            // entrance, and its end triggers teardown.
            final AlphaAnimation aniOut = new AlphaAnimation(0.0f, 1.0f);
            aniOut.setRepeatMode(Animation.REVERSE);
            aniOut.setDuration(3000);
            aniOut.setRepeatCount(0);
            vLogoImageView.startAnimation(aniIn);
            aniIn.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i(TAG, "start onAnimationEnd");
                    vLogoImageView.setVisibility(View.GONE);
                    vHealthNoticeView.setVisibility(View.VISIBLE);
                    vHealthNoticeView.startAnimation(aniOut);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i(TAG, "start onAnimationRepeat");
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i(TAG, "start onAnimationStart");
                }
            });
            aniOut.setAnimationListener(new SplashListener());
        }
    }

    /**
     * Builds the splash in code and adds it above the activity content. The logo fades in for 3 s,
     * then is hidden while the health notice fades in for another 3 s. SplashListener then removes
     * the overlay and forwards the end event, so about 6 s pass before
     * splashCallback.onAnimationEnd.
     */
    public void showSplash(final Activity activity, ISplashCallback callback) {
        splashCallback = callback;

        LinearLayout ln = new LinearLayout ( activity) ;
        //1、设置ln宽度高度
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ln.setLayoutParams ( params1) ;
        // The white background on the overlay hides the activity content underneath during both
        // stages.
        ln.setBackgroundColor(Color.parseColor( "#ffffff")) ;
        ln.setGravity(Gravity.CENTER) ;
        // Both children take MATCH_PARENT in a horizontal row; this works because only one of them
        // is visible at a time, and a GONE child takes no space.
        ln.setOrientation ( LinearLayout. HORIZONTAL ) ;//放置的方向
        //启动图底图
        ImageView Ivlogo = new ImageView(activity);
        Ivlogo.setScaleType(ImageView.ScaleType. FIT_XY );
        Ivlogo.setVisibility(View. VISIBLE);
        Ivlogo.setBackgroundResource(SuperLibTools.getDrawableId(activity,"fun_superlib_splash"));

        //设置页面显示健康提示信息
        LinearLayout layoutText = new LinearLayout(activity);
        layoutText.setLayoutParams(params1) ;
        layoutText.setBackgroundColor(Color.parseColor( "#ffffff")) ;
        layoutText.setGravity(Gravity.CENTER_VERTICAL) ;
        layoutText.setOrientation ( LinearLayout. VERTICAL ) ;//放置的方向
        // The text panel stays GONE until the logo animation ends, so the logo fills the screen
        // first.
        layoutText.setVisibility(View. GONE);

        //健康忠告标题
        TextView title = new TextView(activity);
        LinearLayout.LayoutParams paramsTitle= new LinearLayout
                .LayoutParams ( LinearLayout. LayoutParams.MATCH_PARENT,
                LinearLayout. LayoutParams. WRAP_CONTENT);
        title.setLayoutParams(paramsTitle) ;
        title.setGravity(Gravity.CENTER_HORIZONTAL) ;
        title.setTextColor( Color.parseColor("#000000")) ;
        // setTextSize with a plain number uses sp, so the title and body scale with the user's
        // font setting.
        title.setTextSize(22) ;
        title.setText("健康游戏忠告");
        //健康忠告内容
        TextView content = new TextView(activity);
        LinearLayout.LayoutParams paramsContent= new LinearLayout
                .LayoutParams ( LinearLayout. LayoutParams.MATCH_PARENT,
                LinearLayout. LayoutParams. WRAP_CONTENT);
        // Margins are raw pixels, so this 15 is not converted with dp2px and looks smaller on
        // denser screens.
        paramsContent.setMargins(0,15,0,0);
        content.setLayoutParams(paramsContent) ;
        content.setGravity(Gravity.CENTER) ;
        content.setTextColor( Color.parseColor("#000000")) ;
        content.setTextSize(21) ;
        content.setText("抵制不良游戏，拒绝盗版游戏。\n" +
                "注意自我保护，谨防受骗上当。\n" +
                "适度游戏益脑，沉迷游戏伤身。\n" +
                "合理安排时间，享受健康生活。");

        layoutText.addView( title,paramsTitle);
        layoutText.addView( content,paramsContent) ;
        ln.addView( Ivlogo,params1) ;
        ln.addView( layoutText,params1) ;

        // Kept in fields so the animation listeners and SplashListener can reach the views after
        // this method returns.
        v3rdLogoScreen = ln;
        if (v3rdLogoScreen != null) {
            vLogoImageView = Ivlogo;
            vHealthNoticeView = layoutText;
            ViewGroup.LayoutParams tipsLayoutParams = new ViewGroup.LayoutParams(ViewGroup .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView( v3rdLogoScreen, tipsLayoutParams);
            vLogoImageView.setVisibility(View.VISIBLE);
            final AlphaAnimation aniIn = new AlphaAnimation(0.0f, 1.0f);
            aniIn.setRepeatMode(Animation. REVERSE);
            aniIn.setDuration(3000);
            aniIn.setRepeatCount(0);
            final AlphaAnimation aniOut = new AlphaAnimation(0.0f, 1.0f);
            aniOut.setRepeatMode(Animation. REVERSE);
            aniOut.setDuration(3000);
            aniOut.setRepeatCount(0);
            vLogoImageView.startAnimation(aniIn);
            // The first animation's end swaps the logo for the health notice and starts the second
            // fade; the second animation's listener removes the whole overlay.
            aniIn.setAnimationListener( new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i(TAG, "start onAnimationEnd");
                    vLogoImageView.setVisibility(View. GONE);
                    vHealthNoticeView.setVisibility(View.VISIBLE);
                    vHealthNoticeView.startAnimation(aniOut);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i(TAG, "start onAnimationRepeat");
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i(TAG, "start onAnimationStart");
                }
            });
            aniOut.setAnimationListener( new SplashListener());
        }
    }

        /**
         * Adds the agreement dialog over the activity. Agreeing reports AGREEMENT_OK and requests
         * permissions. Refusing replaces it with a second dialog, where one button reports
         * AGREEMENT_NO and the other agrees after all. packSdkListener comes from init, so init
         * must run first.
         */
        public void showUserAgreement(final Activity activity, String privacyUrl, String userAgreementUrl) {
        //协议dialog
        Log.i(TAG, "showUserAgreement");
        // 获取屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenHeight = dm.heightPixels;
        //协议提示框
        int userAgreement = activity.getResources().getIdentifier("fun_user_agreement", "layout", activity.getPackageName());
        final LinearLayout linearLayout = (LinearLayout) activity.getLayoutInflater().inflate(userAgreement, null);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres a 284 dp tall box: with screenHeight 1920 and density 3, the top margin is 960 -
        // 426 = 534 and the height is 852, so the box ends at 1386, equally spaced around 960.
        params.topMargin = screenHeight / 2 - dp2px(activity, 142);
        params.height = dp2px(activity, 284);
        //设置左右间隔
        params.leftMargin = dp2px(activity, 20);
        params.rightMargin = dp2px(activity, 20);
        activity.addContentView(linearLayout, params);
        linearLayout.setVisibility(View. VISIBLE);
        //点击内容的展示
        TextView tvContent = activity.findViewById(activity.getResources().getIdentifier("tv_sprint_content", "id", activity.getPackageName()));
        String content = "感谢您选择本游戏。我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在使用我们的服务前，请务必打开链接并审慎阅读《用户协议》和《隐私政策》的全部内容，同意并接受全部条款后方可开始使用我们的服务。";
        tvContent.setText(getClickableSpan(activity, content, privacyUrl, userAgreementUrl));
        // Without LinkMovementMethod, taps on the text are not passed to the ClickableSpans, and
        // the links would not open.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // 我同意
        Button btn_dialog_ok = activity.findViewById(activity.getResources().getIdentifier("btn_dialog_ok", "id", activity.getPackageName()));
        btn_dialog_ok.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the dialog, leaving it attached. The listener is told OK right after
                // the permission request is started, without waiting for its result.
                linearLayout.setVisibility(View. GONE);
                Log.i(TAG, "AGREEMENT_YES");
                applyPermission(activity);
                packSdkListener.onAgreementResult(PackSdkCode.AGREEMENT_OK, "AGREEMENT_YES");
            }
        });
        // 我不同意
        Button btn_dialog_no = activity.findViewById(activity.getResources().getIdentifier("btn_dialog_no", "id", activity.getPackageName()));
        // Refusal does not report anything yet; it shows a second dialog explaining the service
        // cannot be used without consent, with the same two links.
        btn_dialog_no.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "不同意");
                linearLayout.setVisibility(View. GONE);
                //提示框
                int userAgreementExit = activity.getResources().getIdentifier("fun_user_aggrement_exit", "layout", activity.getPackageName());
                final LinearLayout linearLayout_exit = (LinearLayout) activity.getLayoutInflater().inflate(userAgreementExit, null);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Same centring as the first dialog for a 254 dp box: the top margin is half the
                // screen height minus 127 dp.
                params.topMargin = screenHeight / 2 - dp2px(activity, 127);
                params.height = dp2px(activity, 254);
                //设置左右间隔
                params.leftMargin = dp2px(activity, 20);
                params.rightMargin = dp2px(activity, 20);
                activity.addContentView(linearLayout_exit, params);
                //点击内容的展示
                TextView tvContent_exit = activity.findViewById(activity.getResources().getIdentifier("tv_sprint_content_dialog", "id", activity.getPackageName()));
                String content = "根据相关法律法规，您同意后即可使用本服务，否则我们将无法为您提供服务。您可以打开链接阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";
                tvContent_exit.setText(getClickableSpan(activity, content, privacyUrl, userAgreementUrl));
                tvContent_exit.setMovementMethod(LinkMovementMethod. getInstance());
                linearLayout_exit.setVisibility(View. VISIBLE);
                //弹窗后“确认”按钮
                Button btn_dialog_yes_exit = activity.findViewById(activity.getResources().getIdentifier("btn_dialog_yes_exit", "id", activity.getPackageName()));
                // This button, labelled confirm, is the final refusal: it reports AGREEMENT_NO and
                // detaches the second dialog, while the first stays attached but hidden.
                btn_dialog_yes_exit.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "确认");
                        Log.i(TAG, "AGREEMENT_NO");
                        packSdkListener.onAgreementResult(PackSdkCode.AGREEMENT_NO, "AGREEMENT_NO");
                        ((ViewGroup) linearLayout_exit.getParent()).removeView(linearLayout_exit);
                    }
                });
                //弹窗后“同意”按钮
                Button btn_dialog_no_exit = activity.findViewById(activity.getResources().getIdentifier("btn_dialog_no_exit", "id", activity.getPackageName()));
                // This button, labelled agree, accepts after all. It detaches the button's parent
                // container, hides the second dialog, detaches the first dialog, then requests
                // permissions and reports AGREEMENT_OK like the first dialog's agree button.
                btn_dialog_no_exit.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "同意");
                        View remove = (View) v.getParent();
                        ((ViewGroup) remove.getParent()).removeView(remove);
                        linearLayout_exit.setVisibility(View.GONE);
                        ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
                        applyPermission(activity);
                       packSdkListener.onAgreementResult(PackSdkCode.AGREEMENT_OK, "AGREEMENT_YES");
                    }
                });

            }
        });

    }

    /**
     * The request's result arrives only through onRequestPermissionsResult, which passes it on to
     * PmsHelper. On success nothing more happens; on any denial an alert is shown, and confirming
     * it finishes the activity.
     */
    private void applyPermission(Activity activity) {
        PmsHelper.Instance().request(activity, new PmsCall() {
            @Override
            public void result(Boolean success, List<String> granted, List<String> denied) {
                Log.i(TAG, "get pms result call : " + success);
                if (!success) {
                    SuperLibTools.showPmsRejectAlert(activity, new UICall() {
                        @Override
                        public void ok() {
                            activity.finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns each link word into an underlined, blue, clickable range. Each range starts one
     * character before the word and ends five after its start, which covers the word plus the
     * surrounding 《 》: for "《隐私政策》" with the word at index p, the range is p-1 up to p+5
     * exclusive.
     */
    private SpannableString getClickableSpan(final Activity context, String content, final String privacyUrl, final String userAgreementUrl) {
        int indexPrivacy = content.indexOf("隐私政策");
        // indexOf finds the first occurrence only. Content must contain both words, each with a
        // character before it; otherwise indexOf gives -1, the range starts at -2, and setSpan
        // throws.
        int indexUserAgreement = content.indexOf("用户协议");
        SpannableString spanableContent = new SpannableString(content);
        UnderlineSpan us1 = new UnderlineSpan();
        spanableContent.setSpan(us1 , indexPrivacy - 1, indexPrivacy + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each tap adds a new WebView overlay for that document, titled with the link word.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showAgreementWebView(context, privacyUrl, "隐私政策");
            }
        };
        spanableContent.setSpan(clickableSpan , indexPrivacy - 1, indexPrivacy + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan cs = new ForegroundColorSpan(Color.BLUE);
        spanableContent.setSpan(cs , indexPrivacy - 1, indexPrivacy + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        UnderlineSpan us2 = new UnderlineSpan();
        spanableContent.setSpan(us2 , indexUserAgreement - 1, indexUserAgreement + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan userClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showAgreementWebView(context, userAgreementUrl, "用户协议");
            }
        };
        spanableContent.setSpan(userClickableSpan , indexUserAgreement - 1, indexUserAgreement + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan ucs = new ForegroundColorSpan(Color.BLUE);
        spanableContent.setSpan(ucs , indexUserAgreement - 1, indexUserAgreement + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableContent;
    }

    /**
     * Adds an overlay 570 dp tall, centred vertically the same way as the dialogs (top margin =
     * half the screen height - 285 dp), with a title, a WebView and a close button found by
     * resource name across the whole window.
     */
    void showAgreementWebView(final Activity activity, String url, String title) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenHeight = dm.heightPixels;

        int userAgreementWebView = activity.getResources().getIdentifier("fun_useragreement_webview", "layout", activity.getPackageName());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final LinearLayout loadLayout = (LinearLayout) activity.getLayoutInflater().inflate(userAgreementWebView, null);
        params.topMargin = screenHeight / 2 - dp2px(activity, 285);
        params.height = dp2px(activity, 570);
        activity.addContentView(loadLayout, params);
        //标题
        TextView webViewTitle_agreemnet = activity.findViewById(activity.getResources().getIdentifier("fun_webViewTitle_agreemnet", "id", activity.getPackageName()));
        webViewTitle_agreemnet.setText(title);
        //显示内容webview
        final WebView webview = activity.findViewById(activity.getResources().getIdentifier("fun_webview_agreemnet", "id", activity.getPackageName()));
        load(url, webview, activity);
        //用户协议按钮（关闭）
        Button btn_webview_agreement = activity.findViewById(activity.getResources().getIdentifier("btn_webview_agreement", "id", activity.getPackageName()));
        // Closing destroys the WebView and detaches the overlay; without the removal, each link
        // tap would stack another overlay in the content view.
        btn_webview_agreement.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.removeAllViews();
                webview.destroy();
                loadLayout.setVisibility(View. GONE);
                ((ViewGroup) loadLayout.getParent()).removeView(loadLayout);
            }
        });
        Log.i(TAG, title + "详情");
    }

    /**
     * Sets up a WebView for full pages with JavaScript, zoom, DOM storage and the default cache,
     * tracks loading with the progress bar found by resource name (null if absent), and starts the
     * load.
     */
    void load(String url, WebView webview, Activity activity) {
        final  ProgressBar bar = activity.findViewById(activity.getResources().getIdentifier("fun_webviewProgressBar", "id", activity.getPackageName()));
        mIsFirstLoad = true;
        WebSettings webSetting = webview.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持缩放
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        // 默认缓存模式
        webSetting.setCacheMode(WebSettings. LOAD_DEFAULT);
        // 开启 DOM storage API 功能
        webSetting.setDomStorageEnabled(true);
        //开启 database storage API 功能
        webSetting.setDatabaseEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setWebViewClient( new WebViewClient() {
            // Returning true after loadUrl keeps link navigation inside this WebView instead of
            // handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown once per load call; the bar stays up until progress reaches 100.
                if (bar != null && mIsFirstLoad) {
                    bar.setVisibility(View. VISIBLE);
                    mIsFirstLoad = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
        // 设置网页加载的进度条
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress reaches 100 for every page, so any finished navigation hides the bar.
                if (newProgress == 100 && bar != null) {
                    if (bar != null) {
                        bar.setVisibility(View. GONE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // 加载网页
        webview.loadUrl(url);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: with
     * density 2.75, 142 dp gives 142 * 2.75 + 0.5 = 391.0, so 391 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context. getResources().getDisplayMetrics(). density;
        return (int )(dpValue * scale + 0.5f);
    }

    /**
    * 根据手机分辨率从 px(像素 ) 的单位转成为 dp
    */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context. getResources().getDisplayMetrics(). density;
        // Inverse of dp2px with the same rounding: 391 px at density 2.75 gives 142.18 + 0.5, cast
        // to 142 dp.
        return (int )(pxValue / scale + 0.5f);
    }

    public void exit(final Activity activity) {
        // Exit is handled entirely by the channel; before a channel exists this only logs a
        // warning.
        if (!checkInstance("exit"))
            return;
        channelSdk.exit(activity);
    }

    /**
     * Attached only to the second fade. Detaches the splash overlay and then forwards each
     * animation event to the callback given to the splash method.
     */
    private class SplashListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            if (v3rdLogoScreen != null) {
                v3rdLogoScreen.setVisibility(View. GONE);
            }
            if (vHealthNoticeView != null) {
                vHealthNoticeView.setVisibility(View. GONE);
            }
            if (v3rdLogoScreen != null) {
                ((ViewGroup) v3rdLogoScreen.getParent()).removeView(v3rdLogoScreen);
                Log.i(TAG, "remove splash view.");
            }
            v3rdLogoScreen = null;
            // Called after teardown, so the host sees the overlay already gone when its end
            // callback runs.
            splashCallback.onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            splashCallback.onAnimationRepeat(animation);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            splashCallback.onAnimationStart(animation);
        }
    }

    public void login(Activity activity) {
        if (!checkInstance("login"))
            return;
        // Login, logout and the account calls below are handled entirely by the channel.
        channelSdk.login(activity);
    }

    public void setClientStatus(String strUid) {
        if (!checkInstance("setClientStatus"))
            return;
        channelSdk.setClientStatus(strUid);
    }

    public void logout(Activity activity) {
        if (!checkInstance("logout"))
            return;
        channelSdk.logout(activity);
    }

    public void pay(final Activity activity, final PayParams params) {
        if (!checkInstance("pay"))
            return;
        // Payment parameters go to the channel unchanged; this class does no checking of them.
        channelSdk.pay(activity, params);
    }

    public void getUserInfo() {
        if (!checkInstance("getUserInfo"))
            return;
        channelSdk.getUserInfo();
    }

    public void gameReceivePaySuccess(final PayParams params) {
        if (!checkInstance("gameReceivePaySuccess"))
            return;
        channelSdk.gameReceivePaySuccess(params);
    }

    public void queryPayOrderInfo(final Activity activity) {
        if (!checkInstance("queryPayOrderInfo"))
            return;
        channelSdk.queryPayOrderInfo(activity);
    }

    public void showNotice(final Activity activity) {
        if (!checkInstance("showNotice"))
            return;
        channelSdk.showNotice(activity);
    }

    public void intoUserCenter(final Activity activity) {
        if (!checkInstance("intoUserCenter"))
            return;
        channelSdk.intoUserCenter(activity);
    }

    public void showCdKeyCenter(final Activity activity) {
        if (!checkInstance("showCdKeyCenter"))
            return;
        channelSdk.showCdKeyCenter(activity);
    }

    public void showSdkBbs(final Activity activity) {
        if (!checkInstance("showSdkBbs"))
            return;
        channelSdk.showSdkBbs(activity);
    }

    public void setOrientation(final int orientation) {
        if (!checkInstance("setOrientation"))
            return;
        channelSdk.setOrientation(orientation);
    }

    public void checkUpdate(final Activity activity) {
        if (!checkInstance("checkUpdate"))
            return;
        channelSdk.checkUpdate(activity);
    }

    public void showUserAgreement(Activity activity) {
        if (!checkInstance("showUserAgreement"))
            return;
        channelSdk.showUserAgreement(activity);
    }

    public void showUserCenter(Activity activity) {
        if (!checkInstance("showUserCenter"))
            return;
        channelSdk.showUserCenter(activity);
    }

    public void userAgreed(Activity activity) {
        if (!checkInstance("userAgreed"))
            return;
        channelSdk.userAgreed(activity);
    }

    public void submitEnterGameData(final Activity activity, final GameRoleInfo gameRoleInfo) {
        if (!checkInstance("submitEnterGameData"))
            return;
        channelSdk.submitEnterGameData(activity, gameRoleInfo);
    }

    public void submitCreateNewRoleData(final Activity activity, final GameRoleInfo gameRoleInfo) {
        if (!checkInstance("submitCreateNewRoleData"))
            return;
        channelSdk.submitCreateNewRoleData(activity, gameRoleInfo);
    }

    public void submitRoleLevelUpData(final Activity activity, final GameRoleInfo gameRoleInfo) {
        if (!checkInstance("submitRoleLevelUpData"))
            return;
        channelSdk.submitRoleLevelUpData(activity, gameRoleInfo);
    }

    public void submitExtendData(final Activity activity, final GameData gameData) {
        if (!checkInstance("submitExtendData"))
            return;
        channelSdk.submitExtendData(activity, gameData);
    }

    public void setActivityCallback(IActivityCallback callback) {
        if (!checkInstance("setActivityCallback"))
            return;
        channelSdk.setActivityCallback(callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!checkInstance("onActivityResult"))
            return;
        channelSdk.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The lifecycle methods from here on pass the host activity's callbacks to the channel, so the
     * host must call each one from its matching callback; before init they only log a warning.
     */
    public void onCreate(Activity activity) {
        if (!checkInstance("onCreate"))
            return;
        channelSdk.onCreate(activity);
    }

    public void onStart(Activity activity) {
        if (!checkInstance("onStart"))
            return;
        channelSdk.onStart(activity);
    }

    public void onResume(Activity activity) {
        if (!checkInstance("onResume"))
            return;
        channelSdk.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (!checkInstance("onPause"))
            return;
        channelSdk.onPause(activity);
    }

    public void onStop(Activity activity) {
        if (!checkInstance("onStop"))
            return;
        channelSdk.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        if (!checkInstance("onDestroy"))
            return;
        channelSdk.onDestroy(activity);
    }

    public void onBackPressed() {
        if (!checkInstance("onBackPressed"))
            return;
        channelSdk.onBackPressed();
    }

    public void onRestart(Activity activity) {
        if (!checkInstance("onRestart"))
            return;
        channelSdk.onRestart(activity);
    }

    public void onNewIntent(Intent intent) {
        if (!checkInstance("onNewIntent"))
            return;
        channelSdk.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (!checkInstance("onConfigurationChanged"))
            return;
        channelSdk.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs before the channel check, so the agreement flow's permission request gets its
        // result even when the channel was never created.
        PmsHelper.Instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!checkInstance("onRequestPermissionsResult"))
            return;
        channelSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onKeyUp() {
        if (!checkInstance("onKeyUp"))
            return;
        // Last forwarding method; like the others it does nothing but log a warning when no
        // channel exists.
        channelSdk.onKeyUp();
    }
}
