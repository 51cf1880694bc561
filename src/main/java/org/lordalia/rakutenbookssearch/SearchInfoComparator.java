/*
 * Sorts saved searches newest first by the sales date of the first book in each result, placing
 * entries without a result after all others.
 */
package org.lordalia.rakutenbookssearch;

import java.util.Comparator;

/**
 * 先頭の本の発売日が新しい順に並べる. 検索結果のないものは最後.
 */
public class SearchInfoComparator implements Comparator<SearchInfo> {

    @Override
    public int compare(SearchInfo lhs, SearchInfo rhs) {
        if (lhs.getResult() == null || rhs.getResult() == null) {
            // This returns 1 when only lhs lacks a result, -1 when only rhs lacks one, and 0 when
            // both lack one.
            return (lhs.getResult() == null ? 1 : 0) - (rhs.getResult() == null ? 1 : 0);
        }
        // "2012年05月10日", "2012年05月", "2012年" are compared as text, newest first.
        String lhsDate = lhs.getResult().Items.get(0).Item.salesDate;
        String rhsDate = rhs.getResult().Items.get(0).Item.salesDate;
        return rhsDate.compareTo(lhsDate);
    }
}
