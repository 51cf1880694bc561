/*
 * Tests the preference screen and the debug log screen. Changing the preference widgets changes
 * what the app object reports for the check interval and display type. Unchecking auto check
 * disables the interval list and makes the interval zero. Running update-all in debug mode fills
 * the log screen with the next start time and the written lines, and the log menu clears them.
 */
package org.lordalia.rakutenbookssearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsAndLogTest extends AppTestCase {

    @Test
    @SuppressWarnings("deprecation")
    public void settingsScreenChangesAutoCheckIntervalAndDisplayType() {
        RakutenBooksSearchPrefActivity settings =
            Robolectric.buildActivity(RakutenBooksSearchPrefActivity.class).setup().get();
        CheckBoxPreference autocheck =
            (CheckBoxPreference) settings.findPreference(app().getString(R.string.key_autocheck));
        ListPreference interval =
            (ListPreference) settings.findPreference(app().getString(R.string.key_autocheck_interval));
        ListPreference display =
            (ListPreference) settings.findPreference(app().getString(R.string.key_display_list_type));
        // Defaults are one day (86400000 ms) and the display type "all".
        assertEquals(86400000L, app().getAutocheckInterval(settings));
        assertEquals("all", app().getDisplayItem());

        // Interval values are millisecond strings, so "3600000" reads back as one hour.
        interval.setValue("3600000");
        display.setValue("not_check");
        assertEquals(3600000L, app().getAutocheckInterval(settings));
        assertEquals("not_check", app().getDisplayItem());

        // Unchecking auto check makes the interval 0 even though the list still holds 3600000.
        autocheck.setChecked(false);
        assertFalse(interval.isEnabled());
        assertEquals(0L, app().getAutocheckInterval(settings));
    }

    @Test
    public void debugLogShowsNextStartAndWhatTheAppWroteAndItsMenuClearsIt() throws Exception {
        // Debug mode is switched on first, ahead of the activity and the update-all run whose log
        // lines are checked below.
        app().setDebugMode(true);
        RakutenBooksSearchActivity main = startMain();
        search(main, "", "緑川");
        main.findViewById(R.id.allUpdateButton).performClick();
        assertTrue(await(() -> app().getNextStartTime() != 0));

        DebugLogActivity log = Robolectric.buildActivity(DebugLogActivity.class).setup().get();
        TextView next = (TextView) log.findViewById(R.id.nextText);
        TextView text = (TextView) log.findViewById(R.id.logText);
        // The "20" prefix checks that a formatted year follows the label.
        assertTrue(next.getText().toString().startsWith("Next start time is 20"));
        assertTrue(text.getText().toString().contains("RakutenBooksSearchActivity: Next time is 20"));
        assertTrue(text.getText().toString().contains("GetContentService: stopServiceTimer(Activity)"));

        shadowOf(log).clickMenuItem(R.id.optionmenu_clearLog);
        assertEquals("", text.getText().toString());
    }
}
