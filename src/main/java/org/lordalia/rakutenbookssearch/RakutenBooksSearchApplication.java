/*
 * Holds the state every screen shares: the saved-search list, loaded once in onCreate from a
 * private serialized file and written back by saveDataFile, and the search that the book list and
 * detail screens show. Read marks move from an old result to a new one through copyCheckData,
 * which matches books by ISBN. Debug mode, the next start time, the auto-check settings and the
 * list display type all live in the default SharedPreferences. writeLog appends timestamped lines
 * to a private text file, but only while debug mode is on. Code that changes the list or its
 * entries must call saveDataFile itself; clearUpdated is the one method here that saves on its
 * own.
 */
package org.lordalia.rakutenbookssearch;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lordalia.rakuten.BooksBookSearch.BooksBookSearchBean;
import org.lordalia.rakuten.BooksBookSearch.ItemsBean;

/**
 * アプリ全体で共有するデータ(保存した検索の一覧、表示中の検索、デバッグログ、設定).
 */
public class RakutenBooksSearchApplication extends Application {
    private static final String TAG = "RakutenBooksSearchApplication";
    /** 検索一覧の保存ファイル. */
    private static final String DATA_FILE = "searchlist.dat";
    /** デバッグログのファイル. */
    private static final String LOG_FILE = "debuglog.txt";
    private static final String KEY_DEBUG_MODE = "debug_mode";
    private static final String KEY_NEXT_START_TIME = "next_start_time";

    /** 保存した検索の一覧. アプリの間ずっと同じオブジェクト. */
    private final List<SearchInfo> list = new ArrayList<SearchInfo>();
    /** 書籍一覧・詳細で表示する検索. */
    private SearchInfo target;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loading here means the saved searches are already in place before any activity calls
        // getList.
        loadDataFile();
    }

    public List<SearchInfo> getList() {
        return list;
    }

    public SearchInfo getTarget() {
        return target;
    }

    public void setTarget(SearchInfo target) {
        this.target = target;
    }

    /** 保存ファイルから一覧を読み込む. */
    @SuppressWarnings("unchecked")
    private void loadDataFile() {
        try {
            // On first launch no file exists yet, and openFileInput throws FileNotFoundException,
            // which is caught below and leaves the list empty.
            ObjectInputStream in = new ObjectInputStream(openFileInput(DATA_FILE));
            try {
                // The cast matches what saveDataFile writes, an ArrayList of SearchInfo; a
                // ClassCastException lands in the generic catch before addAll runs.
                list.addAll((List<SearchInfo>) in.readObject());
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // 初回起動
        } catch (Exception e) {
            // Other read or deserialisation failures are only logged, so the app starts with
            // whatever the list held before the failure.
            Log.e(TAG, "Error:" + e.toString());
        }
    }

    /** 一覧をファイルに保存する. */
    public void saveDataFile() {
        try {
            // MODE_PRIVATE replaces the whole file on each save; it does not append.
            ObjectOutputStream out = new ObjectOutputStream(openFileOutput(DATA_FILE, MODE_PRIVATE));
            try {
                // Writes a fresh ArrayList holding every entry, and each SearchInfo serialises its
                // result with it.
                out.writeObject(new ArrayList<SearchInfo>(list));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A failed save is only logged and the caller is not told, so the changes in memory
            // can stay unsaved.
            Log.e(TAG, "Error:" + e.toString());
        }
    }

    /** 表示中の検索結果で、そのISBNの本の位置. 見つからなければ-1. */
    public int getTargetIndex(String isbn) {
        // This needs target and its result to be non-null. It scans linearly and returns the first
        // match, so with duplicate ISBNs the earliest position wins.
        List<ItemsBean> items = target.getResult().Items;
        for (int i = 0; i < items.size(); i++) {
            // A book whose own isbn is null simply fails the match.
            if (isbn.equals(items.get(i).Item.isbn)) {
                return i;
            }
        }
        return -1;
    }

    /** 以前の結果の読了チェックを、同じISBNの新しい結果の本に写す. */
    public void copyCheckData(BooksBookSearchBean newResult, BooksBookSearchBean oldResult) {
        // Keying by ISBN lets a mark follow its book when the new result comes in a different
        // order. For example, old a, b(read), c and new new, c, b, a leave b read. If the old
        // result holds an ISBN twice, the last occurrence wins.
        Map<String, Boolean> checks = new HashMap<String, Boolean>();
        for (ItemsBean items : oldResult.Items) {
            checks.put(items.Item.isbn, items.Item.checkRead);
        }
        for (ItemsBean items : newResult.Items) {
            Boolean check = checks.get(items.Item.isbn);
            // A book matched by ISBN is overwritten even when it was already marked, so a read a
            // becomes unread if the old a was unread. A book with an ISBN absent from the old
            // result keeps its own value.
            if (check != null) {
                items.Item.checkRead = check;
            }
        }
    }

    /** すべての新着表示を解除して保存する. */
    public void clearUpdated() {
        for (SearchInfo info : list) {
            info.setUpdated(false);
        }
        // Saves once after every flag has been cleared, not once per entry.
        saveDataFile();
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public boolean isDebugMode() {
        return getPreferences().getBoolean(KEY_DEBUG_MODE, false);
    }

    public void setDebugMode(boolean debugMode) {
        // commit writes the change synchronously, so isDebugMode sees the new value at once.
        getPreferences().edit().putBoolean(KEY_DEBUG_MODE, debugMode).commit();
    }

    public long getNextStartTime() {
        // Returns 0 when no start time has been stored yet.
        return getPreferences().getLong(KEY_NEXT_START_TIME, 0);
    }

    public void setNextStartTime(long nextStartTime) {
        getPreferences().edit().putLong(KEY_NEXT_START_TIME, nextStartTime).commit();
    }

    /** デバッグモードの時だけ、日時とタグを付けてログファイルに追記する. */
    public void writeLog(String tag, String msg) {
        // Debug mode is read on every call, so switching it takes effect on the next line logged.
        if (!isDebugMode()) {
            return;
        }
        try {
            // MODE_APPEND keeps the earlier lines, and the text is written as UTF-8, the same
            // encoding readLog reads with.
            Writer writer = new OutputStreamWriter(openFileOutput(LOG_FILE, MODE_APPEND), "UTF-8");
            try {
                writer.write(DateFormat.format("yyyy/MM/dd kk:mm:ss", System.currentTimeMillis())
                    + " " + tag + ": " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.toString());
        }
    }

    public String readLog() {
        StringBuilder builder = new StringBuilder();
        try {
            // With no log file this returns an empty string. Each line read gets a single \n
            // appended.
            BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(LOG_FILE), "UTF-8"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    builder.append(line).append("\n");
                }
            } finally {
                reader.close();
            }
        } catch (FileNotFoundException e) {
            // ログなし
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.toString());
        }
        return builder.toString();
    }

    public void clearLog() {
        // After the file is deleted, readLog returns an empty string until writeLog writes again.
        deleteFile(LOG_FILE);
    }

    /** 自動チェックの間隔(ミリ秒). 自動チェックがオフなら0. */
    public long getAutocheckInterval(Context ctx) {
        SharedPreferences prefs = getPreferences();
        // Auto-check counts as on when the key has never been stored.
        if (!prefs.getBoolean(getString(R.string.key_autocheck), true)) {
            return 0;
        }
        // The interval is kept as a string preference and parsed into milliseconds, so
        // Long.parseLong throws if the stored text is not a decimal number.
        return Long.parseLong(prefs.getString(getString(R.string.key_autocheck_interval),
            getString(R.string.pref_interval_default_value)));
    }

    /** 書籍一覧の表示タイプ(pref_display_list_valuesのどれか). */
    public String getDisplayItem() {
        // Falls back to the first entry of pref_display_list_values when no display type has been
        // chosen.
        return getPreferences().getString(getString(R.string.key_display_list_type),
            getResources().getStringArray(R.array.pref_display_list_values)[0]);
    }
}
