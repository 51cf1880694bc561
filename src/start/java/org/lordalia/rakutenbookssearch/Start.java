/*
 * Runs as a Robolectric test that resolves the package's launch intent to its activity class,
 * builds that activity through setup and drains the main looper. It then prints the title, each
 * saved-search row with its release date and NEW marker, and the labels of whichever of the New
 * and update-all buttons are visible. It asserts nothing, and all output goes to standard out.
 */
package org.lordalia.rakutenbookssearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: Robolectric plays the host. It launches the launcher activity that the
 * manifest names and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest through the package manager, so this follows whichever
        // activity is declared as the launcher. asSubclass fails at once if that class is not an
        // Activity.
        Class<? extends Activity> launcher =
            Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Drains work posted during setup so the views below show their final state.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        ListView list = (ListView) activity.findViewById(R.id.authorListView);
        System.out.println("saved searches: " + list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built straight from the adapter with a null convertView, so every entry
            // prints, not only the rows laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + text(row, R.id.authorTextView) + "  " + text(row, R.id.releaseDateTextView)
                + (row.findViewById(R.id.newImageView).getVisibility() == View.VISIBLE ? "  NEW" : ""));
        }
        // A button that is GONE or INVISIBLE prints nothing.
        for (int id : new int[] {R.id.newButton, R.id.allUpdateButton}) {
            Button button = (Button) activity.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                System.out.println("[" + button.getText() + "]");
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
