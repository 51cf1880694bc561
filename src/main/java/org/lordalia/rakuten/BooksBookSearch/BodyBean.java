/*
 * Wraps the BooksBookSearchBean result as the body of an OutBean.
 */
package org.lordalia.rakuten.BooksBookSearch;

import java.io.Serializable;

public class BodyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public BooksBookSearchBean BooksBookSearch;
}
