/*
 * GetRequestBooksBookSearch decodes the search reply into this type, which holds the error
 * strings, the paging counters and the list of result items.
 */
package org.lordalia.rakuten.BooksBookSearch;

import java.io.Serializable;
import java.util.List;

public class BooksBookSearchBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String error;
	public String error_description;
	public int pageCount;
	public int page;
	public int first;
	public int last;
	public int hits;
	public int carrier;
	public int count;
	public List<ItemsBean> Items;
}
