/*
 * Stand-in for the Naver Cafe SDK's Glink class, which no registry reached here serves; its cafe
 * server can't be had. It holds only the members that DFNaverCafe calls, opens no screen and no
 * connection, and keeps what each call was given in public statics. It fires no listener by itself:
 * a run reads the s_on… fields and fires them, playing the cafe's user.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

public class Glink {
    public static String s_clientId, s_clientSecret, s_neoIdConsumerKey, s_defaultChannel, s_gameUserId;
    public static int s_cafeId, s_globalCafeId;
    public static boolean s_widgetStarted, s_useVideoRecord;
    /** The screen last asked for, and the arguments after the activity. */
    public static String s_screen;
    public static List<Object> s_screenArgs;

    public static OnSdkStartedListener s_onSdkStarted;
    public static OnSdkStoppedListener s_onSdkStopped;
    public static OnClickAppSchemeBannerListener s_onClickAppSchemeBanner;
    public static OnJoinedListener s_onJoined;
    public static OnPostedArticleListener s_onPostedArticle;
    public static OnPostedCommentListener s_onPostedComment;
    public static OnVotedListener s_onVoted;
    public static OnWidgetScreenshotClickListener s_onWidgetScreenshotClick;
    public static OnRecordFinishListener s_onRecordFinish;

    public interface OnSdkStartedListener { void onSdkStarted(); }
    public interface OnSdkStoppedListener { void onSdkStopped(); }
    public interface OnClickAppSchemeBannerListener { void onClickAppSchemeBanner(String appScheme); }
    public interface OnJoinedListener { void onJoined(); }
    public interface OnPostedArticleListener { void onPostedArticle(int menuId, int imageCount, int videoCount); }
    public interface OnPostedCommentListener { void onPostedComment(int articleId); }
    public interface OnVotedListener { void onVoted(int articleId); }
    public interface OnWidgetScreenshotClickListener { void onScreenshotClick(); }
    public interface OnRecordFinishListener { void onRecordFinished(String uri); }

    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
        s_clientId = clientId;
        s_clientSecret = clientSecret;
        s_cafeId = cafeId;
    }

    public static void initGlobal(Activity activity, String neoIdConsumerKey, int globalCafeId, String defaultChannel) {
        s_neoIdConsumerKey = neoIdConsumerKey;
        s_globalCafeId = globalCafeId;
        s_defaultChannel = defaultChannel;
    }

    public static void startWidget(Activity activity) { s_widgetStarted = true; }
    public static void syncGameUserId(Activity activity, String userId) { s_gameUserId = userId; }
    public static void setUseVideoRecord(Activity activity, boolean use) { s_useVideoRecord = use; }

    public static void setOnSdkStartedListener(OnSdkStartedListener l) { s_onSdkStarted = l; }
    public static void setOnSdkStoppedListener(OnSdkStoppedListener l) { s_onSdkStopped = l; }
    public static void setOnClickAppSchemeBannerListener(OnClickAppSchemeBannerListener l) { s_onClickAppSchemeBanner = l; }
    public static void setOnJoinedListener(OnJoinedListener l) { s_onJoined = l; }
    public static void setOnPostedArticleListener(OnPostedArticleListener l) { s_onPostedArticle = l; }
    public static void setOnPostedCommentListener(OnPostedCommentListener l) { s_onPostedComment = l; }
    public static void setOnVotedListener(OnVotedListener l) { s_onVoted = l; }
    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener l) { s_onWidgetScreenshotClick = l; }
    public static void setOnRecordFinishListener(OnRecordFinishListener l) { s_onRecordFinish = l; }

    public static void startHome(Activity activity) { screen("home"); }
    public static void startNotice(Activity activity) { screen("notice"); }
    public static void startEvent(Activity activity) { screen("event"); }
    public static void startMenu(Activity activity) { screen("menu"); }
    public static void startProfile(Activity activity) { screen("profile"); }
    public static void startArticle(Activity activity, int articleId) { screen("article", articleId); }

    public static void startWrite(Activity activity, int menuId, String subject, String text) {
        screen("write", menuId, subject, text);
    }

    public static void startImageWrite(Activity activity, int menuId, String subject, String text, String imageUri) {
        screen("imageWrite", menuId, subject, text, imageUri);
    }

    public static void startVideoWrite(Activity activity, int menuId, String subject, String text, String videoUri) {
        screen("videoWrite", menuId, subject, text, videoUri);
    }

    private static void screen(String name, Object... args) {
        s_screen = name;
        s_screenArgs = Arrays.asList(args);
    }
}
