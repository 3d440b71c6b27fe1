/*
 * Static helpers: joining lists into one new ArrayList, and equality that tolerates null.
 */
package jp.lorlevik.fluctsdk;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class LorlevikUtils {
    private LorlevikUtils() {
    }

    /**
     * Joins the lists in the order they are given.
     */
    @SafeVarargs
    public static <T> List<T> createList(List<T>... lists) {
        // A fresh list, so none of the inputs is changed; a null list among the arguments makes
        // addAll throw a NullPointerException.
        final List<T> result = new ArrayList<>();
        for (List<T> list : lists) {
            result.addAll(list);
        }
        return result;
    }

    public static boolean objectsEquals(@Nullable Object a, @Nullable Object b) {
        // True when both are null or the same reference; otherwise it defers to a.equals(b), so a
        // null a with a non-null b gives false.
        return (a == b) || (a != null && a.equals(b));
    }
}
