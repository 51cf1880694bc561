/*
 * Shows the saved author/title searches in a list, lets the user add, delete, refresh one or
 * refresh all entries, and opens the book list for a chosen entry. Every search runs through a
 * GetRequestBooksBookSearch task that calls back onRequestComplete. The fields targetInfo and
 * searchType tell that callback which entry the result belongs to and what to do next. Refresh-all
 * walks an iterator and starts the next search only from a successful callback, so a null or error
 * result ends the run. The background service timer is stopped while this screen is created and
 * restarted when it is destroyed.
 */
package org.lordalia.rakutenbookssearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.lordalia.rakuten.BooksBookSearch.BooksBookSearchBean;
import org.lordalia.rakuten.GetImage;
import org.lordalia.rakuten.GetRequestBooksBookSearch;
import org.lordalia.rakuten.OnRequestBooksBookSearchCompleteListener;

public class RakutenBooksSearchActivity extends Activity implements DialogInterface.OnClickListener, OnRequestBooksBookSearchCompleteListener, AdapterView.OnItemClickListener {
	private static final String TAG = "RakutenBooksSearchActivity";

	/**
	 * The search modes are read in onRequestComplete to choose between appending a new entry,
	 * re-sorting and saving, opening the book list, or continuing the refresh-all chain.
	 */
	private static final int DIALOG_NEW = 0;
	private static final int SEARCHTYPE_NEW = 0;
	private static final int SEARCHTYPE_UPDATE = 2;
	private static final int SEARCHTYPE_ALLUPDATE = 3;

	/**
	 * The entry that the next search result is written into; it must be set before each
	 * startSearchData call, and for a new search it is a fresh SearchInfo that is not yet in the
	 * list.
	 */
	private SearchInfo targetInfo;
	
	private int searchType = SEARCHTYPE_NEW;
	
	private SearchInfoAdapter adapter;
	
	/**
	 * Position of the refresh-all run within the application's list; it advances one entry per
	 * successful callback.
	 */
	private Iterator<SearchInfo> allUpdateIterator;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainlist2);
        
		// データリストを取得
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication)getApplication();
    	// In debug mode the log is emptied each time this activity is created.
    	if (app.isDebugMode()) {
    		app.clearLog();
    	}		
    	
        // The adapter wraps this same list object, so changes made through app.getList() appear
        // after notifyDataSetChanged.
        List<SearchInfo> list = app.getList();
        
        // リストビューの設定
        adapter = new SearchInfoAdapter(this, R.layout.mainlist_row2, list);
        ListView listView = (ListView)findViewById(R.id.authorListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Long-press positions index the application list directly, which matches the rows because
        // the adapter holds that same list.
        registerForContextMenu(listView);
        
        Button newButton = (Button)findViewById(R.id.newButton);
        newButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_NEW);
			}
		});
        
        Button allUpdateButton = (Button)findViewById(R.id.allUpdateButton);
        allUpdateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startAllUpdate();
			}
		});
        
        updateButton();
        
        // 新着の表示をクリア
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // New-book notifications are dismissed once the user opens the list.
        notificationManager.cancelAll();

        // サービスを停止
        GetContentService.stopServiceTimer(this);
    }
    
	/**
	 * Starts a refresh of every entry; the iterator is consumed by updateAllUpdate across
	 * successive callbacks.
	 */
	private void startAllUpdate() {
		RakutenBooksSearchApplication app = (RakutenBooksSearchApplication)getApplication();
    	allUpdateIterator = app.getList().iterator();
		updateAllUpdate();
	}
	
	/**
	 * Runs once to start and again after each successful result; when the iterator is exhausted it
	 * schedules the next automatic check at now plus the interval, so an interval of 3600000 ms
	 * gives a time one hour ahead. Sorting and saving wait until the end so the list order does
	 * not change while it is being walked.
	 */
	private void updateAllUpdate() {
		if (allUpdateIterator.hasNext()) {
			SearchInfo info = allUpdateIterator.next();
			targetInfo = info;
			startSearchData(info.getTitle(), info.getAuthor(), SEARCHTYPE_ALLUPDATE);
		} else {
			// 一覧を更新して終了
	        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication)getApplication();
	        app.setNextStartTime(System.currentTimeMillis() + app.getAutocheckInterval(this));
	        app.writeLog(TAG, "Next time is " + DateFormat.format("yyyy/MM/dd kk:mm:ss", app.getNextStartTime()));
	        
	        Collections.sort(app.getList(), new SearchInfoComparator());
	        app.saveDataFile();
	        adapter.notifyDataSetChanged();
		}
	}
	
	private void updateButton() {
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication)getApplication();
		Button allUpdateButton = (Button)findViewById(R.id.allUpdateButton);
		// The refresh-all button is hidden while there are no entries, and shown again as soon as
		// one exists.
		allUpdateButton.setVisibility(app.getList().size() == 0 ? View.GONE : View.VISIBLE);
	}
	
    // コンテキストメニューの項目選択時のイベント通知を受け取る
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication)getApplication();
        List<SearchInfo> list = app.getList();
        
        switch (item.getItemId()) {
		case R.id.item1:	// 削除
            // Removal is by position and is saved at once; updateButton may then hide refresh-all
            // if the list became empty.
            list.remove(menuInfo.position);
            app.saveDataFile();
            updateButton();
            adapter.notifyDataSetChanged();
			break;
		case R.id.item2:	// 最新情報に更新
			SearchInfo info = list.get(menuInfo.position);
			targetInfo = info;	// 更新対象の要素を保持
			// The refresh reuses the stored title and author, and the result is written back into
			// this same entry.
			startSearchData(info.getTitle(), info.getAuthor(), SEARCHTYPE_UPDATE);
			break;
		}
		return true;
	}
	
	// コンテキストメニューの作成イベント通知を受け取る
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_contextmenu, menu);
		
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication)getApplication();
        List<SearchInfo> list = app.getList();
		// The header shows the pressed row's author, which is empty for an entry saved with only a
		// title.
		menu.setHeaderTitle(list.get(((AdapterView.AdapterContextMenuInfo)menuInfo).position).getAuthor());
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;
		
		LayoutInflater inflater = LayoutInflater.from(this);
		switch (id) {
		// The dialog is created once and reused by showDialog, which is why onClick clears the
		// input fields afterwards.
		case DIALOG_NEW:	// 著者名・書籍のタイトルを入力するためのダイアログ
			View view = inflater.inflate(R.layout.dialog_new, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			builder.setTitle(R.string.dialog_new_title);
			// The OK button is routed to this activity's onClick.
			builder.setPositiveButton("OK", this);
			ret = builder.create();
			break;
		default:
			break;
		}
		
		return ret;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ダイアログ表示用Viewに対して改めて処理を行う際に使用する
		// (ダイアログを表示・不表示に関係なく使用出来るため)
		
		EditText edit = (EditText)((Dialog)dialog).findViewById(R.id.authorEditText);
		Editable editAuthor = edit.getEditableText();
		edit = (EditText)((Dialog)dialog).findViewById(R.id.titleEditText);
		Editable editTitle = edit.getEditableText();
		
		// A search starts when at least one field has text; for example an empty author with title
		// "X" still searches with the title alone.
		String author = editAuthor.toString();
		String title = editTitle.toString();
		
		// 著者名または書籍タイトルの両方か片方が入力されているなら
		if ((author != null && author.length() != 0) || (title != null && title.length() != 0)) {
			// The new entry is only added to the list once a successful result arrives in
			// onRequestComplete.
			targetInfo = new SearchInfo();
			targetInfo.setAuthor(author);
			targetInfo.setTitle(title);

			startSearchData(title, author, SEARCHTYPE_NEW);
		}

		// Both fields are cleared even when nothing was searched, so the reused dialog opens empty
		// next time.
		editAuthor.clear();
		editTitle.clear();
	}
	
	private void startSearchData(String title, String author, int type) {
		GetRequestBooksBookSearch task = new GetRequestBooksBookSearch(this);
		task.setOnRequestCompleteListener(this);
		task.setDialogEnabled(true);
		task.execute(title, author);
		searchType = type;
	}
	
	@Override
	public void onRequestComplete(BooksBookSearchBean result) {
		// A null result is ignored without any message, which also stops a refresh-all run at this
		// entry.
		if (result == null) return;
		
		// A result without a book is refused like an error, as every stored result needs its first item.
		if (result.error == null && result.Items.size() != 0) {
			RakutenBooksSearchApplication app = (RakutenBooksSearchApplication)getApplication();
	        List<SearchInfo> list = app.getList();


	        // 検索結果と以前の結果と比較して異なっているなら最新にする
			if (targetInfo.getResult() != null) {
				// Runs only when the entry already holds an earlier result, which is about to be
				// replaced.
				app.copyCheckData(result, targetInfo.getResult());
				// Only the first item's salesDate is compared. An unchanged date leaves updated false.
				String oldDate = targetInfo.getResult().Items.get(0).Item.salesDate;
				String newDate = result.Items.get(0).Item.salesDate;
				targetInfo.setUpdated(!oldDate.equals(newDate));
			}
			targetInfo.setResult(result);
			// Only new searches append the entry; refreshes already hold a reference to an entry
			// in the list.
			if (searchType == SEARCHTYPE_NEW) {
				list.add(targetInfo);
				updateButton();
			}
			// 際度更新されたのでリストを更新する
			if (searchType == SEARCHTYPE_NEW || searchType == SEARCHTYPE_UPDATE) {
				Collections.sort(list, new SearchInfoComparator());
				app.saveDataFile();
		        adapter.notifyDataSetChanged();
			}

			// リストのアイテムを追加してきたら書籍リストを表示する
			if (searchType == SEARCHTYPE_NEW) {
				// The chosen entry is handed to the book list screen through the application
				// object.
				app.setTarget(targetInfo);
				startBookList();
			}
			if (searchType == SEARCHTYPE_ALLUPDATE) {
				updateAllUpdate();
			}
		} else {
			// Default message used when the response carries no error description; after this
			// dialog a refresh-all run does not continue.
			String message = "取得できませんでした";
			if (result.error_description != null && result.error_description.length() != 0) {
				// リターンに含まれるエラーメッセージをそのまま表示するようにする
				message = result.error_description;
			}
			
			new AlertDialog.Builder(this)
			.setTitle("ERROR")
			.setMessage(message)
			.show();
		}
	}

	private void startBookList() {
		Intent intent = new Intent(this, BookListActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RakutenBooksSearchApplication app = (RakutenBooksSearchApplication)getApplication();
        List<SearchInfo> list = app.getList();
        
        // Opening an entry clears its new marker and saves, so the marker stays off after a
        // restart.
        targetInfo = list.get(position);
        targetInfo.setUpdated(false);
        app.saveDataFile();
        adapter.notifyDataSetChanged();
        
        app.setTarget(targetInfo);
        startBookList();
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// アプリケーションの新着検知フラグをすべて解除
        RakutenBooksSearchApplication app = (RakutenBooksSearchApplication)getApplication(); 
        // All new flags are cleared before the timer is restarted for background checks.
        app.clearUpdated();
        app.writeLog(TAG, "onDestroy");
		
		// タイマーを開始
		GetContentService.startServiceTimer(this);
		
		// 非同期でイメージを取得タスクをキャンセル、キャッシュもクリアする
		GetImage.cancel();
		// Pending image loads are cancelled and cached images dropped together with this screen.
		GetImage.clearCache();
	}
	
	// メニューがタッチされた時に呼び出される
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		RakutenBooksSearchApplication app = (RakutenBooksSearchApplication)getApplication();

		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.main_optitonmenu, menu);
		
		MenuItem mItem = menu.findItem(R.id.optionmenu_debug);
		// The debug log menu item is visible only in debug mode.
		mItem.setVisible(app.isDebugMode());		
		return true;
	}
	
	// メニューの一つがタッチされた時に呼び出される
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.optionmenu_setting:
			startPreferenceActivity();
			break;
		case R.id.optionmenu_debug:
			startDebugLogActivity();
			break;
		case R.id.optionmenu_end:
			finish();
			break;
		}
		// The superclass result is returned for every item, including the handled ones.
		return super.onOptionsItemSelected(item);
    }

	private void startDebugLogActivity() {
		Intent intent = new Intent(this, DebugLogActivity.class);
		startActivity(intent);
	}

	private void startPreferenceActivity() {
		Intent intent = new Intent(this, RakutenBooksSearchPrefActivity.class);
		startActivity(intent);
	}

	/**
	 * Binds each SearchInfo to a row, reusing recycled row views through a ViewHolder stored in
	 * the view's tag.
	 */
	class SearchInfoAdapter extends ArrayAdapter<SearchInfo> {
		private Context context;
		private int resId;
		private List<SearchInfo> list;
		private LayoutInflater inflater;
		
		public SearchInfoAdapter(Context context, int textViewResourceId, List<SearchInfo> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.resId = textViewResourceId;
			this.list = objects;
			this.inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		
		class ViewHolder {
			ImageView newImageView;
			TextView author;
			TextView releaseDate;
			ImageView thumbnail;
		}
		
		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {
			
			ViewHolder holder;
			
			// A row is inflated only when no recycled view is given; its child views are looked up
			// once and kept in the holder.
			if (convertView == null) {
				convertView = inflater.inflate(resId, null);
				
				holder = new ViewHolder();
				holder.newImageView = (ImageView)convertView.findViewById(R.id.newImageView);
				holder.author = (TextView)convertView.findViewById(R.id.authorTextView);
				holder.releaseDate = (TextView)convertView.findViewById(R.id.releaseDateTextView);
				holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnailImageView);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			SearchInfo info = list.get(position);
			// 新着表示の表示・非表示
			{
				ImageView newImageView = holder.newImageView;
				// The animation is detached when the entry is not new, so a recycled row does not
				// keep animating a previous entry's marker.
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.new_icon_animation);
				newImageView.setVisibility(info.isUpdated() ? View.VISIBLE : View.GONE);
				newImageView.setAnimation(info.isUpdated() ? anim : null);
			}
			
			// テキストの表示・非表示
			{
				TextView author = holder.author;
				{
					// 著者名の表示準備
					StringBuilder authorText = new StringBuilder();
					// The row text is the title and author joined by " / " when both are present,
					// for example "A / B"; with only an author it is just "B".
					if (info.getTitle().length() != 0) {
						// タイトルが空白でないなら
						authorText.append(info.getTitle());
					}
					if (info.getAuthor().length() != 0) {
						// 著者名が空白でないなら
						if (authorText.length() != 0) {
							// タイトルの文字列を既に設定しているなら区切り文字を入れる
							authorText.append(" / ");
						}
						authorText.append(info.getAuthor());
					}
					author.setText(authorText.toString());
				}
				{
					// 発売日の表示
					TextView releaseDate = holder.releaseDate;
					if (info.getResult() != null) {
						// This shows the first item's date; a stored result holds at least one item.
						releaseDate.setText(info.getResult().Items.get(0).Item.salesDate);
					} else {
						// Entries without a result yet show an empty date rather than a recycled
						// row's old value.
						releaseDate.setText("");
					}
				}
			}
		
			// サムネイルの表示
			{
				ImageView image = holder.thumbnail;
				image.setAnimation(null);
				// The thumbnail is reset before loading so a recycled row never shows another
				// entry's image, and it stays hidden when there is no image URL.
				image.setVisibility(View.INVISIBLE);
					
				if (info.getResult() != null) {
					String url = info.getResult().Items.get(0).Item.smallImageUrl;
					if (url != null && url.length() != 0) {
						GetImage.setImage(url, image);
					}
				}
			}
			
			return convertView;
		}
	}

}
