/*
 * Holds one book record as public fields: titles and their kana readings, author, publisher, ISBN,
 * list, item and discount prices, review average and count, image and page URLs, sales date and
 * genre. It also has a boolean checkRead flag that the item can be marked with.
 */
package org.lordalia.rakuten.BooksBookSearch;

import java.io.Serializable;

public class ItemBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String itemCaption;
	public String titleKana;
	public String mediumImageUrl;
	public String affiliateUrl;
	public String smallImageUrl;
	public String contents;
	public String contentsKana;
	public String size;
	public String largeImageUrl;
	public String subTitleKana;
	public String seriesNameKana;
	public String author;
	public String publisherName;
	public int discountPrice;
	public int limitedFlag;
	public String isbn;
	public String itemUrl;
	public String availability;
	public double reviewAverage;
	public int postageFlag;
	public String authorKana;
	public int itemPrice;
	public String title;
	public String subTitle;
	public String booksGenreID;
	public double discountRate;
	public String seriesName;
	public String salesDate;
	public String chirayomiUrl;
	public int reviewCount;
	public int listPrice;
	//チェックを表す
	public boolean checkRead;
}
