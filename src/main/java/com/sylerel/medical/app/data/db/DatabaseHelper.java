/*
 * Manages the app's on-device SQLite files: a per-language main database and an optional
 * full-text-search database. Both are unpacked from zipped raw resources into a data directory
 * chosen at construction. unpackDatabase and initFts run first, under the instance lock. They
 * extract a file when it is missing and extract it again when its stored dbversion is below
 * AppConfig.databaseVersion, and a main-database upgrade carries favorites across. The query
 * methods then share the public database handle, search prefers the FTS handle, and closeDatabases
 * releases both.
 */
package com.sylerel.medical.app.data.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.a.c.g;
import com.google.firebase.crashlytics.a.c.g$2;
import com.google.firebase.crashlytics.a.c.h;
import com.google.firebase.crashlytics.a.c.h$7;
import com.google.firebase.crashlytics.c;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.AppConfig;
import com.sylerel.medical.app.application.MyApplication;
import com.sylerel.medical.app.utils.FileUtils;
import com.sylerel.medical.app.utils.LanguageIds;
import com.sylerel.medical.app.utils.SearchQueryBuilder;
import com.sylerel.medical.app.data.contract.ProviderContract;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.data.unzip.UnzipProgressListener;
import com.sylerel.medical.app.ui.common.LocaleUtils;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One process-wide instance comes from getInstance; the unpacking, open and close methods
 * synchronize on it, while the query methods do not.
 */
public class DatabaseHelper {
    private static DatabaseHelper instance;
    private final String tag = DatabaseHelper.class.getSimpleName();
    /**
     * Null until openDatabase runs, and still non-null after closeDatabases, which is why
     * openDatabase also checks isOpen.
     */
    public SQLiteDatabase database;
    /**
     * Must be set before initFts: when false, initFts deletes any FTS file and openFts opens
     * nothing.
     */
    public boolean withExternalFulltextSearch = false;
    private SQLiteDatabase ftsDatabase;
    /**
     * Stays null when no context was given or neither files directory exists; unpackDatabase and
     * initFts then throw an Error.
     */
    private File dataDir = null;

    /**
     * Prefers the app-specific external files directory and falls back to internal storage when
     * the external one is unavailable.
     */
    private DatabaseHelper(Context context) {
        File dir;
        if (context != null) {
            dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            if (dir != null) {
                dataDir = dir;
            }
        }
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever they
     * pass.
     */
    public static DatabaseHelper getInstance(Context context) {
        synchronized (DatabaseHelper.class) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }
        }
        return instance;
    }

    /**
     * A legacy base.db or an existing per-language file goes through the version check, while a
     * missing file is created and filled from the zip. A copy failure for a fresh file is rethrown
     * as an unchecked Error.
     */
    public final void unpackDatabase(UnzipProgressListener unzipProgressListener) throws IOException {
        synchronized (this) {
            if (dataDir == null) {
                throw new Error("Error can't get path for files");
            }

            dataDir.mkdirs();
            if (dataDir.mkdirs() || dataDir.isDirectory()) {
                if (hasLegacyDb()) {
                    upgradeDatabaseIfNeeded(unzipProgressListener);
                } else {
                    if (new File(dataDir, getBaseDbName()).exists()) {
                        upgradeDatabaseIfNeeded(unzipProgressListener);
                    } else {
                        new File(dataDir, getBaseDbName()).createNewFile();
                        try {
                            copyDatabaseFromZip(unzipProgressListener);
                        } catch (IOException e) {
                            throw new Error("Error copying database", e);
                        }
                    }

                }
            } else {
                throw new Error("Error can't create path");
            }
        }
    }

    /**
     * Example: a stored version of 4 with a configured 5 runs migrateFavorites, while a stored 5
     * leaves the file untouched.
     */
    private void upgradeDatabaseIfNeeded(UnzipProgressListener unzipProgressListener) throws IOException {
        int readDbVersion = readDbVersion();
        if (readDbVersion < AppConfig.databaseVersion) {
            migrateFavorites(unzipProgressListener);
        }
    }

    /**
     * Favorites must be read first because copyDatabaseFromZip deletes every file in the data
     * directory. The legacy base.db is then removed and the database reopened, so openDatabase
     * resolves to the new per-language file before the saved favorites are written back.
     */
    private void migrateFavorites(UnzipProgressListener unzipProgressListener) throws IOException {
        openDatabase();

        List<FavoriteItem> favorites = new ArrayList<>();
        Cursor favoritesCursor = null;
        try {
            favoritesCursor = queryFavorites();
            unzipProgressListener.onProgress(MyApplication.getAppContext().getResources().getString(R.string.unpack_db), 1);

            if (favoritesCursor != null && favoritesCursor.moveToFirst()) {
                do {
                    FavoriteItem favoriteItem = new FavoriteItem();
                    // Indexes follow queryFavorites's select list: 0 is Lang, 1 is Name.
                    favoriteItem.lang = favoritesCursor.getInt(0);
                    favoriteItem.itemName = favoritesCursor.getString(1);
                    favorites.add(favoriteItem);
                }
                while (favoritesCursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure here only loses the favorites; the upgrade still runs with whatever was
            // collected.
            Log.e("UNZIP", "Can't get favorites from prev db", e);
        }
        if (favoritesCursor != null) {
            favoritesCursor.close();
        }

        copyDatabaseFromZip(unzipProgressListener);

        closeDatabases();
        deleteOldDatabase();
        openDatabase();
        try {
            for (FavoriteItem favorite : favorites) {
                markFavorite(favorite);
            }
        } finally {
            // Leaves the main handle closed, so callers must call openDatabase before querying.
            database.close();
        }
    }

    /**
     * Removes only the legacy base.db; if File.delete fails it tries Context.deleteFile with the
     * same name, and any error is logged and swallowed.
     */
    private void deleteOldDatabase() {
        try {
            File db = new File(dataDir, "base.db");
            if (!db.delete()) {
                MyApplication.getAppContext().deleteFile(db.getName());
            }
        } catch (Exception e) {
            Log.e("UNZIP", "error delete oldDb", e);
        }
    }

    private Cursor queryFavorites() {
        String sqlFavorites = String.format("Select %s, %s  FROM %s  WHERE %s > 0 ",
                "Lang",
                "Name",
                "dictionary",
                "is_favorites");

        if (this.database == null) {
            return null;
        } else
            return this.database.query(sqlFavorites);

    }

    /**
     * Reads dbversion from the parameters table and falls back to 1 when the table or the row is
     * missing. Opens the main database itself and closes both handles before returning.
     */
    private int readDbVersion() {
        int dbVersion = 1;
        Cursor versionCursor = null;
        Cursor tableCursor = null;

        openDatabase();

        try {
            tableCursor = this.database.query("select * from sqlite_master where type='table' and tbl_name='parameters'");

            if (tableCursor.moveToFirst()) {
                tableCursor.close();
                versionCursor = this.database.query("select ParameterValue from parameters where ParameterName='dbversion'");
                if (versionCursor.moveToFirst()) {
                    dbVersion = versionCursor.getInt(versionCursor.getColumnIndex("ParameterValue"));
                }
                versionCursor.close();
            }

        } finally {
            if (tableCursor != null)
                tableCursor.close();
            if (versionCursor != null)
                versionCursor.close();
            closeDatabases();
        }

        return dbVersion;
    }

    /**
     * Same lookup as readDbVersion but on the FTS file, with no sqlite_master check first; initFts
     * calls it only when full-text search is enabled.
     */
    private int readFtsDbVersion() {
        openFts();
        try (Cursor versionCursor = this.ftsDatabase.query("select ParameterValue from parameters where ParameterName='dbversion'")) {
            return versionCursor.moveToFirst() ? versionCursor.getInt(versionCursor.getColumnIndex("ParameterValue")) : 1;
        } finally {
            closeDatabases();
        }
    }

    /**
     * Streams the zip entry named like getBaseDbName from the raw base resource into that file in
     * 32 KB chunks. The return stops after the first matching entry, and the finally block closes
     * all streams.
     */
    private void copyDatabaseFromZip(UnzipProgressListener unzipProgressListener) throws IOException {
        Context appContext = MyApplication.getAppContext();
        // Every file is removed, including any FTS file, so initFts extracts it again when
        // full-text search is enabled.
        for (File file : dataDir.listFiles()) {
            FileUtils.deleteFile(file);
        }
        InputStream rawStream = appContext.getResources().openRawResource(R.raw.base);
        File destFile = new File(dataDir, getBaseDbName());
        FileOutputStream destStream = new FileOutputStream(destFile.getAbsolutePath());
        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(rawStream));
        try {
            ZipEntry ze;

            String stepName = MyApplication.getAppContext().getResources().getString(R.string.unpack_db);
            int progressValue = 0;
            long uncompressedSize = 0;
            long uncompressedLength = 0;
            while ((ze = zipStream.getNextEntry()) != null) {
                if (ze.getName().equals(getBaseDbName())) {
                    uncompressedLength = ze.getSize();

                    int bytesRead;
                    byte[] buffer = new byte[32 * 1024];
                    while ((bytesRead = zipStream.read(buffer)) != -1) {
                        destStream.write(buffer, 0, bytesRead);
                        uncompressedSize += bytesRead;
                        // Progress is a whole percentage of the entry's declared size, reported
                        // only when it changes. Example: for a 40,000,000-byte entry, after
                        // 10,000,000 bytes scaledSize/length is 25, so onProgress gets 25 once
                        // rather than on every chunk.
                        long scaledSize = uncompressedSize * 100;

                        if (scaledSize / uncompressedLength != progressValue) {
                            progressValue = (int) (scaledSize / uncompressedLength);
                            unzipProgressListener.onProgress(stepName, progressValue);
                        }
                    }
                    return;
                }
            }

        } finally {
            zipStream.close();
            destStream.flush();
            destStream.close();
            rawStream.close();
        }
    }

    /**
     * No data is migrated here: an outdated FTS file is simply overwritten from the archive.
     */
    public final void initFts(UnzipProgressListener unzipProgressListener) throws IOException {
        synchronized (this) {
            if (dataDir == null) {
                throw new Error("Error can't get path for files");
            }
            if (withExternalFulltextSearch) {
                if (new File(dataDir, getFtsDbName()).exists()) {
                    int dbVersion = readFtsDbVersion();
                    if (dbVersion < AppConfig.databaseVersion) {
                        copyFtsFromZip(unzipProgressListener);
                    }
                } else {
                    File ftsFile = new File(dataDir, getFtsDbName());
                    try {
                        ftsFile.createNewFile();
                        copyFtsFromZip(unzipProgressListener);
                    } catch (IOException e) {
                        throw new Error("Error copying database", e);
                    }
                }
            } else
                new File(dataDir, getFtsDbName()).delete();
        }
    }

    private void copyFtsFromZip(UnzipProgressListener unzipProgressListener) throws IOException {
        Context appContext = MyApplication.getAppContext();
        // The raw resource named fts is looked up in a package named by a fixed prefix plus the
        // features_fts_name_template string. getIdentifier returns 0 when no such resource exists,
        // and openRawResource then throws.
        int ftsid = appContext.getResources().getIdentifier("fts", "raw",
                "com.soft24hours.directorys.directorynames.free." +
                        MyApplication.getAppContext().getResources().getString(R.string.features_fts_name_template));
        InputStream rawStream = appContext.getResources().openRawResource(ftsid);
        File destFile = new File(dataDir, getFtsDbName());
        FileOutputStream destStream = new FileOutputStream(destFile.getAbsolutePath());
        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(rawStream));
        try {
            ZipEntry zipEntry;

            String stepName = MyApplication.getAppContext().getResources().getString(R.string.unpack_fts);
            int progressValue = 0;
            long uncompressedSize = 0;
            long zipEntrySize = 0;
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                // Same chunked copy and percentage reporting as copyDatabaseFromZip, but under the
                // unpack_fts step and without clearing the directory first.
                if (zipEntry.getName().equals(getFtsDbName())) {
                    zipEntrySize = zipEntry.getSize();
                    byte[] buffer = new byte[32 * 1024];
                    int len;
                    while ((len = zipStream.read(buffer)) != -1) {
                        destStream.write(buffer, 0, len);
                        uncompressedSize += len;
                        long scaledSize = uncompressedSize * 100;

                        if (scaledSize / zipEntrySize != progressValue) {
                            progressValue = (int) (scaledSize / zipEntrySize);
                            unzipProgressListener.onProgress(stepName, progressValue);
                        }
                    }
                    return;
                }
            }

        } finally {
            zipStream.close();
            destStream.flush();
            destStream.close();
            rawStream.close();
        }
    }

    /**
     * Reopens only when there is no handle or it was closed. When a legacy base.db is present, it
     * is opened instead of the per-language file.
     */
    public final void openDatabase() throws SQLException {
        synchronized (this) {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(new File(dataDir, hasLegacyDb() ? getActiveDbName() : getBaseDbName()).getAbsolutePath(),
                        null, 2);
            }
        }
    }

    private void openFts() throws SQLException {
        synchronized (this) {
            if (withExternalFulltextSearch && (ftsDatabase == null || !ftsDatabase.isOpen())) {
                ftsDatabase = SQLiteDatabase.openDatabase(new File(dataDir, getFtsDbName()).getAbsolutePath(),
                        null, 1);
            }
        }
    }

    /**
     * Handles are closed but not set to null. A failure closing the first is logged and does not
     * stop the second close.
     */
    public final void closeDatabases() {
        synchronized (this) {
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e) {
                    Log.e(this.tag, "Failed close database!", e);
                }
            }
            if (ftsDatabase != null) {
                try {
                    ftsDatabase.close();
                } catch (Exception e) {
                    Log.e(this.tag, "Failed close fts database!", e);
                }
            }
        }
    }

    /**
     * Returns null instead of opening a handle when none exists.
     */
    public final Cursor queryWords(boolean favoritesOnly) {
        String sql = String.format("SELECT %s, %s, %s FROM %s", "_id", "Name", "is_favorites", "dictionary");
        if (favoritesOnly) {
            sql = sql + String.format(" WHERE %s>0", "is_favorites");
        }
        if (database == null) {
            return null;
        } else {
            return database.query(sql);
        }
    }

    /**
     * The built SQL depends on the search text and the current language id; empty SQL means no
     * filter, so all words are returned. On any failure the cursor is closed and null is returned.
     */
    public final Cursor search(String arg) {
        Cursor result = null;
        // Declared outside the try block so it can be reported on failure
        String sql = null;
        try {
            sql = SearchQueryBuilder.build(arg, LanguageIds.getId(StaticData.lang));

            if (TextUtils.isEmpty(sql))
                return queryWords(false);

            // The FTS handle wins whenever it is non-null, and openFts reopens it if closed.
            // Without an FTS handle the main handle is used, and with neither the result stays
            // null.
            if (ftsDatabase != null) {
                openFts();
                result = ftsDatabase.query(sql);
            } else if (database != null) {
                result = database.query(sql);
            }

            // Forces the query to run while errors are still caught here
            if (result != null) {
                result.getCount();
            }
            return result;
        } catch (Exception e) {

            if (result != null)
                result.close();

            c.a().a("searchFilter", arg);
            if (sql != null)
                c.a().a("sql", sql);

            h controller = c.a().a.b;
            Thread thread = Thread.currentThread();
            Date date = new Date();
            g worker = controller.f_3;
            h$7 task = new h$7(controller, date, e, thread);
            worker.a(new g$2(worker, task));
        }
        return null;
    }

    /**
     * The id is an int, so id 12 gives WHERE _id=12; the handle must already be open.
     */
    public final Cursor queryWordById(int id) {
        String query = String.format("SELECT  %s, %s, %s FROM %s  WHERE %s=%s",
                "_id",
                "Name",
                "is_favorites",
                "dictionary",
                "_id",
                id);
        return database.query(query);
    }

    public final Cursor queryImageById(int imageId) {
        String query = String.format("SELECT  %s, %s, %s, %s FROM %s WHERE %s=%s LIMIT 1",
                "_id",
                "urlFull",
                "urlSmall",
                "urlDescription",
                "urlimage",
                "_id",
                imageId);
        return database.query(query);
    }

    /**
     * Checks only the newest history row. Example: if the newest row has itemId 7 and _id 42,
     * asking for 7 returns historyItemUri/42, while asking for 8 inserts a row and returns its new
     * id.
     */
    public final Uri getOrAddHistoryUri(int itemId) {
        Uri historyItemUri = null;
        Cursor historyCursor = database.query(String.format("SELECT %s, %s FROM %s ORDER BY %s DESC LIMIT 1",
                "itemId",
                "_id",
                "history",
                "_id"));
        try {
            if (historyCursor.moveToFirst()) {
                do {
                    if (historyCursor.getInt(0) == itemId) {
                        historyItemUri = ContentUris.withAppendedId(ProviderContract.HistoryContract.historyItemUri, historyCursor.getInt(1));
                        break;
                    }
                } while (historyCursor.moveToNext());
            }
        } finally {
            historyCursor.close();
        }

        if (historyItemUri != null)
            return historyItemUri;

        ContentValues historyValues = new ContentValues();
        historyValues.put("itemId", itemId);
        long historyItemId = database.insert("history", null, historyValues);
        return ContentUris.withAppendedId(ProviderContract.HistoryContract.historyItemUri, historyItemId);
    }

    /**
     * Lang is formatted in as an integer while Name is bound as an argument, so apostrophes in
     * names need no escaping.
     */
    private void markFavorite(FavoriteItem favoriteItem) {
        String whereClause = String.format("%s=%s AND %s=? ", "Lang", favoriteItem.lang, "Name");
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_favorites", 1);
        database.update("dictionary", contentValues, whereClause, new String[]{String.valueOf(favoriteItem.itemName)});
    }

    /**
     * The non-short-circuit & runs both checks. Both handles are closed afterwards, so callers
     * must reopen them.
     */
    public final boolean checkIntegrity() {
        openDatabase();
        openFts();
        boolean isOk = database.isDatabaseIntegrityOk();
        if (ftsDatabase != null) {
            isOk = isOk & ftsDatabase.isDatabaseIntegrityOk();
        }
        closeDatabases();

        return isOk;
    }

    /**
     * Rows come sorted by Lang, then OrderNum.
     */
    public final Cursor queryAlphabetSections() {
        openDatabase();
        String query = String.format("SELECT %s, %s, %s FROM %s ORDER BY %s,  %s ASC",
                "Lang",
                "Letter",
                "Position",
                "alphabet_sections",
                "Lang",
                "OrderNum");
        return database.query(query);
    }

    /**
     * The current language's id, formatted with that language's locale, picks the file: an id of 3
     * gives base_3.db.
     */
    private static String getBaseDbName() {
        return String.format(LocaleUtils.forLanguage(StaticData.lang), "base_%d.db", LanguageIds.getId(StaticData.lang));
    }

    private static String getFtsDbName() {
        return String.format(LocaleUtils.forLanguage(StaticData.lang), "fts_%d.db", LanguageIds.getId(StaticData.lang));
    }

    private String getActiveDbName() {
        return new File(dataDir, "base.db").exists() ? "base.db" : getBaseDbName();
    }

    /**
     * A plain base.db is treated as the legacy database, and migrateFavorites deletes it after an
     * upgrade.
     */
    private boolean hasLegacyDb() {
        return new File(dataDir, "base.db").exists();
    }

    /**
     * After this, URIs returned earlier by getOrAddHistoryUri no longer point at rows.
     */
    public final void clearHistory() {
        openDatabase();
        String query = String.format("delete from  %s", "history");
        database.execSQL(query);
    }

    /**
     * Rows carried across the database replacement.
     */
    static final class FavoriteItem {
        /**
         * Written back as an integer in markFavorite's WHERE clause.
         */
        int lang;
        String itemName;

        private FavoriteItem() {
        }

    }
}
