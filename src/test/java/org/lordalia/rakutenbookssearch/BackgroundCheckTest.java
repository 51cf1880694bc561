/*
 * Drives the background check end to end. saveAndClose saves searches through the main screen and
 * exits with End, leaving an alarm scheduled; fireAlarm fires that alarm and runs the
 * GetContentService its intent starts until the service stops itself. Each test edits the stored
 * entries, saves, fires the check, then reloads a second application from the data file. It then
 * checks the new flags, the surviving read marks, the notification and the debug log lines.
 */
package org.lordalia.rakutenbookssearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

public class BackgroundCheckTest extends AppTestCase {

    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Saves searches for these authors from the main screen, then closes it with End. */
    private static void saveAndClose(String... authors) throws Exception {
        ActivityController<RakutenBooksSearchActivity> controller =
            Robolectric.buildActivity(RakutenBooksSearchActivity.class).setup();
        RakutenBooksSearchActivity main = controller.get();
        for (String author : authors) {
            search(main, "", author);
        }
        // Choosing End and then tearing the activity down is what leaves the next alarm scheduled;
        // with auto-check off, the last test expects no alarm at all.
        shadowOf(main).clickMenuItem(R.id.optionmenu_end);
        controller.pause().stop().destroy();
    }

    /** Fires the scheduled alarm and runs the service that its intent starts, until it stops. */
    private static GetContentService fireAlarm() throws Exception {
        // This peeks at the earliest scheduled alarm without removing it, and the test fails if
        // none was scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        shadowOf(alarms()).fireAlarm(alarm);
        Intent intent = shadowOf(app()).getNextStartedService();
        // Runs create and then a single start command with startId 1, just as the system would for
        // the started intent.
        GetContentService service =
            Robolectric.buildService(GetContentService.class, intent).create().startCommand(0, 1).get();
        // The service does its work off the main thread, so the looper is idled until stopSelf is
        // called, giving up after about 10 s (500 rounds of 20 ms).
        assertTrue(await(() -> shadowOf(service).isStoppedBySelf()));
        return service;
    }

    @Test
    public void alarmRunsTheCheckWhichMarksChangedEntryNewKeepsReadMarksAndNotifies() throws Exception {
        app().setDebugMode(true);
        saveAndClose("黒田", "白石");
        List<SearchInfo> list = app().getList();
        // Dating the first entry older than what the search returns makes the check find a change
        // for that entry alone.
        list.get(0).getResult().Items.get(0).Item.salesDate = "2000年";   // 黒田's stored release is older
        list.get(0).getResult().Items.get(1).Item.checkRead = true;
        // Read marks on both entries must survive the check replacing their results.
        list.get(1).getResult().Items.get(2).Item.checkRead = true;
        app().saveDataFile();

        fireAlarm();

        // reloaded reads the file, so these assertions see what the service saved rather than the
        // list in memory.
        List<SearchInfo> saved = reloaded().getList();
        assertEquals("黒田", saved.get(0).getAuthor());
        assertTrue(saved.get(0).isUpdated());
        assertEquals("2012年06月", saved.get(0).getResult().Items.get(0).Item.salesDate);
        assertTrue(saved.get(0).getResult().Items.get(1).Item.checkRead);
        assertFalse(saved.get(1).isUpdated());
        assertTrue(saved.get(1).getResult().Items.get(2).Item.checkRead);
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("新着情報があります", shadowOf(notification).getContentText());
        assertEquals(RakutenBooksSearchActivity.class.getName(),
            shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The debug log records the changed entry as author, old date and new date.
        assertTrue(app().readLog().contains("黒田/ 2000年 -> 2012年06月"));
    }

    @Test
    public void failedSearchKeepsItsEntryAndUnchangedEntryKeepsNewMarkWhenAnotherChanges() throws Exception {
        saveAndClose("黒田", "白石", "緑川");
        List<SearchInfo> list = app().getList();
        list.get(0).getResult().Items.get(0).Item.salesDate = "2000年";
        // An entry already marked NEW keeps that mark even when the check finds no change for it.
        list.get(1).setUpdated(true);             // 緑川 is still NEW
        // Changing the author makes this entry's search come back empty.
        list.get(2).setAuthor("白石 美和 著");      // its search now finds nothing
        app().saveDataFile();

        fireAlarm();

        List<SearchInfo> saved = reloaded().getList();
        assertTrue(saved.get(0).isUpdated());
        assertTrue(saved.get(1).isUpdated());
        assertEquals("白石 美和 著", saved.get(2).getAuthor());
        // The entry whose search found nothing keeps both its edited author and its previous
        // result.
        assertEquals("2012年02月15日", saved.get(2).getResult().Items.get(0).Item.salesDate);
    }

    @Test
    public void unchangedReleasesOnlyLogAndAutoCheckOffSchedulesNothing() throws Exception {
        app().setDebugMode(true);
        saveAndClose("緑川");

        fireAlarm();

        // With no changed release the service posts no notification and sets no NEW flag, and it
        // logs only the no-change line.
        assertEquals(0, shadowOf(notifications()).size());
        assertFalse(reloaded().getList().get(0).isUpdated());
        assertTrue(app().readLog().contains("更新なし"));

        // Switching auto-check off and closing again without any search must leave no alarm
        // scheduled.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
            .putBoolean(app().getString(R.string.key_autocheck), false).commit();
        saveAndClose();
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }
}
