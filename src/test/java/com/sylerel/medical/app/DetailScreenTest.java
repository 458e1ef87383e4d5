/*
 * Runs the entry screen under Robolectric: opening it from a tapped title, following an entry
 * link, and listing and decoding pictures. Each test starts the main screen first, which unpacks
 * and opens the database. It then starts DetailActivity through Screens.startDetail and reads what
 * the screen showed.
 */
package com.sylerel.medical.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.data.models.EncryptedFileContainer;
import com.sylerel.medical.app.data.models.ImageInfo;
import com.sylerel.medical.app.data.models.RepoImages;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.detailscreen.DetailActivity;
import com.sylerel.medical.app.ui.mainscreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    @Test
    public void tappedTitleShowsTheDecodedDefinitionAndRecordsTheVisit() throws Exception {
        MainActivity main = Screens.startMain();
        // The titles come in this order, so tapping the first row must start DetailActivity with
        // item_id 1.
        Screens.assertTitles(main, "Aspirin", "Asthma", "Bronchitis", "Heart", "Ibuprofen");
        View title = ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.textTitle);
        Screens.waitFor(title::hasOnClickListeners);
        title.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("item_id", 0));

        DetailActivity detail = Screens.startDetail(intent);
        assertEquals("Aspirin", detail.getTitle().toString());
        // The page loads against the asset base. The decoded block text, the light style sheet and
        // the white background show that theme 0 was applied.
        ShadowWebView.LoadDataWithBaseURL page = Screens.shownPage(detail);
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<p>A drug that eases pain and fever."));
        assertTrue(page.data.contains("href=\"style/style_light.css\""));
        assertTrue(page.data.contains("background-color:#ffffff"));
        // Opening the entry recorded one history row for item 1.
        try (Cursor history = DatabaseHelper.getInstance(detail).database.query("SELECT itemId FROM history")) {
            assertTrue(history.moveToFirst());
            assertEquals(1, history.getInt(0));
        }
    }

    @Test
    public void linkToAnotherEntryOpensItByUrl() throws Exception {
        Screens.startMain();
        Context context = RuntimeEnvironment.getApplication();
        DetailActivity aspirin = Screens.startDetail(new Intent(context, DetailActivity.class).putExtra("item_id", 1));
        WebView webView = aspirin.findViewById(R.id.definition);
        // The client must consume the entry: link and start this screen with the decoded name as
        // the url extra.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "entry:Ibuprofen"));
        Intent intent = shadowOf(aspirin).getNextStartedActivity();
        assertEquals("Ibuprofen", intent.getStringExtra("url"));

        // When opened by name, the entry shows its own title and definition.
        DetailActivity ibuprofen = Screens.startDetail(intent);
        assertEquals("Ibuprofen", ibuprofen.getTitle().toString());
        assertTrue(Screens.shownPage(ibuprofen).data.contains("A drug against pain"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAreListedAndTheAssetDecodesThroughGlide() throws Exception {
        Screens.startMain();
        Context context = RuntimeEnvironment.getApplication();
        DetailActivity heart = Screens.startDetail(new Intent(context, DetailActivity.class).putExtra("item_id", 4));
        // Heart, id 4, has one picture, so the gallery holds one view.
        assertEquals(1, ((LinearLayout) heart.findViewById(R.id.images)).getChildCount());

        List<ImageInfo> images = RepoImages.getImagesInfo4Item(context, 4);
        assertEquals(1, images.size());
        assertEquals("file:///android_asset/m/en/heart.png", images.get(0).url);
        // Glide's blocking get may not run on the main thread, so the load runs on a separate
        // executor; the decoded asset is 48 by 32 pixels.
        Bitmap bitmap = Executors.newSingleThreadExecutor().submit(() -> Glide.with(context).asBitmap()
                .load(new EncryptedFileContainer(images.get(0).url)).submit().get(10, TimeUnit.SECONDS)).get();
        assertEquals(48, bitmap.getWidth());
        assertEquals(32, bitmap.getHeight());

        // With moduleAssets false, the same row points at the remote host; the finally block
        // restores true so that later tests see asset urls.
        StaticData.moduleAssets = false;
        try {
            assertEquals("https://appimages.example/buckets0/en/heart.png", RepoImages.getImagesInfo4Item(context, 4).get(0).url);
        } finally {
            StaticData.moduleAssets = true;
        }
    }
}
