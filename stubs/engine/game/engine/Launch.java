/*
 * The start, with Robolectric as the Android host: builds the launcher activity as Android would
 * and prints what the screen then shows, the dialog's title and message. Run it with
 * mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
package game.engine;

import game.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println(dialog.getTitle());
        System.out.println(dialog.getMessage());
    }
}
