/*
 * Wraps a single ArgBean under the field Arg, and serializes with it.
 */
package org.lordalia.rakuten.BooksBookSearch;

import java.io.Serializable;

public class ArgsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArgBean Arg;
}
