/*
 * Holds status code and message strings as the header of an OutBean.
 */
package org.lordalia.rakuten.BooksBookSearch;

import java.io.Serializable;

public class HeaderBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Status;
	public String StatusMsg;
}
