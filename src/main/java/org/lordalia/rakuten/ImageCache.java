/*
 * Process-wide map from URL to Bitmap with strong references, so entries stay until clear is
 * called.
 */
package org.lordalia.rakuten;

import android.graphics.Bitmap;

import java.util.HashMap;

//静的なイメージキャッシュ
public class ImageCache {
	private static HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	//キャッシュがあれば返す
	public static Bitmap getImage(String keyURL) {
		Bitmap bitmap = null;
		// A stored null and an absent key both come back as null.
		if (mCache.containsKey(keyURL)) {
			bitmap = mCache.get(keyURL);
		}
		return bitmap;
	}

	//URLイメージキャッシュに登録する
	public static void setImage(String keyURL, Bitmap bitmap) {
		// The first bitmap stored for a URL is kept, and later ones for it are ignored.
		if (!mCache.containsKey(keyURL)) {
			mCache.put(keyURL, bitmap);
		}
	}

	public static void clear() {
		mCache.clear();
		mCache = new HashMap<String, Bitmap>();
	}
}
