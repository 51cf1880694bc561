/*
 * Callback that receives the decoded search result, or null when decoding failed.
 */
package org.lordalia.rakuten;

import org.lordalia.rakuten.BooksBookSearch.BooksBookSearchBean;

public interface OnRequestBooksBookSearchCompleteListener {
	public void onRequestComplete(BooksBookSearchBean bbsb);
}
