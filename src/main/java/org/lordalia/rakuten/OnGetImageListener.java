/*
 * Callback that receives the ImageView and the loaded bitmap, which may be null.
 */
package org.lordalia.rakuten;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnGetImageListener {
	public void onComplete(ImageView iv, Bitmap bitmap);
}
