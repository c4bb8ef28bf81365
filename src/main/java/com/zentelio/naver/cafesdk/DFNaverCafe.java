/*
 * Bridges native game code to the Glink cafe SDK through static methods that share one Activity.
 * onCreate must run first, since every other method hands s_activity to Glink or posts to its UI
 * thread. init starts the SDK and widget on the UI thread and registers listeners that pass each
 * SDK event on to a matching native callback. The start* methods post their screen calls to the UI
 * thread, while syncGameUserId, initGlobal and setUseVideoRecord call Glink on the caller's
 * thread. A widget screenshot click gets a Bitmap from an optional DFIScreenshotOpenGL handler,
 * saves it as a PNG in the app's files directory and opens Glink's image writer on it.
 */
package com.zentelio.naver.cafesdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.naver.glink.android.sdk.Glink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DFNaverCafe {
    /**
     * Set only by onCreate and read by every other method, so onCreate must come before any of
     * them.
     */
    static Activity s_activity = null;
    static String tag = "DFNaverCafe";
    /**
     * Optional; while it is null, screenshot clicks on the widget do nothing.
     */
    static DFIScreenshotOpenGL s_screenshotHandler = null;
    
    public static void onCreate(Activity activity) {
        s_activity = activity;
    }

    public static void setScreenshotHandler(DFIScreenshotOpenGL handler) {
        s_screenshotHandler = handler;
    }

    /**
     * Glink.init runs before startWidget and before the listeners are registered, all inside one
     * Runnable, so the SDK is set up before anything else uses it.
     */
    public static void init(final String clientId, final String clientSecret, final int cafeId) {
        Log.d(tag, "Init " + clientId + "  " + cafeId);
        // The whole setup is posted to the UI thread, so init returns before Glink has been
        // initialised.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glink.init(s_activity, clientId, clientSecret, cafeId);
                Glink.startWidget(s_activity);
                Glink.setOnSdkStartedListener(new Glink.OnSdkStartedListener() {

                    @Override
                    public void onSdkStarted() {
                        Log.d(tag, "Init onSdkStarted");
                        nativeOnSdkStarted();
                    }

                });

                Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {

                    @Override
                    public void onSdkStopped() {
                        nativeOnSdkStopped();
                    }
                });

                Glink.setOnClickAppSchemeBannerListener(new Glink.OnClickAppSchemeBannerListener() {

                    @Override
                    public void onClickAppSchemeBanner(String appScheme) {
                        nativeOnClickAppSchemeBanner(appScheme);
                    }
                });

                // 카페 가입 완료
                Glink.setOnJoinedListener(new Glink.OnJoinedListener() {

                    @Override
                    public void onJoined() {
                        nativeOnJoined();
                    }
                });

                // 게시글 작성 완료
                Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {

                    @Override
                    public void onPostedArticle(int menuId, int imageCount, int videoCount) {
                        nativeOnPostedArticle(menuId, imageCount, videoCount);
                    }
                });

                // 댓글 작성 완료
                Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {

                    @Override
                    public void onPostedComment(int articleId) {
                        nativeOnPostedComment(articleId);
                    }
                });

                // 투표 완료
                Glink.setOnVotedListener(new Glink.OnVotedListener() {

                    @Override
                    public void onVoted(int articleId) {
                        nativeOnVoted(articleId);
                    }
                });
                // A screenshot click goes through the handler, which must call back with a Bitmap
                // before anything is saved or opened.
                Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {

                    @Override
                    public void onScreenshotClick() {
                        if(s_screenshotHandler != null) {
                            s_screenshotHandler.requestScreenshot(new DFIScreenshotListener() {

                                @Override
                                public void onScreenshot(Bitmap screenshot) {
                                    // The name is "screenshot" followed by the current time in
                                    // milliseconds, so two shots taken in the same millisecond
                                    // share a file name.
                                    String filename = "screenshot" + System.currentTimeMillis() + ".png";
                                    String fileUri = null;
                                    FileOutputStream outStream;
                                    try {
                                        File f = new File(s_activity.getFilesDir(), filename);
                                        f.createNewFile();
                                        // Glink receives the file's URI as a file: string for a
                                        // path inside the app's private files directory.
                                        fileUri = f.toURI().toString();
                                        // Save the bitmap as a PNG file
                                        outStream = new FileOutputStream(f);
                                        // PNG is lossless, so the quality value of 100 has no
                                        // effect.
                                        screenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                        outStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs after the try block whether or not the save succeeded;
                                    // the same -1 and empty strings are passed for video in
                                    // setUseVideoRecord.
                                    Glink.startImageWrite(s_activity, -1, "", "", fileUri);

                                    // Native code is told about the click only after the image
                                    // writer has been requested.
                                    nativeOnScreenshotClick();
                                }
                            });
                        }
                    }
                });
            }

        });
    }

    /**
     * Unlike the start* methods, this call and initGlobal go straight to Glink on the calling
     * thread.
     */
    public static void syncGameUserId(String userId) {
        Glink.syncGameUserId(s_activity, userId);
    }

    /**
     * When use is true, a listener is also registered that opens the video writer on the recorded
     * uri and then hands the uri to native code; when it is false, no listener is registered.
     */
    public static void setUseVideoRecord(boolean use) {
        Glink.setUseVideoRecord(s_activity, use);

        if (use) {
            Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {

                @Override
                public void onRecordFinished(String uri) {
                    Glink.startVideoWrite(s_activity, -1, "", "", uri);

                    nativeOnRecordFinished(uri);
                }
            });
        }
    }

    public static void initGlobal(String neoIdConsumerKey, int globalCafeId, String defaultChannel) {
        Glink.initGlobal(s_activity, neoIdConsumerKey, globalCafeId, defaultChannel);
    }

    /**
     * Each start* method posts one Glink screen call to the UI thread, and its arguments are
     * captured as finals for the Runnable.
     */
    public static void startHome() {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glink.startHome(s_activity);
            }

        });
    }

    public static void startNotice() {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glink.startNotice(s_activity);
            }

        });
    }

    public static void startEvent() {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glink.startEvent(s_activity);
            }

        });
    }

    public static void startMenu() {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glink.startMenu(s_activity);
            }

        });
    }

    public static void startProfile() {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glink.startProfile(s_activity);
            }

        });
    }

    public static void startWrite(final int menuId, final String subject, final String text) {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glink.startWrite(s_activity, menuId, subject, text);
            }

        });
    }

    public static void startArticle(final int articleId) {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glink.startArticle(s_activity, articleId);
            }

        });
    }

    /**
     * Set through setScreenshotHandler; an implementation hands the captured Bitmap to the given
     * listener, which then saves it and opens the writer.
     */
    public interface DFIScreenshotOpenGL {
        public void requestScreenshot(DFIScreenshotListener listener);
    }

    public interface DFIScreenshotListener {
        public void onScreenshot(Bitmap screenshot);
    }

    /**
     * These are bound through JNI, so their native library must be loaded before any Glink event
     * arrives, or the call throws UnsatisfiedLinkError.
     */
    native static void nativeOnSdkStarted();
    native static void nativeOnSdkStopped();
    native static void nativeOnJoined();
    native static void nativeOnPostedArticle(int menuId, int imageCount, int videoCount);
    native static void nativeOnPostedComment(int articleId);
    native static void nativeOnVoted(int articleId);
    native static void nativeOnScreenshotClick();
    native static void nativeOnRecordFinished(String path);
    native static void nativeOnClickAppSchemeBanner(String appScheme);
};
