/*
 * Tests the launcher screen under Robolectric, starting each test from a fresh install so the word
 * list comes from the database files that DatabaseHelper unpacks into the test's own files folder.
 * The loading runs off the main thread, so every check goes through Screens.waitFor or
 * Screens.assertTitles, which pump the main looper until the view shows the expected state. The
 * tests rely on the shipped data: the five words in ALL, with only Asthma marked as a favourite at
 * start. The DatabaseHelper singleton is shared across the process, which is why each test
 * re-points it with Screens.freshInstall before creating an activity.
 */
package com.sylerel.medical.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylerel.medical.app.data.contract.ProviderContract;
import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.mainscreen.MainActivity;
import com.sylerel.medical.app.utils.ads.AdsManager;
import com.sylerel.medical.app.utils.display.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;


@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Titles in the order the list shows them. Their first letters are A, B, H and I, which gives
     * the four letter buttons checked below, and Heart sits at adapter position 3.
     */
    private static final String[] ALL = {"Aspirin", "Asthma", "Bronchitis", "Heart", "Ibuprofen"};

    /**
     * getChildAt counts only the row views that are attached, so position 0 is the first visible
     * row and not necessarily adapter item 0.
     */
    private static View row(MainActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(position);
    }

    @Test
    public void startListsEveryWordSpacedInTheFontSize() throws Exception {
        MainActivity activity = Screens.startMain();
        Screens.assertTitles(activity, ALL);
        // The gap from the bottom of the first row to the top of the second must be exactly four
        // dp in pixels.
        assertEquals(DensityUtils.getFourDpInPixels(), row(activity, 1).getTop() - row(activity, 0).getBottom());
        TextView title = row(activity, 0).findViewById(R.id.textTitle);
        // getTextSize returns pixels as a float, so the comparison allows a small tolerance.
        assertEquals(StaticData.fontSize, title.getTextSize(), 0.01);
    }

    @Test
    public void damagedDatabaseIsReportedInsteadOfTheList() throws Exception {
        DatabaseHelper helper = Screens.freshInstall();
        // The files are unpacked and closed first so that nothing holds base_1.db open while its
        // bytes are changed and the activity opens it again.
        helper.unpackDatabase((step, percent) -> { });
        helper.closeDatabases();
        // the first cell pointer of the dictionary's page now points into the page header
        try (RandomAccessFile file = new RandomAccessFile(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "base_1.db"), "rw")) {
            // In the SQLite file format with 4096-byte pages, page 2 starts at byte 4096, and a
            // leaf b-tree page's 8-byte header is followed by two-byte big-endian cell offsets, so
            // {0, 16} sets the first offset to 16.
            file.seek(4096 + 8);
            file.write(new byte[]{0, 16});
        }
        // Built directly rather than with startMain, because the status view never goes away on a
        // damaged database and freshInstall would re-point the helper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status);
        Screens.waitFor(() -> status.getText().toString().equals(activity.getString(R.string.database_damaged)));
        // The adapter is never set when the database is damaged.
        assertNull(((RecyclerView) activity.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void menuSwitchesBetweenFavouritesAndAllWords() throws Exception {
        MainActivity activity = Screens.startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_favorites);
        Screens.assertTitles(activity, "Asthma");
        shadowOf(activity).clickMenuItem(R.id.menu_words);
        Screens.assertTitles(activity, ALL);
    }

    @Test
    public void searchListsMatchesWithThePremiumPromptWhileUnpaid() throws Exception {
        MainActivity activity = Screens.startMain();
        EditText search = activity.findViewById(R.id.search);
        // "bron" matches only Bronchitis; while unpaid, its definition row carries the premium
        // prompt instead of the text.
        search.setText("bron");
        Screens.assertTitles(activity, "Bronchitis");
        TextView definition = row(activity, 0).findViewById(R.id.textDefinition);
        assertTrue(definition.getText().toString().contains("premium version"));

        // With DISABLE_ADS saved as true, a matching row shows the need_restart text; the option
        // is set back to false afterwards for the rest of this test.
        AdsManager.saveAdsOption(activity, AdsManager.AdsOption.DISABLE_ADS, true);
        search.setText("asp");
        Screens.assertTitles(activity, "Aspirin");
        definition = row(activity, 0).findViewById(R.id.textDefinition);
        assertEquals(activity.getString(R.string.need_restart), definition.getText().toString());
        AdsManager.saveAdsOption(activity, AdsManager.AdsOption.DISABLE_ADS, false);

        // A query containing a quote must match nothing and leave an empty list rather than fail.
        search.setText("it's");
        Screens.assertTitles(activity);
        // An empty query brings back the full list.
        search.setText("");
        Screens.assertTitles(activity, ALL);
    }

    @Test
    public void starTogglesTheFavourite() throws Exception {
        MainActivity activity = Screens.startMain();
        Screens.assertTitles(activity, ALL);
        View star = row(activity, 0).findViewById(R.id.imageViewTitleList);
        // The star's click listener is attached only after the row is bound, so the test waits for
        // it before clicking.
        Screens.waitFor(star::hasOnClickListeners);
        star.performClick();
        assertEquals(activity.getString(R.string.addfavorite), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.menu_favorites);
        // Aspirin now joins Asthma, and the favourites keep alphabetical order.
        Screens.assertTitles(activity, "Aspirin", "Asthma");

        // Row 0 of the favourites list is Aspirin again, so this click removes it; the menu is
        // clicked again to reload the list.
        star = row(activity, 0).findViewById(R.id.imageViewTitleList);
        Screens.waitFor(star::hasOnClickListeners);
        star.performClick();
        assertEquals(activity.getString(R.string.deletefavorite), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.menu_favorites);
        Screens.assertTitles(activity, "Asthma");
    }

    @Test
    public void letterBarScrollsToTheLettersFirstWord() throws Exception {
        MainActivity activity = Screens.startMain();
        RecyclerView list = activity.findViewById(R.id.list);
        LinearLayout letters = activity.findViewById(R.id.letters);
        assertEquals(4, letters.getChildCount());
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // The list is shrunk to one row's height, with weight 0 so the layout does not stretch it
        // back; otherwise all five rows fit and the first visible position would stay 0.
        params.height = row(activity, 0).getHeight();
        ((LinearLayout.LayoutParams) params).weight = 0;
        list.setLayoutParams(params);
        TextView h = (TextView) letters.getChildAt(2);
        assertEquals("H", h.getText().toString());
        h.performClick();
        // H must scroll to Heart, at position 3 after Aspirin, Asthma and Bronchitis.
        Screens.waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 3);
    }

    @Test
    public void menuClearsTheHistory() throws Exception {
        MainActivity activity = Screens.startMain();
        ContentValues visit = new ContentValues();
        visit.put("itemId", 2);
        // Inserts a visit for item 2 through the content provider, then reads the table directly
        // through the helper to confirm the row is there.
        activity.getContentResolver().insert(ProviderContract.HistoryContract.historyUri, visit);
        DatabaseHelper helper = DatabaseHelper.getInstance(activity);
        try (Cursor history = helper.database.query("SELECT itemId FROM history")) {
            assertEquals(1, history.getCount());
        }
        shadowOf(activity).clickMenuItem(R.id.menu_clear_history);
        // Checked right after the click with no waitFor, so the clearing must be finished by the
        // time the menu handler returns.
        try (Cursor history = helper.database.query("SELECT itemId FROM history")) {
            assertEquals(0, history.getCount());
        }
    }
}
