package org.lordalia.rakutenbookssearch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.lordalia.rakuten.GetImage;
import org.lordalia.rakuten.ImageCache;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the app's tests; the searches are answered by the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static RakutenBooksSearchApplication app() {
        return (RakutenBooksSearchApplication) RuntimeEnvironment.getApplication();
    }

    /** The application as the next start creates it, from the saved data file. */
    static RakutenBooksSearchApplication reloaded() throws Exception {
        RakutenBooksSearchApplication again = (RakutenBooksSearchApplication)
            Instrumentation.newApplication(RakutenBooksSearchApplication.class, app().getBaseContext());
        again.onCreate();
        return again;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, 10 s at most: AsyncTasks run on real threads. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    static RakutenBooksSearchActivity startMain() {
        return Robolectric.buildActivity(RakutenBooksSearchActivity.class).setup().get();
    }

    /** Fills in the New dialog and presses OK. */
    static void enterSearch(Activity main, String title, String author) {
        main.findViewById(R.id.newButton).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.titleEditText)).setText(title);
        ((EditText) dialog.findViewById(R.id.authorEditText)).setText(author);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A new search from the main screen, as a user runs it; returns the book list intent it starts. */
    static Intent search(Activity main, String title, String author) throws InterruptedException {
        enterSearch(main, title, author);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Long-presses a row; returns the titles of the context menu items shown. */
    static List<String> longPress(ListView list, int position) {
        idle();
        list.getChildAt(position).performLongClick();
        idle();
        Adapter items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Long-presses a row and picks the context menu item with that title. */
    static void contextMenu(ListView list, int position, int titleId) {
        int index = longPress(list, position).indexOf(list.getContext().getString(titleId));
        assertTrue(index >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    @After
    public void cancelImages() {
        GetImage.cancel();
        GetImage.clearCache();
        ImageCache.clear();
    }
}
