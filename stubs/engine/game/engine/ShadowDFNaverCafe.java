/*
 * Stand-in for the game engine's native (C++) side of DFNaverCafe, which is reached through JNI and
 * not rebuilt here. robolectric.properties instruments com.zentelio.naver.cafesdk and names this
 * shadow: each native method prints its call with its arguments on one line and appends that line to
 * s_calls, where a run can read it.
 */
package game.engine;

import com.zentelio.naver.cafesdk.DFNaverCafe;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(DFNaverCafe.class)
public class ShadowDFNaverCafe {
    public static final List<String> s_calls = new ArrayList<String>();

    private static void call(String line) {
        System.out.println(line);
        s_calls.add(line);
    }

    @Implementation protected static void nativeOnSdkStarted() { call("nativeOnSdkStarted()"); }
    @Implementation protected static void nativeOnSdkStopped() { call("nativeOnSdkStopped()"); }
    @Implementation protected static void nativeOnJoined() { call("nativeOnJoined()"); }
    @Implementation protected static void nativeOnScreenshotClick() { call("nativeOnScreenshotClick()"); }

    @Implementation
    protected static void nativeOnPostedArticle(int menuId, int imageCount, int videoCount) {
        call("nativeOnPostedArticle(" + menuId + ", " + imageCount + ", " + videoCount + ")");
    }

    @Implementation protected static void nativeOnPostedComment(int articleId) { call("nativeOnPostedComment(" + articleId + ")"); }
    @Implementation protected static void nativeOnVoted(int articleId) { call("nativeOnVoted(" + articleId + ")"); }
    @Implementation protected static void nativeOnRecordFinished(String path) { call("nativeOnRecordFinished(" + path + ")"); }

    @Implementation
    protected static void nativeOnClickAppSchemeBanner(String appScheme) {
        call("nativeOnClickAppSchemeBanner(" + appScheme + ")");
    }
}
