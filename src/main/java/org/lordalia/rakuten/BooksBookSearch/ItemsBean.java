/*
 * Wraps one ItemBean and is the element type of the BooksBookSearchBean Items list.
 */
package org.lordalia.rakuten.BooksBookSearch;

import java.io.Serializable;

public class ItemsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public ItemBean Item;
}
