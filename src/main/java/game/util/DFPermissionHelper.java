/*
 * Requests Android runtime permissions on API 23 and later and reports the outcome to a listener.
 * checkSelfPermission stores the listener and description, then either answers at once, shows an
 * explanation dialog before the system request, or sends the user to the app's settings. The
 * Activity must forward its onRequestPermissionsResult here; that method saves each result in
 * SharedPreferences and calls checkSelfPermission again after any denial. The saved results let a
 * later check tell a first request apart from an earlier refusal. Below API 23 the listener gets
 * true at once and nothing is stored.
 */
package game.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.zentelio.soulgauge_google.R;

/**
 * Keeps one listener per request code, and answers only results for a code that
 * checkSelfPermission registered.
 */
public class DFPermissionHelper {
	/**
	 * Returned by getPermission for a permission with no saved result, and kept apart from GRANTED
	 * (0) and DENIED (-1).
	 */
	private static final int DFPERMISSION_NONE = -2;
	public static final int REQUEST_CODE = 80000;
	private Activity _activity = null;
	/**
	 * Shared by all requests: each checkSelfPermission call overwrites it, and it supplies the
	 * dialog text, the toast text and the text for the retry.
	 */
	private String _description = null;
	/**
	 * Keyed by request code; a listener is removed once it has been told the result.
	 */
	private SparseArray<RequestListener> _sparseListeners = new SparseArray<RequestListener>();
	
	public DFPermissionHelper(Activity activity) {
		_activity = activity;
	}

	@SuppressLint("NewApi") 
	public void checkSelfPermission(final String[] permissions, final int requestCode, String description, RequestListener listener) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			_description = description;
			// append behaves like put when the key is not the largest, so registering the same
			// code again replaces its listener.
			_sparseListeners.append(requestCode, listener);
			boolean permissionAllow = true;
			// Only the first permission that is not granted is handled, because the loop breaks
			// after it; requestPermissions still asks for the whole array.
			for (String permission : permissions) {
				if(_activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
					continue;
				}
				permissionAllow = false;
				// True after an earlier denial without "don't ask again"; both OK and cancelling
				// the dialog go on to the system request.
				if (_activity.shouldShowRequestPermissionRationale(permission)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					builder.setTitle(R.string.app_name);
					builder.setMessage(_description);
					builder.setIcon(R.drawable.icon);
					builder.setCancelable(true);
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							_activity.requestPermissions(permissions, requestCode);
						}
					});
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_activity.requestPermissions(permissions, requestCode);
						}
					});
					builder.show();
				} else if(getPermission(permission) == PackageManager.PERMISSION_DENIED) {
					// Denied before without rationale: send the user to the app settings
					runAppInfo();
					// The Activity is closed once the settings screen is open, and the listener is
					// not called on this path.
					_activity.finish();
				} else {
					// No explanation is needed and no denial is saved, so a first request, or one
					// whose saved result was GRANTED, gets the same dialog before the system
					// request.
					AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					builder.setTitle(R.string.app_name);
					builder.setMessage(_description);
					builder.setIcon(R.drawable.icon);
					builder.setCancelable(true);
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							_activity.requestPermissions(permissions, requestCode);
						}
					});
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_activity.requestPermissions(permissions, requestCode);
						}
					});
					builder.show();
				}
				break;
			}
			// When every permission is already granted, the listener is answered and removed
			// without any system request.
			if(permissionAllow) {
				RequestListener slistener = _sparseListeners.get(requestCode);
				if(slistener != null) {
					slistener.onRequestPermissionsResultFinished(permissionAllow);
					_sparseListeners.delete(requestCode);
				}
			}
		} else {
			// Below M the listener is called directly and is never stored.
			listener.onRequestPermissionsResultFinished(true);
		}
	}

	/**
	 * Shows the description as a toast, then opens this app's system details screen, where
	 * permissions can be switched on by hand.
	 */
	void runAppInfo() {
		Toast.makeText(_activity, _description, Toast.LENGTH_LONG).show();

		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + _activity.getPackageName()));
		// These flags keep the settings screen off this task's back stack and out of the recents
		// list.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		_activity.startActivity(i);
	}

	/**
	 * Each permission has its own preferences file, named by the permission string and holding one
	 * int under that same key; commit writes before returning.
	 */
	void setPermission(String permission, int granted) {
		SharedPreferences.Editor    editor   = _activity.getSharedPreferences(permission, Context.MODE_PRIVATE).edit();
		editor.putInt(permission, granted);
		editor.commit();
	}

	int getPermission(String permission) {
		SharedPreferences prefs    = _activity.getSharedPreferences(permission, Context.MODE_PRIVATE);
		return prefs.getInt(permission, DFPERMISSION_NONE);
	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Empty arrays mean the request was interrupted; that is ignored like a cancellation.
		if(_sparseListeners.indexOfKey(requestCode) >= 0 && grantResults.length > 0) {
			boolean allow = true;
			// Every result is saved, so a later check reads DENIED for a refused permission; for
			// example, results GRANTED then DENIED leave allow true and then false.
			for (int i = 0; i < permissions.length; i++) {
				// Every result must be GRANTED.
				allow &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
				Log.d("aaa", permissions[i] + "  " + allow);
				setPermission(permissions[i], grantResults[i]);
			}
			if(allow == false) {
				// The retry reuses the same listener; with the denial now saved, the next pass
				// shows the dialog again if an explanation is due, or otherwise opens settings and
				// closes the Activity.
				checkSelfPermission(permissions, requestCode, _description, _sparseListeners.get(requestCode));
			} else {
                // On success an info dialog is shown, and the listener is answered without waiting
                // for OK.
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.STORAGE_MSG_INFO);
                builder.setIcon(R.drawable.icon);
                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                RequestListener listener = _sparseListeners.get(requestCode);
				if(listener != null) {
					listener.onRequestPermissionsResultFinished(allow);
                    _sparseListeners.delete(requestCode);
				}
			}
		}
	}

	/**
	 * This class only ever passes true, either once all permissions are granted or at once below
	 * API 23.
	 */
	public interface RequestListener {
		public void onRequestPermissionsResultFinished(boolean allowed);
	}
}
