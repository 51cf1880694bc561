/*
 * Checks every saved search against the book search API in the background and replaces the
 * application's shared list when a first hit's sales date has changed. onStart makes a fresh
 * newList and an iterator over the application list, then calls updateGetContent, which starts one
 * asynchronous request. onRequestComplete appends the searched item and calls updateGetContent
 * again, so the searches are chained one at a time until the iterator is exhausted. checkResult
 * then pairs the old and new entries by index, keeps the old entry where a search failed, and on
 * any change saves the data and posts a notification before the service stops itself. The static
 * startServiceTimer and stopServiceTimer methods set or cancel the repeating alarm that starts
 * this service.
 */
package org.lordalia.rakutenbookssearch;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.lordalia.rakuten.BooksBookSearch.BooksBookSearchBean;
import org.lordalia.rakuten.GetRequestBooksBookSearch;
import org.lordalia.rakuten.OnRequestBooksBookSearchCompleteListener;

/**
 * タイマーで起動する非同期処理の実装クラス<br>
 * 受け取った書籍名情報を元に楽天ブックスでタイトル・著者などでの検索を行い、<br>
 * データに変更が無いかを確認する<br>
 * 
 * newListに検索結果を追加し、変更が有った場合はnewListをメインリストと入れ替える<br>
 * その後NotificationManagerを使い、新着情報を通知する<br>
 */
public class GetContentService extends Service implements OnRequestBooksBookSearchCompleteListener{
	/** ログタグ */
	private static final String TAG = "GetContentService";
		
	/** 検索するSearchInfoを格納するIterator */
	private Iterator<SearchInfo> target;
	/** 今回の検索でヒットしたSearchInfoが入るList */
	private List<SearchInfo> newList;
	/** 検索中のSearchInfo */
	private SearchInfo targetInfo;
	
	/* (非 Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through start
		// intents such as the alarm's PendingIntent.
		return null;
	}

	/* (非 Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/** サービス消滅は変数をnullにして参照が切れるようにする */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		targetInfo = null;
		newList = null;
		target = null;
	}
		
	/** サービス起動時に呼ばれる */
	@Override
	public void onStart(Intent intent, int startId) {
		// 親アプリに突っ込んだmListDataを使う。個別に取得しに行かない
		RakutenBooksSearchApplication app=(RakutenBooksSearchApplication) getApplication();
		app.writeLog(TAG, "onStart()");
		
		// A new newList is built on each start, and entries are appended in the iterator's order,
		// which is what lets checkResult pair them with the master list by index.
		newList = new ArrayList<SearchInfo>();
		target = app.getList().iterator();
		updateGetContent();

		// The next start time is stored right after the first request is launched rather than when
		// the run ends, because the requests finish asynchronously. With an interval of 3600000 ms
		// it becomes now plus one hour.
		app.setNextStartTime(System.currentTimeMillis() + app.getAutocheckInterval(this));
	}
	
	/** 次のデータの検索を開始し、全件終わったら結果を確認してサービスを停止する */
	private void updateGetContent() {
		// Each call launches at most one request, and the next call comes from onRequestComplete,
		// so the searches never overlap.
		if (target.hasNext()) {
			// mListDataのデータを1件検索し、タイトル・著者に変更が無いかチェック
			targetInfo = new SearchInfo();
			// A new object that holds only the title and author is searched, so the master entry
			// stays untouched until checkResult decides whether to replace it.
			SearchInfo info = target.next();
			
			targetInfo.setAuthor(info.getAuthor());
			targetInfo.setTitle(info.getTitle());
			startSearchData(targetInfo.getTitle(), targetInfo.getAuthor());
		}
		else {
			// 更新チェック完了
			checkResult();
			// stopSelf runs only once the iterator is exhausted; with an empty list that happens
			// on the first call.
			stopSelf();
		}
	}
		
	/**
	 * 検索が終わった後で楽天から受け取ったデータを確認し、<br>
	 * 以前よりも楽天のデータが新しい場合は置き換える<br>
	 * ToDo：置き換える前にデータ管理画面にあらかじめ"check"を入れておく？<br>
	 *    　もしくはデータの色を変えるかする<br>
	 */
	private void checkResult() {
		RakutenBooksSearchApplication app=(RakutenBooksSearchApplication) getApplication();
		app.writeLog(TAG, "checkResult");
	
		boolean bchange = false;
		List<SearchInfo> masterList=app.getList();
		// Pairs items by index, which works only because newList is built in master-list order,
		// failed searches included.
		if (masterList.size() == newList.size()) {
			for (int i = 0; i < masterList.size(); i++) {
				SearchInfo mItem = masterList.get(i);
				SearchInfo nItem = newList.get(i);
				
				if (nItem.getResult() == null || nItem.getResult().error != null) {
					// 検索に失敗した場合はログを出力し、以前のデータをそのまま残す
					app.writeLog(TAG, nItem.getAuthor() + "/" + nItem.getTitle() + " " + "取得失敗");
					// Putting the master entry back keeps its old result and updated flag in
					// newList, so a failed search never erases data when the list is replaced.
					newList.set(i, mItem);
					continue;
				}
					
				String m = null;
				String n = null;
				
				// When the old entry has no usable result, any successful new result counts as a
				// change.
				if (mItem.getResult() == null || mItem.getResult().error != null) {
					// mItem.resultがnullの場合
					bchange = true;
					nItem.setUpdated(true);
					
					n = nItem.getResult().Items.get(0).Item.salesDate;
					app.writeLog(TAG, nItem.getAuthor() + "/" + nItem.getTitle() + " null -> " + n);
				}
				else {
					// Only the salesDate of the first hit is compared. Both results hold at least
					// one item.
					m = mItem.getResult().Items.get(0).Item.salesDate;
					n = nItem.getResult().Items.get(0).Item.salesDate;
					// チェックデータのコピー
					app.copyCheckData(nItem.getResult(), mItem.getResult());
					// The flag is carried over from the old entry, so an item already marked as
					// updated stays marked when its date has not moved.
					nItem.setUpdated(mItem.isUpdated());
					// The two dates are compared as plain strings. For example, a first hit whose
					// date moved to a later month no longer matches, so the item is marked as
					// updated and the whole list is swapped.
					if (!m.equals(n)) {
						bchange = true;
						nItem.setUpdated(true);
						
						app.writeLog(TAG, nItem.getAuthor() + "/" + nItem.getTitle() + " " + m + " -> " + n);
					}
				}
			}
			
			if (bchange) {
				// データに変更が有った場合だけメインリストと差し替える
				// ここでnewListはソート済みでmListDataとの整合性を取る
				Collections.sort(newList, new SearchInfoComparator());
				List<SearchInfo> list = app.getList();
				// The shared list object is cleared and refilled in place rather than replaced, so
				// any holder of the reference from getList sees the new contents.
				list.clear();
				list.addAll(newList);
				
				// キャッシュのクリア
				app.setTarget(null);
				
				// 自動起動で新しい情報が出て、データが変更されたのでファイル保存
				app.saveDataFile();
							
				// バックグラウンドでの自動更新なので通知のみ行う
				Intent intent = new Intent(this, RakutenBooksSearchActivity.class);
				// FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0
				// before creating this one.
				PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker("新着情報があります").setWhen(System.currentTimeMillis())
					.setContentTitle(getResources().getString(R.string.app_name)).setContentText("新着情報があります").setContentIntent(pi).build();
				notification.defaults = Notification.DEFAULT_ALL;
				
				NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				// The fixed id 0 makes a later notification replace an earlier one instead of
				// stacking.
				nm.notify(0, notification);
			}
			else {
				app.writeLog(TAG, "更新なし");
			}
			// 次回実行予定をログに出力
			app.writeLog(TAG, "Next time is " + DateFormat.format("yyyy/MM/dd kk:mm:ss", app.getNextStartTime()));
		}
		else {
			// 何らかのエラーで取得件数が不一致
			app.writeLog(TAG, "Error occured. masterList.size=" + masterList.size() + ". newList.size=" + newList.size());
		}
	}
	
	/** 通信用スレッド実行メソッド */
	private void startSearchData(String title, String author){
		// 非同期通信実行準備
		GetRequestBooksBookSearch task = new GetRequestBooksBookSearch(this);
		task.setOnRequestCompleteListener(this);
		task.execute(title, author);
	}
	
	/** GetRequestBooksBookSearchの処理完了イベント */
	@Override
	public void onRequestComplete(BooksBookSearchBean resultBean) {
		// A failed or errored search, or one without a book, is added without a result, and
		// checkResult keeps the old entry for it.
		if (resultBean != null && resultBean.error == null && resultBean.Items.size() != 0) {
			// 取得に成功した場合のみ結果をtargetInfoに設定する
			targetInfo.setResult(resultBean);
		}
		newList.add(targetInfo);
		
		// 次のデータを検索
		updateGetContent();
	}
	
	/** サービスタイマー起動 */
	public static void startServiceTimer(Context ctx) {
		RakutenBooksSearchApplication app = null;
		long interval = 0;
		List<SearchInfo> list = null;
		
		if (ctx instanceof Activity) {
			app = (RakutenBooksSearchApplication)((Activity) ctx).getApplication();
			interval = app.getAutocheckInterval(ctx);
			app.writeLog(TAG, "startServiceTimer(" + interval + ")");
			list = app.getList();
		}
		else if (ctx instanceof Service) {
			app = (RakutenBooksSearchApplication)((Service) ctx).getApplication();
			interval = app.getAutocheckInterval(ctx);
			app.writeLog(TAG, "startServiceTimer(" + interval + ")");
			list = app.getList();
		}
		
		if (list.size() == 0) {
			app.writeLog(TAG, "list.size()=0");
		}
		else {
			// An interval of 0 sets no alarm.
			if (interval != 0) {
				AlarmManager am = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
				Intent intent = new Intent(ctx, GetContentService.class);
				long nextStartTime = app.getNextStartTime();
				// Suppose the interval is one hour and the stored start lies three hours ahead.
				// The gap exceeds the interval, so the start is moved to now plus one hour. A
				// stored time in the past is kept, and AlarmManager delivers a past trigger at
				// once.
				if (nextStartTime - System.currentTimeMillis() > interval) {
					// 次回起動時刻がインターバルより先の場合は現在時刻+インターバルに補正する
					nextStartTime = System.currentTimeMillis() + interval;
					app.setNextStartTime(nextStartTime);
				}
				
				// The intent and request code 0 match those in stopServiceTimer, so the
				// PendingIntents compare equal and cancel can find this alarm. FLAG_UPDATE_CURRENT
				// reuses an existing PendingIntent.
				PendingIntent pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// RTC_WAKEUP fires at wall-clock time even while the device sleeps, then repeats
				// every interval milliseconds.
				am.setRepeating(AlarmManager.RTC_WAKEUP, nextStartTime, interval, pi);
				
				// 次回実行予定をログに出力
				app.writeLog(TAG, "Next time is " + DateFormat.format("yyyy/MM/dd kk:mm:ss", nextStartTime));
			}
		}
	}
	
	/** サービスタイマー停止 */
	public static void stopServiceTimer(Context ctx) {
		RakutenBooksSearchApplication app = null;
		List<SearchInfo> list = null;
		
		if (ctx instanceof Activity) {
			app = (RakutenBooksSearchApplication)((Activity) ctx).getApplication();
			app.writeLog(TAG, "stopServiceTimer(Activity)");
			list = app.getList();
		}
		else if (ctx instanceof Service) {
			app = (RakutenBooksSearchApplication)((Service) ctx).getApplication();
			app.writeLog(TAG, "stopServiceTimer(Service)");
			list = app.getList();
		}
		
		if (list.size() == 0) {
			app.writeLog(TAG, "list.size()=0");
		} else {
			// The alarm is cancelled only when the list is non-empty, which mirrors the check in
			// startServiceTimer.
			AlarmManager am = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
			Intent intent = new Intent(ctx, GetContentService.class);
			PendingIntent pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);
		}
	}
}
