/*
 * Loads images from URLs into ImageViews through a single static instance, with at most TASK_COUNT
 * downloads in flight and bitmaps cached by soft reference. setImage tags the view with its URL
 * and serves a cached bitmap at once, or hands the request to getImage. A URL that is already
 * downloading or queued gets the view appended to its existing list, so each URL is fetched once.
 * When a task finishes it fills the views whose tag still matches, caches the bitmap, and then
 * starts the next queued URL. cancel stops every running task and drops all pending requests.
 */
package org.lordalia.rakuten;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

///////////////////////////////////////////////////
//
//	URLの画像を取得してImageViewにセットするクラス
//	強制終了しても最後まで取得されるわけではない
//
///////////////////////////////////////////////////
public class GetImage {
	//同時に実行するタスク数
	private static final int TASK_COUNT = 1;

	//自身を格納する変数
	private static GetImage instance = new GetImage();

	//リクエストキュー
	private LinkedList<String> requestQueue = new LinkedList<String>();
	//URL別のキュー(URL-ImageViewのリスト)
	private Map<String, List<ImageView>> queueMap = new HashMap<String, List<ImageView>>();
	//リクエスト済みのURL
	private Map<String, GetImageTask> requestMap = new HashMap<String, GetImageTask>();

	//キャッシュ
	private static class ImageCache {
		/**
		 * Soft references let the VM reclaim bitmaps under memory pressure, so a cache hit can
		 * still return null after collection.
		 */
		private static Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();

		static Bitmap getImage(String str) {
			SoftReference<Bitmap> reference = map.get(str);
			if (reference != null) {
				return reference.get();
			}
			return null;
		}

		static void setImage(String str, Bitmap bitmap) {
			map.put(str, new SoftReference<Bitmap>(bitmap));
		}

		static void clear() {
			map.clear();
		}
	}

	//キャッシュのクリア
	public synchronized static void clearCache() {
		ImageCache.clear();
	}

	//タスクの強制終了
	public synchronized static void cancel() {
		instance.interrupt();
	}
	/**
	 * Cancelled AsyncTasks skip onPostExecute, so no queued URL is started afterwards, and the
	 * queue itself is emptied as well.
	 */
	private synchronized void interrupt() {
		Set<String> set = requestMap.keySet();
		for(Iterator<String> ite = set.iterator(); ite.hasNext();) {
			String url = ite.next();
			requestMap.get(url).cancel(true);
		}
		requestMap.clear();
		requestQueue.clear();
		queueMap.clear();
	}

	//画像のセット（エントリポイント）
	public synchronized static void setImage(String url, ImageView imageView) {
		// The tag is set before the cache check, so a download started earlier for this view will
		// no longer match and will leave it alone.
		imageView.setTag(url);
		Bitmap bmp = ImageCache.getImage(url);
		if (bmp != null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(bmp);
		} else {
			instance.getImage(url, imageView);
		}
	}

	//画像リクエスト
	private synchronized void getImage(String url, ImageView imageView) {
		// URLs move through three states: running (in requestMap), waiting (in requestQueue and
		// queueMap) or unknown, and a URL is in only one of them.
		GetImageTask task = instance.requestMap.get(url);
		if (task != null) {
			//リクエスト済みの場合
			task.getList().add(imageView);
		} else if (instance.requestQueue.contains(url)) {
			//すでにキューに入っている場合
			instance.queueMap.get(url).add(imageView);
		} else {
			List<ImageView> list = new ArrayList<ImageView>();
			list.add(imageView);
			// With TASK_COUNT 1, if A is loading and B arrives, B is queued; a second view for B
			// joins B's list; when A finishes, B starts with both views.
			if (instance.requestMap.size() >= TASK_COUNT) {
				//キューに追加
				instance.requestQueue.offer(url);
				instance.queueMap.put(url, list);
			} else {
				newTask(url, list).execute();
			}
		}
	}

	//新しいタスクの生成
	GetImageTask newTask(String url, List<ImageView> list) {
		GetImageTask task = new GetImageTask(url, list) {
			@Override
			protected void onPostExecute(Bitmap result) {
				// The base onPostExecute runs first and sets the bitmap on views whose tag still
				// matches.
				super.onPostExecute(result);
				String url = getUrl();
				if (result != null) {
					ImageCache.setImage(url, result);
				}
				// The URL is removed before the next one starts, so requestMap never holds more
				// than one running task here.
				instance.requestMap.remove(url);
				String nextUrl = instance.requestQueue.poll();
				if (nextUrl != null) {
					List<ImageView> nextList = instance.queueMap.get(nextUrl);
					// The view list leaves queueMap when its task is created, and from then on the
					// task owns it.
					instance.queueMap.remove(nextUrl);
					newTask(nextUrl, nextList).execute();
				}
			}
		};
		// The task is registered here, before execute, so calls made in the meantime find it and
		// add their views to its list.
		instance.requestMap.put(url, task);
		return task;
	}

	//画像取得（非同期）
	private class GetImageTask extends AsyncTask<Void, Void, Bitmap> {
		private final static String TAG = "GetImageTask";
		private String url;
		private List<ImageView> list;

		//コンストラクタ
		GetImageTask(String url, List<ImageView> list) {
			this.url = url;
			this.list = list;
		}

		//画像を非同期取得
		@Override
		protected Bitmap doInBackground(Void... voids) {
			try {
				URL newurl = new URL(url);
				// A failed decode returns null, and onPostExecute then leaves the views unchanged
				// and caches nothing.
				try (InputStream in = (InputStream)newurl.getContent()) {
					return BitmapFactory.decodeStream(in);
				}
			} catch (MalformedURLException e) {
				Log.e(TAG, "Error:" + e.toString());
			} catch (IOException e) {
				Log.e(TAG, "Error:" + e.toString());
			}
			return null;
		}

		//画像を更新
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				Iterator<ImageView> ite = list.iterator();
				while (ite.hasNext()) {
					ImageView imageView = ite.next();
					// A view that has since been tagged with another URL is skipped, so a stale
					// image is not shown in it.
					if (imageView.getTag().equals(url)) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(result);
					}
				}
			}
		}

		//リストの取得
		List<ImageView> getList() {
			return list;
		}
		//URLの取得
		String getUrl() {
			return url;
		}
	}
}
