/*
 * Robolectric checks of MainActivity along two paths. The storage permission flow is driven by
 * clicking the helper's dialogs and calling onRequestPermissionsResult by hand, then read back
 * from dialogs, toasts, started intents, shared preferences and the log. The cafe flow is driven
 * through DFNaverCafe's static calls and by firing the listeners it left in Glink's public fields,
 * then read back from Glink's recorded screen and ShadowDFNaverCafe.s_calls. Each check calls
 * start() first, because DFNaverCafe only learns the activity and screenshot handler in onCreate.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.naver.glink.android.sdk.Glink;
import com.zentelio.naver.cafesdk.DFNaverCafe;
import com.zentelio.soulgauge_google.R;

import game.engine.ShadowDFNaverCafe;
import game.util.DFPermissionHelper;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    MainActivity _activity;

    /**
     * These fields are static and outlive a single check. Resetting s_screen lets a later
     * assertNull show that no screen was asked for. Resetting s_onRecordFinish lets a later check
     * see that no finish listener was registered.
     */
    @Before
    public void clear() {
        ShadowDFNaverCafe.s_calls.clear();
        Glink.s_screen = null;
        Glink.s_onRecordFinish = null;
    }

    void start() {
        // setup() carries the activity through creation to a visible, resumed state, so the
        // helper's dialog from onCreate is already showing when this returns.
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Passing 0 means "cancel the dialog" instead of pressing a button. Idling the main looper
        // runs any work the dialog handlers posted before the caller asserts.
        if (button == 0) dialog.cancel(); else dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    void assertRequested() {
        ShadowActivity.PermissionsRequest request = shadowOf(_activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { STORAGE }, request.requestedPermissions);
        // MainActivity passes DFPermissionHelper.REQUEST_CODE, and these checks expect it to be
        // 80000.
        assertEquals(80000, request.requestCode);
    }

    void answer(int result) {
        // This plays the system's reply. The assertion then requires the helper to have stored the
        // raw result in preferences named after the permission, under the permission as key. The
        // default of -2 differs from both GRANTED (0) and DENIED (-1), so a missing entry fails
        // either way.
        _activity.onRequestPermissionsResult(80000, new String[] { STORAGE }, new int[] { result });
        assertEquals(result, _activity.getSharedPreferences(STORAGE, 0).getInt(STORAGE, -2));
    }

    void assertListenerCalledOnceWithTrue() {
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("MainActivity");
        // Exactly one entry proves the listener fired once, not once per dialog or result.
        assertEquals(1, calls.size());
        assertEquals("Storage permission allowed: true", calls.get(0).msg);
    }

    /** Asks through a helper of its own under request code 1; the array holds what its listener was told. */
    Boolean[] askWithCode1(DFPermissionHelper helper) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals. null means the listener has not been called yet.
        final Boolean[] told = { null };
        helper.checkSelfPermission(new String[] { STORAGE }, 1, "", new DFPermissionHelper.RequestListener() {
            @Override
            public void onRequestPermissionsResultFinished(boolean allowed) {
                told[0] = allowed;
            }
        });
        return told;
    }

    @Test
    public void firstLaunchShowsDialogAndRequestsOnOkOrCancel() {
        start();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(_activity.getString(R.string.app_name), dialog.getTitle().toString());
        assertEquals(_activity.getString(R.string.STORAGE_MSG_INFO), dialog.getMessage().toString());
        assertEquals(R.drawable.icon, dialog.getIconId());
        // Nothing is requested from the system until the user acts on the explanatory dialog.
        assertNull(shadowOf(_activity).getLastRequestedPermission());
        click(AlertDialog.BUTTON_POSITIVE);
        assertRequested();

        // A second activity shows that cancelling the dialog leads to the same request as OK.
        start();
        click(0);
        assertRequested();
    }

    @Test
    public void grantIsStoredShowsInfoAndCallsListenerOnce() {
        start();
        AlertDialog asked = click(AlertDialog.BUTTON_POSITIVE);
        answer(PackageManager.PERMISSION_GRANTED);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // After a grant the helper shows a further dialog with the same message, not the first one
        // left open.
        assertNotSame(asked, info);
        assertEquals(_activity.getString(R.string.STORAGE_MSG_INFO), shadowOf(info).getMessage().toString());
        assertListenerCalledOnceWithTrue();

        DFPermissionHelper helper = new DFPermissionHelper(_activity);
        Boolean[] told = askWithCode1(helper);
        // A separate helper under its own code 1 resolves on its own forwarded result, independent
        // of MainActivity's code.
        helper.onRequestPermissionsResult(1, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(Boolean.TRUE, told[0]);
    }

    @Test
    public void denialAsksAgainOrSendsToSettings() {
        start();
        AlertDialog asked = click(AlertDialog.BUTTON_POSITIVE);
        // With a rationale expected, a denial re-asks through a new dialog and keeps the activity
        // alive.
        shadowOf(_activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answer(PackageManager.PERMISSION_DENIED);
        assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(_activity.isFinishing());

        // Without a rationale, a denial ends in a toast, the app's settings page and finish(). The
        // listener is never told, so nothing is logged.
        shadowOf(_activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(_activity.getString(R.string.STORAGE_MSG_INFO), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zentelio.soulgauge_google", settings.getDataString());
        assertTrue(_activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("MainActivity").isEmpty());
    }

    @Test
    public void alreadyGrantedCallsListenerAtOnce() {
        // The grant must precede start(), because the permission is checked inside onCreate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(_activity).getLastRequestedPermission());
        assertListenerCalledOnceWithTrue();
        // The value is already TRUE when askWithCode1 returns, so with the permission held, the
        // listener runs inside checkSelfPermission itself.
        assertEquals(Boolean.TRUE, askWithCode1(new DFPermissionHelper(_activity))[0]);
    }

    @Test
    public void cafeEventsReachTheEngine() {
        start();
        // init forwards its values to Glink and starts the widget. It also wires Glink's listeners
        // to the native calls, which are then fired in order and must arrive in that order.
        DFNaverCafe.init("client", "secret", 123);
        assertEquals(Arrays.asList("client", "secret", 123), Arrays.asList(Glink.s_clientId, Glink.s_clientSecret, Glink.s_cafeId));
        assertTrue(Glink.s_widgetStarted);
        Glink.s_onSdkStarted.onSdkStarted();
        Glink.s_onSdkStopped.onSdkStopped();
        Glink.s_onClickAppSchemeBanner.onClickAppSchemeBanner("game://event");
        Glink.s_onJoined.onJoined();
        Glink.s_onPostedArticle.onPostedArticle(4, 2, 1);
        Glink.s_onPostedComment.onPostedComment(77);
        Glink.s_onVoted.onVoted(78);
        assertEquals(Arrays.asList("nativeOnSdkStarted()", "nativeOnSdkStopped()",
                "nativeOnClickAppSchemeBanner(game://event)", "nativeOnJoined()", "nativeOnPostedArticle(4, 2, 1)",
                "nativeOnPostedComment(77)", "nativeOnVoted(78)"), ShadowDFNaverCafe.s_calls);
    }

    @Test
    public void screenshotIsSavedAndAttachedToANewPost() throws Exception {
        start();
        DFNaverCafe.init("client", "secret", 123);
        // A widget screenshot click makes DFNaverCafe ask MainActivity for a bitmap, save it and
        // open an image post.
        Glink.s_onWidgetScreenshotClick.onScreenshotClick();
        assertEquals("imageWrite", Glink.s_screen);
        // Menu -1 with an empty subject and text. Index 3 is the file URI, checked separately
        // because its name isn't fixed here: it must sit in getFilesDir and decode to the decor
        // view's size.
        assertEquals(Arrays.asList(-1, "", ""), Glink.s_screenArgs.subList(0, 3));
        File file = new File(new URI((String) Glink.s_screenArgs.get(3)));
        assertEquals(_activity.getFilesDir(), file.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(file.getPath());
        View screen = _activity.getWindow().getDecorView();
        assertEquals(Arrays.asList(screen.getWidth(), screen.getHeight()), Arrays.asList(png.getWidth(), png.getHeight()));
        assertEquals(Arrays.asList("nativeOnScreenshotClick()"), ShadowDFNaverCafe.s_calls);

        Glink.s_screen = null;
        // With no handler, a click opens no screen and makes no further native call, so s_calls
        // stays at one.
        DFNaverCafe.setScreenshotHandler(null);
        Glink.s_onWidgetScreenshotClick.onScreenshotClick();
        assertNull(Glink.s_screen);
        assertEquals(1, ShadowDFNaverCafe.s_calls.size());
    }

    @Test
    public void finishedRecordingIsAttachedOnlyWhenRecordingIsOn() {
        start();
        // Turning recording off registers no finish listener. Turning it on registers one that
        // opens a video post with the same -1, "" and "" defaults as a screenshot and also reports
        // the URI natively.
        DFNaverCafe.setUseVideoRecord(false);
        assertFalse(Glink.s_useVideoRecord);
        assertNull(Glink.s_onRecordFinish);

        DFNaverCafe.setUseVideoRecord(true);
        assertTrue(Glink.s_useVideoRecord);
        Glink.s_onRecordFinish.onRecordFinished("file:/rec.mp4");
        assertScreen("videoWrite", -1, "", "", "file:/rec.mp4");
        assertEquals(Arrays.asList("nativeOnRecordFinished(file:/rec.mp4)"), ShadowDFNaverCafe.s_calls);
    }

    @Test
    public void screensAndValuesReachGlink() {
        start();
        DFNaverCafe.startHome();
        assertScreen("home");
        DFNaverCafe.startNotice();
        assertScreen("notice");
        DFNaverCafe.startEvent();
        assertScreen("event");
        DFNaverCafe.startMenu();
        assertScreen("menu");
        DFNaverCafe.startProfile();
        assertScreen("profile");
        DFNaverCafe.startWrite(5, "subject", "text");
        assertScreen("write", 5, "subject", "text");
        DFNaverCafe.startArticle(9);
        assertScreen("article", 9);
        DFNaverCafe.syncGameUserId("user1");
        assertEquals("user1", Glink.s_gameUserId);
        DFNaverCafe.initGlobal("key", 321, "ko");
        assertEquals(Arrays.asList("key", 321, "ko"), Arrays.asList(Glink.s_neoIdConsumerKey, Glink.s_globalCafeId, Glink.s_defaultChannel));
    }

    void assertScreen(String name, Object... args) {
        assertEquals(name, Glink.s_screen);
        // The varargs are compared as a list, so a screen opened with more or fewer arguments than
        // expected fails. With no arguments, an empty list is required.
        assertEquals(Arrays.asList(args), Glink.s_screenArgs);
    }
}
