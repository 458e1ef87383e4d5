/*
 * Toggles a word's favourite state through the content provider, then reads the word back to
 * report the new state.
 */
package com.sylerel.medical.app.data.models;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.sylerel.medical.app.data.contract.ProviderContract;

public class Favorite {
    /**
     * Flips the word's favourite flag and returns true when it is now a favourite.
     */
    public static boolean toggleFavorite(Context context, int id) {
        // The provider flips the stored flag and ignores the values, so two calls restore the
        // original state.
        context.getContentResolver().update(ContentUris.withAppendedId(ProviderContract.FavoriteContract.favoriteUri, id), null, null, null);
        try (Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(ProviderContract.DetailContract.titleUri, id), null, null, null, null)) {
            // A null cursor or an empty result answers false.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("is_favorites")) > 0;
        }
    }
}
