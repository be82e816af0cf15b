/*
 * Declares the full call surface of a channel implementation. Because it extends IKRActivityFunc,
 * one object takes both the lifecycle forwarding and the feature calls below, starting with init,
 * which receives the channel config and a listener. Only getPushServiceStatus and hasPermissions
 * return a value; every other method is void.
 */
package com.beldafen.superlib.core.kr;

import androidx.appcompat.app.AppCompatActivity;

import com.beldafen.superlib.common.ChannelConfig;
import com.beldafen.superlib.common.PayParams;
import com.beldafen.superlib.listener.IActivityCallback;
import com.beldafen.superlib.listener.IPackSdkListener;

import java.util.Map;

public interface IKRSdkFunc extends IKRActivityFunc {

    //FUN
    void init(AppCompatActivity context, ChannelConfig channelConfig, IPackSdkListener initListener);
    void showToturialArticle(AppCompatActivity activity, int articleId);
    void showNaverCafebbs(AppCompatActivity activity);

    void login(AppCompatActivity activity);

    void switchAccount(AppCompatActivity activity);

    void pay(AppCompatActivity activity, PayParams payParams);

    void logout(AppCompatActivity activity);

    void setScreenImgPath(AppCompatActivity activity, String imgPath);

    void exit(AppCompatActivity activity);

    void submitLeaderBoardData(AppCompatActivity activity, int score);

    void unlockAchievement(AppCompatActivity activity, int id);

    void showGooglePlayGames(AppCompatActivity activity);

    void hideGooglePlayGames(AppCompatActivity activity);

    void scoreToGooglePlay(AppCompatActivity activity);

    void trackAppsFlyerEvent(AppCompatActivity activity, String eventName, Map<String, Object> eventValue);

    /**
     * These three tracking calls take no activity, unlike trackAppsFlyerEvent above, which also
     * takes a map of event values.
     */
    void trackAdbrixNewSession(String cohort);

    void trackAdbrixEvent(String eventName);

    void trackAdbrixCohort(int step, String cohort);

    void showAdbrixNoti(AppCompatActivity activity, String title, String msg);

    void showReviewInfo(AppCompatActivity activity);

    void showCouponPanel(AppCompatActivity activity);

    void openCsHelp(AppCompatActivity activity, Map<String, Object> userInfoMap);

    void openPush(AppCompatActivity activity, boolean isOpen);

    /**
     * One of the two methods here that return a value; it answers directly instead of through a
     * listener.
     */
    boolean getPushServiceStatus(AppCompatActivity activity);

    void bindFaceBookAccount(AppCompatActivity activity, int code);

    void shareImageToFacebook(AppCompatActivity activity, String filePath);

    //SDK
    void requestPermissions(AppCompatActivity activity, int requestCode, String[] permissions);

    /**
     * Takes the same permission array shape as requestPermissions and answers directly with a
     * boolean.
     */
    boolean hasPermissions(AppCompatActivity activity, String[] permissions);

    void setActivityCallback(IActivityCallback callback);

    /**
     * Registered apart from init, like setActivityCallback above, so this listener is not part of
     * the init arguments.
     */
    void setExtensionListener(IKrExtensionListener listener);
}
