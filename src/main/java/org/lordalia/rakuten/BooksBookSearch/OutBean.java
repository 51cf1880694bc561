/*
 * Top-level response holder that pairs a BodyBean with a HeaderBean, both serializable.
 */
package org.lordalia.rakuten.BooksBookSearch;

import java.io.Serializable;

public class OutBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public BodyBean Body;
	public HeaderBean Header;
}
