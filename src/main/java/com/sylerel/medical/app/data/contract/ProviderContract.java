/*
 * Collects content URIs under a single authority. Each nested class groups the paths for one kind
 * of data, and every URI is baseUri with one path segment appended, for example baseUri followed
 * by /titles. Implementing BaseColumns gives each group the standard _ID and _COUNT column names.
 */
package com.sylerel.medical.app.data.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ProviderContract {
    /**
     * Every URI below is built from this one, so changing the authority here changes all of them.
     */
    public static final Uri baseUri = Uri.parse("content://com.soft24hours.directorys.directorynames.free.base");

    public static final class SearchContract implements BaseColumns {
        public static final Uri titlesUri = baseUri.buildUpon().appendPath("titles").build();
        public static final Uri searchUri = baseUri.buildUpon().appendPath("search").build();
        public static final Uri favoritesUri = baseUri.buildUpon().appendPath("favorites").build();

    }

    public static final class DetailContract implements BaseColumns {
        public static final Uri titleUri = baseUri.buildUpon().appendPath("title").build();
        public static final Uri detailUri = baseUri.buildUpon().appendPath("detail").build();
        public static final Uri detailByUrlUri = baseUri.buildUpon().appendPath("detail_by_url").build();

    }

    public static final class ImageContract implements BaseColumns {
        public static final Uri baseImageUri = baseUri.buildUpon().appendPath("base_image4item").build();
        public static final Uri imageListUri = baseUri.buildUpon().appendPath("list_images4item").build();

    }

    public static final class BlockContentContract implements BaseColumns {
        public static final Uri blockContentUri = baseUri.buildUpon().appendPath("block_content").build();

    }

    public static final class FavoriteContract implements BaseColumns {
        public static final Uri favoriteUri = baseUri.buildUpon().appendPath("favorite").build();

    }

    public static final class HistoryContract implements BaseColumns {
        public static final Uri historyUri = baseUri.buildUpon().appendPath("history").build();
        /**
         * DatabaseHelper appends a history row id to this URI with ContentUris.withAppendedId.
         */
        public static final Uri historyItemUri = baseUri.buildUpon().appendPath("history_iem").build();
    }
}
