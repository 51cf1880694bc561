/*
 * Runs one book search off the UI thread. It builds the query URL from a title and an author and
 * reads the whole reply as text. Back on the UI thread, it decodes the reply into a
 * BooksBookSearchBean and passes it to the listener. An optional progress dialog is shown in
 * onPreExecute and dismissed in onPostExecute, so setDialogEnabled and
 * setOnRequestCompleteListener must be called before execute.
 */
package org.lordalia.rakuten;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import net.arnx.jsonic.JSON;

import org.lordalia.rakuten.BooksBookSearch.BooksBookSearchBean;
import org.lordalia.rakutenbookssearch.R;

public class GetRequestBooksBookSearch extends AsyncTask<String, Void, String> {
	private static String URL = "/services/api/BooksBook/Search/20130522?applicationId=YOUR_APPLICATION_ID&affiliateId=YOUR_AFFILIATE_ID&sort=%2dreleaseDate";
	private static String URL2 = "http://api.rakuten.co.jp/rws/3.0/json?developerId=YOUR_DEVELOPER_ID&affiliateId=YOUR_AFFILIATE_ID&operation=BooksBookSearch&version=2011-07-07&sort=%2dreleaseDate";
	private static String KEY_TITLE = "&title=";
	private static String KEY_AUTHOR = "&author=";
	private OnRequestBooksBookSearchCompleteListener listener;
	private ProgressDialog dialog;
	private boolean dispDialogFlag;

	//コンストラクタ
	public GetRequestBooksBookSearch(Context ctx) {
		//プログレスダイアログの生成
		dialog = new ProgressDialog(ctx);
		//ローカライズされた文字列を表示する
		dialog.setMessage(ctx.getResources().getString(R.string.progress_dialog_message));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	public void setDialogEnabled(boolean stat) {
		dispDialogFlag = stat;
	}

	public void setOnRequestCompleteListener(OnRequestBooksBookSearchCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		// Callers pass exactly two strings, title then author, and any other count yields a null
		// result.
		if (params.length != 2) {
			return null;
		}
		String title = params[0];
		String author = params[1];

		//リクエストURIの組み立て
		// The system property books.api.base points the search at another server.
		StringBuilder uri = new StringBuilder(System.getProperty("books.api.base", "https://app.rakuten.co.jp") + URL);
		try {
			// Null or empty terms are left out, so a title alone gives only the title parameter,
			// percent-encoded as UTF-8.
			if (title != null && title.length() != 0) {
				uri.append(KEY_TITLE);
				uri.append(URLEncoder.encode(title, "UTF-8"));
			}
			if (author != null && author.length() != 0) {
				uri.append(KEY_AUTHOR);
				uri.append(URLEncoder.encode(author, "UTF-8"));
			}

			//リクエスト送信
			URL url = new URL(uri.toString());
			try (BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream) url.getContent()))) {
				StringBuilder builder = new StringBuilder();
				while (true) {
					String str = reader.readLine();
					// Line breaks are dropped while the lines are joined.
					if (str == null) break;
					builder.append(str);
				}
				return builder.toString();
			}
		} catch (Exception e) {
			return null;
		}
	}

	//バックグランド処理終了後に呼ばれる
	@Override
	protected void onPostExecute(String result) {
		//プログレスダイアログの非表示
		if (dispDialogFlag) {
			dialog.dismiss();
			// The dialog is released once it is dismissed, so this instance cannot show it again.
			dialog = null;
		}

		//メインイベントの通知
		if (listener != null) {
			BooksBookSearchBean bbs = null;
			// If decoding throws, bbs stays null, and the listener is called in either case.
			try {
				bbs = JSON.decode(result, BooksBookSearchBean.class);
			} catch (Exception ex) {
			}
			listener.onRequestComplete(bbs);
		}
	}

	@Override
	protected void onPreExecute() {
		//メインのUIスレッドで実行される
		super.onPreExecute();

		//プログレスダイアログの表示
		if (dispDialogFlag) {
			dialog.show();
		}
	}
}
