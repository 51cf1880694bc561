/*
 * Serializable holder for request arguments, each one an ArgParamBean that pairs a string value
 * with a content flag.
 */
package org.lordalia.rakuten.BooksBookSearch;

import java.io.Serializable;

public class ArgBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArgParamBean UserAgent;
	public ArgParamBean operation;
	public ArgParamBean version;
	public ArgParamBean author;
	public ArgParamBean affiliateId;
	public ArgParamBean apiVersion;
	public ArgParamBean developerId;
	public ArgParamBean sort;
}
