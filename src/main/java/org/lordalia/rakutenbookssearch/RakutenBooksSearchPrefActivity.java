/*
 * Shows the settings screen built from the pref XML resource; by default its values land in the
 * default SharedPreferences, where the application class reads them.
 */
package org.lordalia.rakutenbookssearch;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 設定画面(自動チェック、チェック間隔、書籍一覧の表示).
 */
public class RakutenBooksSearchPrefActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
    }
}
