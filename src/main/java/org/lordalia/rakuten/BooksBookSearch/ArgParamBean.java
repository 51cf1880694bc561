/*
 * One argument entry, holding its string value and a boolean content flag.
 */
package org.lordalia.rakuten.BooksBookSearch;

import java.io.Serializable;

public class ArgParamBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean content;
	public String value;
}
