/*
 * Checks the database layer under Robolectric. The tests cover unpacking a fresh install,
 * replacing an older or legacy database while keeping its favourites, closing cursors, deleting
 * the full-text database, searching on closed databases and storing the ads option. Each test
 * starts from Screens.freshInstall and works on files in the app's external files folder.
 */
package com.sylerel.medical.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sylerel.medical.app.data.db.ContentRepository;
import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.data.models.Favorite;
import com.sylerel.medical.app.utils.ads.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dataDir = context.getExternalFilesDir(null);
    /**
     * Holds the percents reported by unpackDatabase, in call order.
     */
    private final List<Integer> progress = new ArrayList<>();

    /**
     * Reopens the database, since some tests close it, and lists the names of the favourite words.
     */
    private List<String> favourites(DatabaseHelper helper) {
        helper.openDatabase();
        List<String> names = new ArrayList<>();
        try (Cursor cursor = helper.queryWords(true)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
        }
        return names;
    }

    /**
     * Returns a fresh install, unpacked with its progress ignored, with the database left open.
     */
    private static DatabaseHelper unpackedFreshInstall() throws Exception {
        DatabaseHelper helper = Screens.freshInstall();
        helper.unpackDatabase((step, percent) -> { });
        helper.openDatabase();
        return helper;
    }

    @Test
    public void freshInstallUnpacksTheShippedDatabaseWithProgress() throws Exception {
        DatabaseHelper helper = Screens.freshInstall();
        helper.unpackDatabase((step, percent) -> progress.add(percent));
        // The last report must be 100 and base_1.db must exist; the shipped data holds five words.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(new File(dataDir, "base_1.db").exists());
        assertTrue(helper.checkIntegrity());
        helper.openDatabase();
        try (Cursor words = helper.queryWords(false)) {
            assertEquals(5, words.getCount());
        }
    }

    @Test
    public void olderDatabaseIsReplacedKeepingItsFavourites() throws Exception {
        DatabaseHelper helper = unpackedFreshInstall();
        // Word 4 is toggled on. Setting dbversion to "1", below AppConfig.databaseVersion, makes
        // the next unpack replace the file.
        assertTrue(Favorite.toggleFavorite(context, 4));
        ContentValues version = new ContentValues();
        version.put("ParameterValue", "1");
        helper.database.update("parameters", version, "ParameterName=?", new String[]{"dbversion"});
        helper.closeDatabases();

        helper.unpackDatabase((step, percent) -> progress.add(percent));
        // The replacement's first report is 1. The favourites survive the swap: Heart from the
        // toggle, plus Asthma, which is already marked in the shipped rows.
        assertEquals(1, (int) progress.get(0));
        assertEquals(List.of("Asthma", "Heart"), favourites(helper));
        try (Cursor cursor = helper.database.query("SELECT ParameterValue FROM parameters")) {
            assertTrue(cursor.moveToFirst());
            // The version row now holds AppConfig.databaseVersion.
            assertEquals(AppConfig.databaseVersion, cursor.getInt(0));
        }
    }

    @Test
    public void legacyDatabaseIsReplacedKeepingItsFavourites() throws Exception {
        DatabaseHelper helper = unpackedFreshInstall();
        Favorite.toggleFavorite(context, 3);
        // an old database without the parameters table reads as version 1
        helper.database.execSQL("DROP TABLE parameters");
        helper.closeDatabases();
        // After the rename to base.db, the unpack must remove that file and still carry over the
        // Bronchitis favourite.
        Files.move(new File(dataDir, "base_1.db").toPath(), new File(dataDir, "base.db").toPath());

        helper.unpackDatabase((step, percent) -> { });
        assertFalse(new File(dataDir, "base.db").exists());
        assertEquals(List.of("Asthma", "Bronchitis"), favourites(helper));
    }

    @Test
    public void smallPictureLookupClosesItsCursor() throws Exception {
        DatabaseHelper helper = unpackedFreshInstall();
        // The guard is reset after setup, so only the small-picture lookup can report an unclosed
        // resource.
        ShadowCloseGuard.reset();
        assertEquals("file:///android_asset/m/en/heart.png", ContentRepository.getSmallImageUrl(4));
        assertEquals(List.of(), ShadowCloseGuard.getErrors());
    }

    @Test
    public void unpaidAppDeletesTheFullTextDatabase() throws Exception {
        DatabaseHelper helper = Screens.freshInstall();
        File fts = new File(dataDir, "fts_1.db");
        // An empty fts_1.db is created first, and initFts must remove it.
        assertTrue(fts.createNewFile());
        helper.initFts((step, percent) -> { });
        assertFalse(fts.exists());
    }

    @Test
    public void failingSearchGivesNull() throws Exception {
        DatabaseHelper helper = unpackedFreshInstall();
        // With the databases closed, search answers null rather than throwing.
        helper.closeDatabases();
        assertNull(helper.search("asp"));
    }

    @Test
    public void adsOptionIsStoredAndSessionBlockStays() {
        // With nothing stored yet, ads are not allowed. After saving true, false and true and then
        // reloading, isAdsAllowed holds.
        AdsManager.loadAdsOption(context);
        assertFalse(AdsManager.isAdsAllowed());
        AdsManager.saveAdsOption(context, AdsManager.AdsOption.DISABLE_ADS, true);
        AdsManager.saveAdsOption(context, AdsManager.AdsOption.DISABLE_ADS, false);
        AdsManager.saveAdsOption(context, AdsManager.AdsOption.DISABLE_ADS, true);
        AdsManager.loadAdsOption(context);
        assertTrue(AdsManager.isAdsAllowed());
        // Saving false clears isAdsBlocked. disableAdsForSession then sets it and turns
        // isAdsAllowed off without storing a change.
        AdsManager.saveAdsOption(context, AdsManager.AdsOption.DISABLE_ADS, false);
        assertFalse(AdsManager.isAdsBlocked());
        AdsManager.disableAdsForSession();
        assertTrue(AdsManager.isAdsBlocked());
        assertFalse(AdsManager.isAdsAllowed());
    }
}
