/*
 * Shows one book from the application's current search result, chosen by a list index passed in
 * the launching Intent, and offers to add its release date to the calendar. onCreate reads the
 * item once into the item field and fills the title link, author, price line, caption and large
 * image. The calendar button is shown only when the sales date splits into three digit parts, and
 * startRegistCalendar relies on that check when it parses the same item. Pressing MENU eleven
 * times within five seconds toggles the application's debug mode, and count and millis carry that
 * progress between key presses.
 */
package org.lordalia.rakutenbookssearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.lordalia.rakuten.BooksBookSearch.ItemBean;
import org.lordalia.rakuten.GetImage;

public class BookDetailActivity extends Activity {

    /**
     * The book on screen, set once in onCreate and read again by startRegistCalendar when the
     * button is tapped.
     */
    private ItemBean item;
    /** MENUキー押下回数. */
    private int count = 0;
    /** 開始時間.*/
    private long millis = 0;

    /** onCreate.
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);

        // データを取得
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication) getApplication();
        Intent intent = getIntent();
        // With no extra the index defaults to 0, so the first result is shown. The index counts
        // positions in the application's full Items list, not in a filtered list.
        int listIndex = intent.getIntExtra(getResources().getString(R.string.intent_param_listindex), 0);
        item = app.getTarget().getResult().Items.get(listIndex).Item;
        // タイトル
        setTitle(new StringBuilder(String.valueOf(item.author))
            .append(" ")
            .append(item.title).toString());

        // タイトルを表示
        String html = "<a href=\"" + item.affiliateUrl
            + "\">" + item.title + "</a>";
        // Html.fromHtml turns the anchor into a URL span, so the title text becomes a link to the
        // affiliate URL.
        CharSequence titleStr = Html.fromHtml(html);
        TextView titleView = (TextView) findViewById(R.id.textView1);
        // Without LinkMovementMethod the link span would still be drawn, but tapping it would not
        // open the URL.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setText(titleStr);

        // 著者を表示
        TextView authorView = (TextView) findViewById(R.id.textView2);
        authorView.setText(item.author);

        // サイズと金額、発行日を表示
        TextView infoView = (TextView) findViewById(R.id.textView3);
        StringBuilder infoSb = new StringBuilder()
            .append(item.size)
            .append(" ")
            .append(item.itemPrice)
            .append("円 発売日:")
            .append(item.salesDate);
        infoView.setText(infoSb.toString());

        // 説明
        TextView captionView = (TextView) findViewById(R.id.textView4);
        captionView.setText(item.itemCaption);

        // 大きい画像を設定
        ImageView imageView = (ImageView) findViewById(R.id.imageView1);
        imageView.setTag(item.largeImageUrl);
        // The image view starts hidden; GetImage.setImage is given both the URL and the view to
        // fill.
        imageView.setVisibility(ImageView.INVISIBLE);
        GetImage.setImage(item.largeImageUrl, imageView);

        // 発売日判定
        Button registButton = (Button) findViewById(R.id.registScheduleButton);
        // Counts date parts split on 年, 月, 日 or '-'. String.split drops trailing empty strings, so
        // "2012年05月10日" and "2012-05-10" both give 3, while "2012年05月" gives 2. A date with any
        // other character, such as "2012年05月上旬", gives 0.
        int salesDateParts = item.salesDate.matches("[0-9年月日-]+")
            ? item.salesDate.split("[年月日-]").length : 0;

        // Only an exact year, month and day enables the button; any other count hides it with
        // GONE, so it takes no space in the layout.
        if (salesDateParts == 3) {
            // 発売日がある場合
            registButton.setVisibility(Button.VISIBLE);
            registButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRegistCalendar();
                }
            });

        } else {
            // 発売日がない場合
            registButton.setVisibility(Button.GONE);
        }
    }

    /**
     * カレンダー登録起動.
     */
    private void startRegistCalendar() {
        // ACTION_EDIT with the calendar event item type opens an event editor with the title,
        // description, times and all-day flag below filled in.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        // タイトル
        String title = new StringBuilder()
            .append(item.title)
            .append(" / ")
            .append(item.author)
            .toString();
        intent.putExtra("title", title);

        // 説明
        String description = new StringBuilder()
            .append(item.author)
            .append("\n『")
            .append(item.title)
            .append("』発売日\n")
            .append(item.affiliateUrl)
            .toString();
        intent.putExtra("description", description);

        // 発売日
        String [] ymd = item.salesDate.split("[年月日-]");

        // The check in onCreate lets only three parts of digits through.
        int year = Integer.parseInt(ymd[0]);
        int month = Integer.parseInt(ymd[1]);
        int day = Integer.parseInt(ymd[2]);
        Calendar c = Calendar.getInstance();

        // Calendar months are 0-based, hence month - 1, and the day is moved one ahead. For
        // example, "2012-05-10" gives 11 May 2012 at 00:00 in the device's time zone. Seconds and
        // milliseconds keep the values from getInstance, because this set call does not touch
        // them.
        c.set(year, month - 1, day + 1, 0, 0);
        long startMillis = c.getTimeInMillis();
        intent.putExtra("beginTime", startMillis);
        // Begin and end are the same instant; the allDay extra makes it a whole-day event.
        intent.putExtra("endTime", startMillis);

        // 終日
        intent.putExtra("allDay", true);

        // 起動
        startActivity(intent);
    }

    /** MENUキー連打でデバッグモードを切り替える.
     * @param keyCode The value in event.getKeyCode().
     * @param event Description of the key event.
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only MENU presses are counted; every other key goes straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (count == 0) {
                // 1回目は開始時間だけ記録
                millis = System.currentTimeMillis();
            }
            count++;
            // This check first passes on the eleventh press. The first press records millis and
            // sets count to 1, and the eleventh press raises count to 11.
            if (count > 10) {
                // MENUキーが10回以上
                if ((System.currentTimeMillis() - millis) < 5 * 1000) {
                    // メニューキー連打5秒以内
                    RakutenBooksSearchApplication app =
                        (RakutenBooksSearchApplication) getApplication();
                    app.setDebugMode(!app.isDebugMode());
                    Toast.makeText(this,
                        "Changed to DebugMode:" + app.isDebugMode(),
                        Toast.LENGTH_SHORT).show();
                }
            }

            // The counter is reset after a toggle attempt, or once more than five seconds have
            // passed since the first press. In the second case the current press is dropped too,
            // and the next press starts a new window.
            if (count > 10 || (System.currentTimeMillis() - millis) > 5 * 1000) {
                // 10回以上か5秒たっていたらクリア
                count = 0;
            }
        }
        // MENU is also passed to the superclass, so counting presses does not block the normal
        // handling of that key.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 終了処理.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels image loads through GetImage when the screen is destroyed.
        GetImage.cancel();
    }
}
