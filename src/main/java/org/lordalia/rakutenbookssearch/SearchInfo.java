/*
 * A serializable record of one saved search, holding the title and author used to query, the last
 * result and the new-arrival flag. The application's data file writes and reads each instance
 * whole.
 */
package org.lordalia.rakutenbookssearch;

import java.io.Serializable;

import org.lordalia.rakuten.BooksBookSearch.BooksBookSearchBean;

/**
 * 保存する検索条件(タイトル・著者)と最後の検索結果.
 */
public class SearchInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets files saved earlier still deserialise after compatible changes
     * to the fields.
     */
    private static final long serialVersionUID = 1L;

    /** 書籍のタイトル. */
    private String title;
    /** 著者名. */
    private String author;
    /** 最後の検索結果. */
    private BooksBookSearchBean result;
    /** 新着(先頭の本の発売日が変わった). */
    private boolean updated;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public BooksBookSearchBean getResult() {
        return result;
    }

    /**
     * The result may be null; SearchInfoComparator sorts such entries last.
     */
    public void setResult(BooksBookSearchBean result) {
        this.result = result;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
