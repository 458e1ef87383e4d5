/*
 * Builds the SQL text for a name search in one language.
 */
package com.sylerel.medical.app.utils;

import android.database.DatabaseUtils;

public final class SearchQueryBuilder {
    /**
     * SQL for the words of the language whose name holds the term, as rows (_id, Name,
     * definition); the definition is empty where the database holds no full text. Returns an
     * empty string for an empty term.
     */
    public static String build(String term, int langId) {
        if (term == null || term.trim().isEmpty()) {
            return "";
        }
        // For example, " asp " with language 1 gives "... WHERE Lang=1 AND Name LIKE '%asp%' ORDER
        // BY Name". sqlEscapeString quotes the pattern and doubles any single quote inside it.
        return String.format("SELECT _id, Name, '' AS definition FROM dictionary WHERE Lang=%d AND Name LIKE %s ORDER BY Name",
                langId, DatabaseUtils.sqlEscapeString("%" + term.trim() + "%"));
    }
}
