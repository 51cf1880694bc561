/*
 * Lists the application's current search result, filtered by each book's read check, and lets the
 * user toggle checks, change the filter and open a book's detail screen. bookList is the filtered
 * list that the adapter shares. makeList clears and refills it from the application's Items, and
 * notifyDataSetChanged then redraws the ListView. The filter starts from the application's display
 * setting and is later changed from the menus. A filter that leaves no rows asks the user to show
 * all items or leave. Check changes are written to the ItemBean objects shared with the
 * application's Items and stored through saveDataFile.
 */
package org.lordalia.rakutenbookssearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lordalia.rakuten.BooksBookSearch.ItemBean;
import org.lordalia.rakuten.BooksBookSearch.ItemsBean;
import org.lordalia.rakuten.GetImage;

/**
 * 本検索結果リスト.
 */
public class BookListActivity extends Activity
implements AdapterView.OnItemClickListener {
    /** ログタグ.*/
    private static final String TAG = "BookListActivity";

    /** 検索結果アダプタ. */
    private BookAdapter adapter;

    /** 表示リスト:すべて. */
    private static final int TYPE_DISPLAY_ALL = 0;

    /** 表示リスト:チェックのみ. */
    private static final int TYPE_DISPLAY_ONLY_CHECK = 1;

    /** 表示リスト:未チェックのみ. */
    private static final int TYPE_DISPLAY_NOT_CHECK = 2;

    /** 表示パターン. */
    private int displayType = TYPE_DISPLAY_ALL;

    /** 表示する本一覧. */
    private List<ItemsBean> bookList = new ArrayList<ItemsBean>();

    /** onCreate.
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booklist2);

        // Must run before makeList, which reads displayType to decide which items to keep.
        setDisplayType();

        // リスト作成
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication) getApplication();
        // bookList is filled before the adapter is built on it. BookAdapter keeps this same list
        // object, so later updates must clear and refill it rather than assign a new list.
        makeList(app.getTarget().getResult().Items);
        adapter = new BookAdapter(
            this, R.layout.booklist_row2, bookList);

        ListView listView = (ListView) findViewById(R.id.bookListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // タイトル
        setTitle(app.getTarget().getAuthor());

        // An empty list here comes from either an empty search result or a filter that matches
        // nothing.
        if (bookList.size() == 0) {
            dispConfirmDialog();
        }
    }

    /**
     * 表示タイプをセット.
     */
    private void setDisplayType() {
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication) getApplication();
        String [] arrays = getResources().getStringArray(
            R.array.pref_display_list_values);

        String dispType = app.getDisplayItem();
        // The setting is matched against the pref_display_list_values entries. Index 1 selects
        // checked books only and index 2 unchecked books only. Any other value, including index 0,
        // shows all books. The array must have at least three entries.
        if (dispType.equals(arrays[1])) {
            displayType = TYPE_DISPLAY_ONLY_CHECK;
        } else if (dispType.equals(arrays[2])) {
            displayType = TYPE_DISPLAY_NOT_CHECK;
        } else {
            displayType = TYPE_DISPLAY_ALL;
        }
    }

    /** リストに変換.
     * @param srcList itemlist
     */
    private void makeList(List<ItemsBean> srcList) {
        // Clearing the list instead of replacing it keeps the adapter's reference valid.
        bookList.clear();

        if (displayType == TYPE_DISPLAY_ONLY_CHECK
            || displayType == TYPE_DISPLAY_NOT_CHECK) {

            // チェックがあるかどうかだけのリスト
            for (ItemsBean items : srcList) {
                boolean isCheck = items.Item.checkRead;

                // A book is kept when its checkRead equals whether only checked books are wanted.
                // Under TYPE_DISPLAY_NOT_CHECK the right side is false, so only unchecked books
                // pass.
                if (isCheck == (displayType == TYPE_DISPLAY_ONLY_CHECK)) {
                    // チェックが合致している場合だけ
                    bookList.add(items);
                }
            }
        } else {
            // すべてのリスト
            bookList.addAll(srcList);
        }
    }

    /** コンテキストメニューが選択された時の処理.
     * @param item MenuItem
     * @return true:進む false:閉じる
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is a row in the filtered bookList, so it is used to index bookList, not
        // the application's Items.
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication) getApplication();

        switch (item.getItemId()) {
        case R.id.context_list_check:
        case R.id.context_list_clear_check:
            // 選択したアイテムのチェック状態を反転
            ItemsBean items = bookList.get(info.position);
            // Both ids invert the flag, and onCreateContextMenu makes only one of them visible for
            // a row. bookList is not rebuilt here, so under a filter the toggled row stays in view
            // until the list is next loaded.
            items.Item.checkRead = !items.Item.checkRead;

            // リストを保持
            app.saveDataFile();

            // 表示更新
            adapter.notifyDataSetChanged();
            break;
        case R.id.context_disp_all:
        case R.id.context_disp_only_check:
        case R.id.context_disp_not_check:
            onDispSettingSelected(item.getItemId());
            break;
        default:
            break;
        }
        // Every id, including unknown ones, is reported as handled.
        return true;
    }

    /**
     * コンテキストメニュー表示処理.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items are inflated before findItem, which returns the items that this inflate adds.
        getMenuInflater().inflate(R.menu.list_contextmenu, menu);

        // アイテムを取得
        ItemBean item = bookList.get(
            ((AdapterView.AdapterContextMenuInfo) menuInfo).position).Item;

        // タイトルをセット
        menu.setHeaderTitle(item.title);
        MenuItem checkItem =
            menu.findItem(R.id.context_list_check);
        // Exactly one of the check and clear-check items is shown, depending on the row's current
        // checkRead.
        checkItem.setVisible(!item.checkRead);

        checkItem =
            menu.findItem(R.id.context_list_clear_check);
        checkItem.setVisible(item.checkRead);
    }

    /** アイテムが 0件 の場合のダイアログ.*/
    private void dispConfirmDialog() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_error)
            .setMessage(R.string.dialog_msg_no_item)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // OK reloads the list unfiltered. If the full result is empty too, loadList
                    // shows this dialog again.
                    loadList(TYPE_DISPLAY_ALL);
                }})
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancel closes the list screen.
                    finish();
                }})
            .show();
    }

    /** リスト表示.
     * @param type 表示タイプ
     */
    private void loadList(int type) {
        // リスト更新
        displayType = type;
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication) getApplication();
        // Rebuilds bookList with the new filter from the application's current Items, so it
        // reflects check changes made since the last load.
        makeList(app.getTarget().getResult().Items);
        // 表示更新
        adapter.notifyDataSetChanged();

        // リストチェック
        if (bookList.size() == 0) {
            dispConfirmDialog();
        }
    }

    /** リストからの選択.
     * @param parent AdapterView<?>
     * @param view View
     * @param position position
     * @param id id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {

        // 本を選択した時は詳細画面表示
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication) getApplication();
        // position counts rows in the filtered list, so the ISBN is looked up to find the book's
        // index in the application's full list. BookDetailActivity reads the book at that index.
        int targetIndex = app.getTargetIndex(bookList.get(position).Item.isbn);

        startBookDetail(targetIndex);
    }

    /** 画面詳細へ. */
    private void startBookDetail(int listIndex) {
        // 詳細画面表示
        Intent intent = new Intent(BookListActivity.this,
            BookDetailActivity.class);
        // The same string resource is used as the key by BookDetailActivity.
        intent.putExtra(getResources().getString(
            R.string.intent_param_listindex), listIndex);
        startActivity(intent);
    }

    /** Adapter.
     */
    class BookAdapter extends ArrayAdapter<ItemsBean> {
        /** リソースID. */
        private int resId;
        /** リスト. */
        private List<ItemsBean> list;

        /** レイアウトインフレーター. */
        private LayoutInflater inflater;

        /** コンストラクタ.
         * @param context context
         * @param textViewResourceId textViewResourceId
         * @param objects objects
         */
        public BookAdapter(Context context, int textViewResourceId,
            List<ItemsBean> objects) {
            super(context, textViewResourceId, objects);
            resId = textViewResourceId;
            // This is the list object passed in, bookList from onCreate, so getView always reads
            // its current contents.
            list = objects;
            inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        }

        /** 詳細ビュー.
         * @param position position
         * @param convertView convertView
         * @param parent parent
         * @return view
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // A fresh row is inflated and its child views are looked up once and stored in a
            // ViewHolder on the tag. A recycled row reuses the views from its tag.
            if (view == null) {
                view = inflater.inflate(resId, null);
                holder = new ViewHolder();

                holder.title = (TextView) view.findViewById(R.id.titleTextView);
                holder.subTitle = (TextView)
                    view.findViewById(R.id.subInfoTextView);
                holder.check = (ImageView) view.findViewById(R.id.checkImage);
                holder.thumbnail =
                    (ImageView) view.findViewById(R.id.thumbnailImageView);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Every field is set on each call, because a recycled row still shows the values of
            // the book it displayed before.
            ItemBean detail = list.get(position).Item;

            TextView title = holder.title;
            title.setText(detail.title);

            TextView subInfo = holder.subTitle;
            StringBuilder builder = new StringBuilder()
                .append(detail.size)
                .append(" ")
                .append(detail.itemPrice).append("円 発売日:")
                .append(detail.salesDate);
            subInfo.setText(builder.toString());

            ImageView check = holder.check;
            check.setVisibility(
                (detail.checkRead) ? ImageView.VISIBLE : ImageView.INVISIBLE);

            // イメージは非同期で読み込み
            ImageView thumbnail = holder.thumbnail;
            // A recycled row may still carry the previous book's animation or image, so it is
            // cleared and hidden before a new load starts. When smallImageUrl is null, no load is
            // started here and the thumbnail stays hidden.
            thumbnail.setAnimation(null); // アニメーションクリア
            thumbnail.setVisibility(ImageView.INVISIBLE); // 画像非表示
            if (detail.smallImageUrl != null) {
                GetImage.setImage(detail.smallImageUrl, thumbnail);
            }

            return view;
        }

        /**
         * ビューホルダー.
         */
        class ViewHolder {
            /** タイトルテキスト. */
            TextView title;
            /** サブ情報テキスト. */
            TextView subTitle;
            /** 読了チェックイメージ. */
            ImageView check;
            /** サムネイルイメージ. */
            ImageView thumbnail;
        }
    }

    /** メニューを作成.
     * @param menu Menu
     * @return true:ok  false:error
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // オプションメニュー
        getMenuInflater().inflate(R.menu.list_optionmenu, menu);
        // Returning true makes the options menu show.
        return true;
    }

    /** メニュー選択.
     * @param item MenuItem
     * @return true:処理を進める false:閉じる
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The options menu reuses the context menu's display ids, so both menus share
        // onDispSettingSelected.
        switch (item.getItemId()) {
        case R.id.context_disp_all:
        case R.id.context_disp_only_check:
        case R.id.context_disp_not_check:
            onDispSettingSelected(item.getItemId());
            break;
        case R.id.optionmenu_check_allcheck:
        case R.id.optionmenu_check_allclear:
            // 全チェック
            changeAllCheck(item.getItemId() == R.id.optionmenu_check_allcheck);
            break;
        default:
            break;
        }
        // The superclass result is returned even for ids handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * すべてのチェックを変更する.
     * @param isCheck true:チェックON false:チェックOFF
     */
    private void changeAllCheck(boolean isCheck) {

        // アプリを取得
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication) getApplication();

        // リストを全表示にして全チェック
        int tmpType = displayType;
        // The filter is switched to all items so the loop changes every book, not only the visible
        // ones. tmpType saves the current filter so it can be restored afterwards.
        displayType = TYPE_DISPLAY_ALL;
        makeList(app.getTarget().getResult().Items);

        for (ItemsBean items : bookList) {
            ItemBean item = items.Item;
            item.checkRead = isCheck;
        }

        // チェック状態を保存
        app.saveDataFile();

        // Restores the previous filter and redraws the list. Under a checked-only filter, clearing
        // every check leaves no rows and opens the empty-list dialog.
        loadList(tmpType);
    }

    /** 表示設定変更.
     * @param itemId メニューID
     */
    private void onDispSettingSelected(int itemId) {
        // Unknown ids leave the list unchanged.
        switch (itemId) {
        case R.id.context_disp_all:
            // すべて
            loadList(TYPE_DISPLAY_ALL);
            break;
        case R.id.context_disp_only_check:
            // チェックのみ
            loadList(TYPE_DISPLAY_ONLY_CHECK);
            break;
        case R.id.context_disp_not_check:
            // 未チェックのみ
            loadList(TYPE_DISPLAY_NOT_CHECK);
            break;
        default:
            break;
        }
    }

    /** onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending image loads through GetImage when the list screen is destroyed.
        GetImage.cancel();
    }
}
