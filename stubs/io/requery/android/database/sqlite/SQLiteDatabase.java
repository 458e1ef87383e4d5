/*
 * Stand-in for io.requery's SQLite build (no registry serves it): only the members this app calls,
 * each handed on to the platform's android.database.sqlite.SQLiteDatabase.
 */
package io.requery.android.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public final class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Flags 1 opens read-only, any other value read-write; the file must exist.
     */
    public static SQLiteDatabase openDatabase(String path, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
        int mode = flags == 1 ? android.database.sqlite.SQLiteDatabase.OPEN_READONLY : android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory,
                mode | android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS));
    }

    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor query(String sql, Object[] bindArgs) {
        // Every argument is bound as its String.valueOf text here, so a null is bound as the text
        // "null". Requery, by contrast, binds each argument by its type and binds null as NULL.
        String[] args = new String[bindArgs.length];
        for (int i = 0; i < bindArgs.length; i++) {
            args[i] = String.valueOf(bindArgs[i]);
        }
        return db.rawQuery(sql, args);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public boolean isDatabaseIntegrityOk() {
        return db.isDatabaseIntegrityOk();
    }
}
