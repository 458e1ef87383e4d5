/*
 * Holds the version the shipped database must carry and the offset that keeps image row ids apart
 * from word ids.
 */
package com.sylerel.medical.app;

public final class AppConfig {
    /**
     * The parameters.dbversion that the shipped database carries; an unpacked database below it is
     * replaced.
     */
    public static final int databaseVersion = 2;
    /**
     * Image rows are keyed by the word id plus this offset.
     */
    public static final int idOffset = 100000;
}
