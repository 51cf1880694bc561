/*
 * Shows the application's next start time and its log text, and offers an options menu item that
 * clears the log. loadLog reads both values from the application object each time it runs, so it
 * is called at creation and again after every clear to refresh both views.
 */
package org.lordalia.rakutenbookssearch;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class DebugLogActivity extends Activity {

    /**
     * クリエイト.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debuglog);
        loadLog();
    }
    /** メニュー押下時に呼ばれるコールバックメソッド.
     * @param menu Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.debuglog_optionmenu, menu);
        // Returning true makes the menu from debuglog_optionmenu show.
        return true;
    }

    /**
     * オプションが選択された時.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.optionmenu_clearLog:
                // ログを消す
                clearLog();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void clearLog() {
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication) getApplication();
        app.clearLog();
        // The log is reloaded right after clearing, so the screen shows the emptied log at once.
        loadLog();
    }

    /**
     * ログを読み込んで表示する.
     */
    private void loadLog() {
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication) getApplication();

        // ログ表示
        TextView textView = (TextView) findViewById(R.id.nextText);
        // The value from getNextStartTime is formatted as a date and time in the device's time
        // zone.
        StringBuilder builder = new StringBuilder("Next start time is ").append(
            DateFormat.format("yyyy/MM/dd kk:mm:ss ", app.getNextStartTime()));

        textView.setText(builder.toString());

        TextView logText = (TextView) findViewById(R.id.logText);
        String log = app.readLog();
        logText.setText(log);
    }
}
