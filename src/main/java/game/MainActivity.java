/*
 * Registers the activity with DFNaverCafe at creation, both as its activity and as the source of
 * screenshots, then asks for write access to external storage through a DFPermissionHelper whose
 * listener only logs the outcome under tag. The system's answers to permission requests are handed
 * to that same helper, so they depend on onCreate having set _permissionHelper first. A screenshot
 * is the decor view drawn into a new bitmap of the view's current size and passed straight to the
 * caller's listener.
 */
package game;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zentelio.naver.cafesdk.DFNaverCafe;
import com.zentelio.soulgauge_google.R;

import game.util.DFPermissionHelper;

/**
 * The launcher: hands itself to DFNaverCafe, serves the cafe widget's screenshots and asks for
 * storage access through DFPermissionHelper under DFPermissionHelper.REQUEST_CODE.
 */
public class MainActivity extends Activity implements DFNaverCafe.DFIScreenshotOpenGL {
    static String tag = "MainActivity";
    private DFPermissionHelper _permissionHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DFNaverCafe.onCreate(this);
        DFNaverCafe.setScreenshotHandler(this);
        _permissionHelper = new DFPermissionHelper(this);
        // The listener receives only a yes or no, and logging it is all that follows from the
        // answer. Nothing in this class waits for it or reacts to a refusal.
        _permissionHelper.checkSelfPermission(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, DFPermissionHelper.REQUEST_CODE,
                getString(R.string.STORAGE_MSG_INFO), new DFPermissionHelper.RequestListener() {
                    @Override
                    public void onRequestPermissionsResultFinished(boolean allowed) {
                        Log.d(tag, "Storage permission allowed: " + allowed);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every request code is forwarded unfiltered, and the helper decides which results belong
        // to it.
        _permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void requestScreenshot(DFNaverCafe.DFIScreenshotListener listener) {
        View view = getWindow().getDecorView();
        // The size is read at call time, so it follows the decor view's current layout. If the
        // view has not been measured yet, its width or height is zero, and Bitmap.createBitmap
        // throws IllegalArgumentException.
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screenshot));
        // The listener is called synchronously on the calling thread, with a bitmap that no other
        // code keeps.
        listener.onScreenshot(screenshot);
    }
}
