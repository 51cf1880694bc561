/*
 * Tests the book list screen opened from a fresh search. It reads the shared target through
 * app().getTarget() and checks persistence by reloading the application from its data file. The
 * tests cover row contents and thumbnail loading, the display-filter preference and the prompt
 * when it hides every book, and read marks from the context menu. They also cover switching
 * filters from both menus, bulk marking and clearing, and a tap on a filtered row passing the
 * book's index in the full result.
 */
package org.lordalia.rakutenbookssearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.lordalia.rakuten.BooksBookSearch.ItemsBean;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BookListTest extends AppTestCase {

    private static BookListActivity openBooks(String author) throws Exception {
        Intent intent = search(startMain(), "", author);
        return Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
    }

    private static List<ItemsBean> books() {
        // These are the same objects the list shows, so setting checkRead here changes what the
        // next filter pass sees without going through the screen.
        return app().getTarget().getResult().Items;
    }

    private static ListView list(BookListActivity activity) {
        return (ListView) activity.findViewById(R.id.bookListView);
    }

    @Test
    public void showsTheSearchsBooksWithPriceDateReadMarkAndThumbnail() throws Exception {
        BookListActivity activity = openBooks("黒田");
        // Idling lays out the child rows before getChildAt reads them.
        idle();
        View row = list(activity).getChildAt(0);

        assertEquals("黒田", activity.getTitle());
        assertEquals(4, list(activity).getCount());
        assertEquals("星屑の航路 3", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("コミック 460円 発売日:2012年06月",
            ((TextView) row.findViewById(R.id.subInfoTextView)).getText().toString());
        // The mark on an unread book is INVISIBLE rather than GONE, so the row keeps its space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.checkImage).getVisibility());
        ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnailImageView);
        assertTrue(await(() -> thumbnail.getVisibility() == View.VISIBLE));
    }

    @Test
    public void filterThatLeavesNothingAsksToShowAllOrClose() throws Exception {
        // Storing only_check directly shows read books alone; a fresh search has no read books, so
        // the list starts empty and the prompt appears.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
            .putString(app().getString(R.string.key_display_list_type), "only_check").commit();
        BookListActivity activity = openBooks("白石");
        assertEquals(0, list(activity).getCount());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.dialog_msg_no_item), shadowOf(dialog).getMessage());
        // The positive button shows all three books.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, list(activity).getCount());

        // A list built with no intent also shows the prompt, and its negative button closes the
        // screen.
        activity = Robolectric.buildActivity(BookListActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void markReadAndClearReadToggleAndSave() throws Exception {
        ListView list = list(openBooks("緑川"));
        // The menu offers only the action that fits the row's current state: mark read while
        // unread, clear while read.
        List<String> shown = longPress(list, 1);
        assertTrue(shown.contains(app().getString(R.string.list_check)));
        assertFalse(shown.contains(app().getString(R.string.list_clear_check)));

        contextMenu(list, 1, R.string.list_check);
        // The reload proves the mark was saved at once, not only set in memory.
        assertTrue(reloaded().getList().get(0).getResult().Items.get(1).Item.checkRead);
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checkImage).getVisibility());

        assertFalse(longPress(list, 1).contains(app().getString(R.string.list_check)));
        contextMenu(list, 1, R.string.list_clear_check);
        assertFalse(reloaded().getList().get(0).getResult().Items.get(1).Item.checkRead);
    }

    @Test
    public void displayFilterFromContextMenuAndOptionsMenu() throws Exception {
        BookListActivity activity = openBooks("緑川");
        // With one of the three books read, only-read shows 1 row, unread-only shows 2 and all
        // shows 3.
        books().get(0).Item.checkRead = true;

        contextMenu(list(activity), 0, R.string.pref_display_only_check);
        assertEquals(1, list(activity).getCount());
        shadowOf(activity).clickMenuItem(R.id.context_disp_not_check);
        assertEquals(2, list(activity).getCount());
        shadowOf(activity).clickMenuItem(R.id.context_disp_all);
        assertEquals(3, list(activity).getCount());
    }

    @Test
    public void checkAllAndClearAllChangeEveryBookAndKeepTheFilter() throws Exception {
        BookListActivity activity = openBooks("黒田");
        books().get(0).Item.checkRead = true;
        // The only-read filter stays on through the bulk actions, so marking all shows all 4 books
        // and clearing all leaves 0.
        shadowOf(activity).clickMenuItem(R.id.context_disp_only_check);

        shadowOf(activity).clickMenuItem(R.id.optionmenu_check_allcheck);
        assertEquals(4, list(activity).getCount());
        for (ItemsBean items : reloaded().getList().get(0).getResult().Items) {
            assertTrue(items.Item.checkRead);
        }
        shadowOf(activity).clickMenuItem(R.id.optionmenu_check_allclear);
        assertEquals(0, list(activity).getCount());
        for (ItemsBean items : reloaded().getList().get(0).getResult().Items) {
            assertFalse(items.Item.checkRead);
        }
    }

    @Test
    public void tappingABookOpensItsDetailsAlsoWhenFiltered() throws Exception {
        BookListActivity activity = openBooks("青木");
        // With only the third book read and the only-read filter on, the visible row 0 is that
        // book.
        books().get(2).Item.checkRead = true;
        shadowOf(activity).clickMenuItem(R.id.context_disp_only_check);
        idle();

        list(activity).performItemClick(list(activity).getChildAt(0), 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail intent carries 2, the book's index in the full result, not its row position
        // 0.
        assertEquals(2, intent.getIntExtra(app().getString(R.string.intent_param_listindex), -1));
    }
}
