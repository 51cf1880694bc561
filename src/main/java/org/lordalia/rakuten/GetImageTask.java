/*
 * Loads one image for one ImageView off the UI thread, reuses the shared ImageCache, and reports
 * the result through OnGetImageListener. The view's tag is read at construction and compared again
 * after loading, so a view that now shows another URL gets no stale callback.
 */
package org.lordalia.rakuten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class GetImageTask extends AsyncTask<String, Void, Bitmap> {
	private final static String TAG = "GetImageTask";

	private OnGetImageListener mListener;
	private Context mContext;
	private ImageView mImageView;
	private String mTag;

	//コンストラクタ
	public GetImageTask(Context context, ImageView iv) {
		mContext = context;
		mImageView = iv;
		// The view must already carry a tag, and its string form is what onPostExecute compares.
		mTag = iv.getTag().toString();
	}

	//リスナーをセット
	public void setOnGetImageListener(OnGetImageListener listener) {
		mListener = listener;
	}

	//画像を非同期取得
	@Override
	protected Bitmap doInBackground(String... arg0) {
		// Tasks sharing one context run this block one at a time, so a later task for the same URL
		// finds the bitmap that an earlier one cached.
		synchronized (mContext) {
			Bitmap bitmap = ImageCache.getImage(arg0[0]);
			if (bitmap == null) {
				try {
					if (arg0[0] != null) {
						URL url = new URL(arg0[0]);
						try (InputStream in = (InputStream)url.getContent()) {
							bitmap = BitmapFactory.decodeStream(in);
						}
						ImageCache.setImage(arg0[0], bitmap);
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, "Error:" + e.toString());
				} catch (IOException e) {
					Log.e(TAG, "Error:" + e.toString());
				}
			}
			return bitmap;
		}
	}

	//イベント通知
	@Override
	protected void onPostExecute(Bitmap result) {
		// The result, which may be null, is dropped when there is no listener or the tag has
		// changed.
		if (mListener == null || !mTag.equals(mImageView.getTag())) {
			return;
		}

		//メインイベントの通知
		mListener.onComplete(mImageView, result);
	}
}
