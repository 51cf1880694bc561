/*
 * Tests the main search screen under Robolectric: each test starts the activity through the shared
 * helpers, drives it by searches, row taps, the context menu or the options menu, then checks
 * views, dialogs, the app object's list and target, and the notification and alarm shadows.
 * Searches, thumbnail loads and updates finish asynchronously, so tests wait with await or idle
 * before asserting. Saved state is read back through reloaded() as well as app(), so both lists
 * are checked.
 */
package org.lordalia.rakutenbookssearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.arnx.jsonic.JSON;

import org.junit.Test;
import org.lordalia.rakuten.BooksBookSearch.BooksBookSearchBean;
import org.lordalia.rakuten.BooksBookSearch.ItemBean;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestCase {

    /**
     * Casts the view found by id to TextView, so an id naming another view type fails with
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first entry of the stored result; a result with no Items throws
     * IndexOutOfBoundsException.
     */
    private static ItemBean firstBook(SearchInfo info) {
        return info.getResult().Items.get(0).Item;
    }

    @Test
    public void startShowsSavedSearchesAndCancelsNotificationsAndAlarm() throws Exception {
        RakutenBooksSearchActivity main = startMain();
        // With nothing saved yet the update-all button starts hidden.
        assertEquals(View.GONE, main.findViewById(R.id.allUpdateButton).getVisibility());
        search(main, "", "黒田");
        assertEquals("黒田", reloaded().getList().get(0).getAuthor());

        // Scheduling the timer and posting a notification first gives the second start an alarm
        // and a notification to remove.
        GetContentService.startServiceTimer(main);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(0, new Notification.Builder(main).setSmallIcon(R.drawable.icon).build());
        RakutenBooksSearchActivity again = startMain();

        ListView list = (ListView) again.findViewById(R.id.authorListView);
        assertEquals(1, list.getCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.allUpdateButton).getVisibility());
        // Zero notifications and no next alarm show that starting the screen cancels both.
        assertEquals(0, shadowOf(nm).size());
        assertNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void newSearchJoinsTheSortedSavedListAndOpensItsBooks() throws Exception {
        RakutenBooksSearchActivity main = startMain();
        search(main, "", "緑川");
        Intent intent = search(main, "", "黒田");

        // The newest shown dialog is the progress dialog of the second search, and it is already
        // dismissed when search() returns.
        Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertEquals("検索中…", shadowOf((ProgressDialog) progress).getMessage());
        assertFalse(progress.isShowing());
        assertEquals(BookListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("黒田", app().getTarget().getAuthor());
        List<SearchInfo> saved = reloaded().getList();
        assertEquals("黒田", saved.get(0).getAuthor());   // 2012年06月 before 2012年04月01日
        assertEquals("緑川", saved.get(1).getAuthor());
    }

    @Test
    public void emptyDialogSearchesNothingAndApiErrorOrEmptyResultShowsError() throws Exception {
        RakutenBooksSearchActivity main = startMain();
        // Empty title and author start no search, so no progress dialog appears.
        enterSearch(main, "", "");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // A title with no match brings an error titled ERROR, saves nothing and opens no book
        // list.
        enterSearch(main, "存在しない本", "");
        assertTrue(await(() -> "ERROR".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("該当する書籍が見つかりませんでした",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(app().getList().isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Calling onRequestComplete directly gives the empty-result case a message of its own,
        // distinct from the no-match message.
        main.onRequestComplete(JSON.decode("{\"Items\":[]}", BooksBookSearchBean.class));   // no error, no book
        idle();
        assertEquals("取得できませんでした", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(app().getList().isEmpty());
    }

    @Test
    public void rowShowsTitleAuthorFirstReleaseDateAndThumbnail() throws Exception {
        RakutenBooksSearchActivity main = startMain();
        search(main, "灯台守", "青木");
        idle();
        View row = ((ListView) main.findViewById(R.id.authorListView)).getChildAt(0);

        // The first row joins title and author with " / " and shows the first book's release date;
        // a fresh search is not marked new.
        assertEquals("灯台守 / 青木", text(row, R.id.authorTextView));
        assertEquals("2012年05月10日", text(row, R.id.releaseDateTextView));
        assertEquals(View.GONE, row.findViewById(R.id.newImageView).getVisibility());
        ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnailImageView);
        // The thumbnail loads asynchronously, so the test waits until it becomes visible.
        assertTrue(await(() -> thumbnail.getVisibility() == View.VISIBLE));
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void tappingRowClearsNewMarkAndOpensItsBooks() throws Exception {
        RakutenBooksSearchActivity main = startMain();
        search(main, "", "白石");
        // The new mark is set by hand on the in-memory entry so the tap has something to clear.
        app().getList().get(0).setUpdated(true);
        ListView list = (ListView) main.findViewById(R.id.authorListView);

        list.performItemClick(list.getChildAt(0), 0, 0);

        assertFalse(reloaded().getList().get(0).isUpdated());
        assertEquals(BookListActivity.class.getName(),
            shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("白石", app().getTarget().getAuthor());
    }

    @Test
    public void deleteRemovesEntrySavesAndHidesUpdateAll() throws Exception {
        RakutenBooksSearchActivity main = startMain();
        search(main, "", "白石");

        // Deleting the only entry empties the saved list, which hides the update-all button again.
        contextMenu((ListView) main.findViewById(R.id.authorListView), 0, R.string.main_delete);

        assertTrue(reloaded().getList().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.allUpdateButton).getVisibility());
    }

    @Test
    public void updateOneKeepsReadMarksAndMarksChangedReleaseNew() throws Exception {
        RakutenBooksSearchActivity main = startMain();
        search(main, "", "青木");
        SearchInfo info = app().getList().get(0);
        // Marking the second book read and backdating the first book makes the refreshed search
        // differ, while the read mark must survive it.
        String isbn = info.getResult().Items.get(1).Item.isbn;
        info.getResult().Items.get(1).Item.checkRead = true;
        firstBook(info).salesDate = "2000年";
        ListView list = (ListView) main.findViewById(R.id.authorListView);

        contextMenu(list, 0, R.string.main_update);
        // The update ends by flagging the entry as updated, which is what the test waits for.
        assertTrue(await(() -> app().getList().get(0).isUpdated()));

        SearchInfo saved = reloaded().getList().get(0);
        // The fetched date replaces "2000年", the book at index 1 keeps its isbn and read mark, and
        // the row shows an animated new image.
        assertEquals("2012年05月10日", firstBook(saved).salesDate);
        assertEquals(isbn, saved.getResult().Items.get(1).Item.isbn);
        assertTrue(saved.getResult().Items.get(1).Item.checkRead);
        assertTrue(saved.isUpdated());
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.newImageView).getVisibility());
        assertNotNull(list.getChildAt(0).findViewById(R.id.newImageView).getAnimation());
    }

    @Test
    public void updateAllSearchesEveryEntryThenSetsNextStartSortsAndSaves() throws Exception {
        RakutenBooksSearchActivity main = startMain();
        search(main, "", "黒田");
        search(main, "", "白石");
        for (SearchInfo info : app().getList()) {
            // Backdating every entry makes each one count as changed when update-all runs.
            firstBook(info).salesDate = "2000年";
        }
        firstBook(app().getList().get(1)).salesDate = "2001年";   // 白石 moves before 黒田

        long before = System.currentTimeMillis();
        main.findViewById(R.id.allUpdateButton).performClick();
        // A non-zero next start time marks the end of update-all.
        assertTrue(await(() -> app().getNextStartTime() != 0));

        List<SearchInfo> saved = reloaded().getList();
        // After the refresh, sorting puts 黒田 (2012年06月) ahead of 白石 (2012年02月15日).
        assertEquals("黒田", saved.get(0).getAuthor());
        assertEquals("2012年06月", firstBook(saved.get(0)).salesDate);
        assertEquals("2012年02月15日", firstBook(saved.get(1)).salesDate);
        // The next start lies at least one day (86400000 ms) after the click.
        assertTrue(app().getNextStartTime() >= before + 86400000L);
    }

    @Test
    public void optionsMenuOpensSettingsAndDebugLogAndEndStartsAlarm() throws Exception {
        // The controller is built here instead of through startMain so the test can pause, stop
        // and destroy the activity later.
        ActivityController<RakutenBooksSearchActivity> controller =
            Robolectric.buildActivity(RakutenBooksSearchActivity.class).setup();
        RakutenBooksSearchActivity main = controller.get();
        search(main, "", "緑川");
        app().getList().get(0).setUpdated(true);
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.optionmenu_debug).isVisible());
        app().setDebugMode(true);
        // The debug item stays hidden until debug mode is on, and a fresh menu must be inflated to
        // see it.
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.optionmenu_debug).isVisible());

        shadowOf(main).clickMenuItem(R.id.optionmenu_setting);
        assertEquals(RakutenBooksSearchPrefActivity.class.getName(),
            shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.optionmenu_debug);
        assertEquals(DebugLogActivity.class.getName(),
            shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.optionmenu_end);
        assertTrue(main.isFinishing());
        // Once the activity is destroyed, the new mark has been cleared and a repeating alarm
        // every 86400000 ms targets GetContentService.
        controller.pause().stop().destroy();

        assertFalse(reloaded().getList().get(0).isUpdated());
        ShadowAlarmManager.ScheduledAlarm alarm =
            shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(86400000L, alarm.getIntervalMs());
        assertEquals(GetContentService.class.getName(),
            shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
