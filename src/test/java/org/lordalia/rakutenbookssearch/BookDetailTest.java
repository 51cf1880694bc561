/*
 * Tests the detail screen reached as a user reaches it. openDetail runs a search from the main
 * screen, builds the book list from the intent that search started, taps a row, and builds
 * BookDetailActivity from the intent the tap started. The tests cover the text fields, the link on
 * the title, the large image loading asynchronously, and the calendar intent built from a full
 * release date. They also cover the hidden debug-mode toggle, worked by repeated Menu presses.
 */
package org.lordalia.rakutenbookssearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BookDetailTest extends AppTestCase {

    /** Opens the details of a book the way the book list does. */
    private static BookDetailActivity openDetail(String author, int position) throws Exception {
        // The empty title means the search is by author alone.
        Intent books = search(startMain(), "", author);
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class, books).setup().get();
        // Idling lays out the list rows before getChildAt reads them.
        idle();
        ListView view = (ListView) list.findViewById(R.id.bookListView);
        view.performItemClick(view.getChildAt(position), position, position);
        // getNextStartedActivity removes the intent it returns, so each call of openDetail reads
        // its own tap.
        Intent detail = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
    }

    private static String text(BookDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pressMenu(BookDetailActivity activity, int times) {
        for (int i = 0; i < times; i++) {
            // Only down events are sent, and each call counts as one press.
            activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        }
    }

    @Test
    public void showsTitleLinkAuthorInfoCaptionAndLargeImage() throws Exception {
        BookDetailActivity activity = openDetail("青木", 0);

        assertEquals("灯台守の冬", text(activity, R.id.textView1));
        // Spans are looked up over the first five characters, the length of the title, and the
        // link is expected to end with the book's ISBN path.
        URLSpan[] links = ((Spanned) ((TextView) activity.findViewById(R.id.textView1)).getText())
            .getSpans(0, 5, URLSpan.class);
        assertTrue(links[0].getURL().endsWith("/books/9784000000011"));
        assertEquals("青木 遥", text(activity, R.id.textView2));
        assertEquals("単行本 1680円 発売日:2012年05月10日", text(activity, R.id.textView3));
        assertEquals("北の岬で灯台を守る男と、冬ごとに訪れる旅人の物語。", text(activity, R.id.textView4));
        ImageView image = (ImageView) activity.findViewById(R.id.imageView1);
        // The large image loads on a real thread, so the looper is idled until the view turns
        // visible.
        assertTrue(await(() -> image.getVisibility() == View.VISIBLE));
    }

    @Test
    public void calendarButtonStartsEventEditorForFullReleaseDate() throws Exception {
        BookDetailActivity activity = openDetail("青木", 0);

        activity.findViewById(R.id.registScheduleButton).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals("灯台守の冬 / 青木 遥", intent.getStringExtra("title"));
        assertTrue(intent.getStringExtra("description").startsWith("青木 遥\n『灯台守の冬』発売日\nhttp://"));
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(intent.getLongExtra("beginTime", 0));
        assertEquals(2012, begin.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, begin.get(Calendar.MONTH));
        assertEquals(11, begin.get(Calendar.DAY_OF_MONTH));
        // The event is all-day, with end equal to begin.
        assertEquals(intent.getLongExtra("beginTime", 0), intent.getLongExtra("endTime", 1));
        assertTrue(intent.getBooleanExtra("allDay", false));
    }

    @Test
    public void partialOrWordedReleaseDateHidesCalendarButton() throws Exception {
        // These rows carry release dates without a full year, month and day, so the button is GONE
        // rather than merely invisible.
        assertEquals(View.GONE, openDetail("青木", 1).findViewById(R.id.registScheduleButton).getVisibility());
        assertEquals(View.GONE, openDetail("青木", 2).findViewById(R.id.registScheduleButton).getVisibility());
        assertEquals(View.GONE, openDetail("赤井", 0).findViewById(R.id.registScheduleButton).getVisibility());
    }

    @Test
    public void elevenMenuPressesWithinFiveSecondsToggleDebugMode() throws Exception {
        BookDetailActivity activity = openDetail("白石", 0);

        // Eleven presses turn debug mode on and show a toast naming the new value; another eleven
        // turn it back off.
        pressMenu(activity, 11);

        assertTrue(app().isDebugMode());
        assertEquals("Changed to DebugMode:true", ShadowToast.getTextOfLatestToast());
        pressMenu(activity, 11);
        assertFalse(app().isDebugMode());
    }

    @Test
    public void tenPressesOrPressesSpreadOverFiveSecondsDoNotToggle() throws Exception {
        BookDetailActivity activity = openDetail("白石", 0);
        pressMenu(activity, 10);
        assertFalse(app().isDebugMode());

        // Presses 1 to 10 do nothing, and the 11th switches debug mode on and restarts the count.
        // One more press followed by the 5.1 s real sleep leaves that press outside the window, so
        // the next ten make only ten and debug mode stays on.
        pressMenu(activity, 1);   // the 11th press toggles and closes that window
        pressMenu(activity, 1);
        Thread.sleep(5100);
        pressMenu(activity, 10);
        assertTrue(app().isDebugMode());
    }
}
