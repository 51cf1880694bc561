/*
 * Checks shared pieces directly, without the screens. GetImageTask hands a fetched image to its
 * listener and to ImageCache, SearchInfoComparator orders entries, and copyCheckData matches read
 * marks by ISBN. The result and info helpers build beans from ISBN/date pairs without running any
 * search.
 */
package org.lordalia.rakutenbookssearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.lordalia.rakuten.BooksBookSearch.BooksBookSearchBean;
import org.lordalia.rakuten.BooksBookSearch.ItemBean;
import org.lordalia.rakuten.BooksBookSearch.ItemsBean;
import org.lordalia.rakuten.GetImageTask;
import org.lordalia.rakuten.ImageCache;

public class LibraryAndRulesTest extends AppTestCase {

    /**
     * Arguments alternate ISBN, then sales date; an odd count reads past the end of the array and
     * throws.
     */
    private static BooksBookSearchBean result(String... isbnAndDates) {
        BooksBookSearchBean bean = new BooksBookSearchBean();
        bean.Items = new ArrayList<ItemsBean>();
        for (int i = 0; i < isbnAndDates.length; i += 2) {
            ItemsBean items = new ItemsBean();
            items.Item = new ItemBean();
            items.Item.isbn = isbnAndDates[i];
            items.Item.salesDate = isbnAndDates[i + 1];
            bean.Items.add(items);
        }
        return bean;
    }

    private static SearchInfo info(String author, BooksBookSearchBean result) {
        SearchInfo info = new SearchInfo();
        info.setAuthor(author);
        info.setResult(result);
        return info;
    }

    @Test
    public void getImageTaskHandsTheCachedImageToItsListenerUnlessTheViewWasRetagged() throws Exception {
        // The image URL is built from the books.api.base system property.
        String url = System.getProperty("books.api.base") + "/images/cover.png";
        ImageView view = new ImageView(app());
        view.setTag(url);
        Bitmap[] got = new Bitmap[1];
        GetImageTask task = new GetImageTask(app(), view);
        task.setOnGetImageListener((iv, bitmap) -> got[0] = bitmap);
        task.execute(url);
        assertTrue(await(() -> got[0] != null));
        // The listener receives the very bitmap that the cache now holds for this URL.
        assertSame(got[0], ImageCache.getImage(url));

        ImageView retagged = new ImageView(app());
        retagged.setTag(url);
        GetImageTask late = new GetImageTask(app(), retagged);
        // This listener would clear got[0]; because the view is retagged before the task finishes,
        // got[0] is expected to keep the first bitmap.
        late.setOnGetImageListener((iv, bitmap) -> got[0] = null);
        late.execute(url);
        retagged.setTag("another");
        assertTrue(await(() -> late.getStatus() == AsyncTask.Status.FINISHED));
        assertNotNull(got[0]);
    }

    @Test
    public void comparatorPutsNewestFirstAndEntriesWithoutResultLast() {
        List<SearchInfo> list = new ArrayList<SearchInfo>(Arrays.asList(
            info("none", null), info("year", result("1", "2012年")), info("day", result("2", "2012年05月10日")),
            info("old", result("3", "2011年12月31日")), info("month", result("4", "2012年06月"))));
        // The dates compare as text in descending order, so 2012年06月 beats 2012年05月10日 at the
        // month digit, and 2012年05月10日 beats 2012年 by being longer. 2012年 beats 2011年12月31日 at the
        // year digit, and the entry without a result goes last.
        Collections.sort(list, new SearchInfoComparator());
        StringBuilder order = new StringBuilder();
        for (SearchInfo info : list) {
            order.append(info.getAuthor()).append(' ');
        }
        assertEquals("month day year old none ", order.toString());
    }

    @Test
    public void copyCheckDataCarriesReadMarksByIsbnNotByPosition() {
        BooksBookSearchBean old = result("a", "", "b", "", "c", "");
        old.Items.get(1).Item.checkRead = true;
        BooksBookSearchBean fresh = result("new", "", "c", "", "b", "", "a", "");
        fresh.Items.get(3).Item.checkRead = true;

        // Old b is read, and new a is pre-marked. Afterwards b, now at index 2, is read, a is
        // cleared because old a was unread, and the ISBN absent from the old result stays unread.
        app().copyCheckData(fresh, old);

        assertFalse(fresh.Items.get(0).Item.checkRead);
        assertFalse(fresh.Items.get(1).Item.checkRead);
        assertTrue(fresh.Items.get(2).Item.checkRead);
        assertFalse(fresh.Items.get(3).Item.checkRead);
    }
}
