/*
 * Loads one entry's id, name, definition and keywords through a content provider, then renders the
 * entry as HTML or resolves its image link. Each public constructor queries a detail row, by a URL
 * path segment or by numeric id, and hands the cursor to init. init reads id and name and, when
 * asked, pulls the definition and keywords out of shared text blocks using packed references. A
 * one-entry block cache is passed through the two lookups so both strings can come from a single
 * block query. getHTML and getImageUrl read the loaded fields together with the shared StaticData
 * theme and moduleAssets flags.
 */
package com.sylerel.medical.app.data.models;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.sylerel.medical.app.AppConfig;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.utils.BlobDecoder;
import com.sylerel.medical.app.utils.ExceptionFormatter;
import com.sylerel.medical.app.data.contract.ProviderContract;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Detail {
    private static final String TAG = "Detail";
    public int id = 0;
    public String name = "";
    public String definition = "";
    public String keywords = "";
    /**
     * Set only by the Bundle constructor when loading throws; the other constructors put failure
     * text into definition instead.
     */
    public String error = "";

    /**
     * Holds the decoded text of the last block fetched, with its id, so a later reference into the
     * same block reuses it; an empty data string means nothing is cached.
     */
    static class CacheBlock {
        long blockid;
        String data;

        CacheBlock(long blockid, String data) {
            this.blockid = blockid;
            this.data = data;
        }

        public CacheBlock() {

            blockid = 0;
            data = "";
        }
    }
    
    public Detail(Context context, String url, boolean loadBlocks)
    {
        // The url is added as a single path segment, which Uri.Builder encodes.
        Uri dataUri = ProviderContract.DetailContract.detailByUrlUri.buildUpon().appendPath(url).build();
        try(Cursor cursor = context.getContentResolver().query(dataUri, null, null, null, null)) {
            init(context, cursor, loadBlocks);
        } catch (IOException ex) {
            ex.printStackTrace();
            definition = ex.getLocalizedMessage() + " [" + ExceptionFormatter.format(ex) + "]";
        }
    }

    public Detail(Context context, int id, boolean loadBlocks)
    {
        Uri dataUri = ContentUris.withAppendedId(ProviderContract.DetailContract.detailUri, id);
        try(Cursor cursor = context.getContentResolver().query(dataUri, null, null, null, null)){
            init(context, cursor, loadBlocks);
        } catch (IOException ex) {
            ex.printStackTrace();
            definition = ex.getLocalizedMessage() + " [" + ExceptionFormatter.format(ex) + "]";
        }
    }

    /**
     * Copies the fields of a fully loaded Detail built by id or url, checking item_id first when
     * both keys are present; with neither key, every field keeps its default.
     */
    public Detail(Context context, Bundle arguments)
    {
        if(arguments.containsKey("item_id")) {
            int id = 0;
            Detail detail = null;
            try {
                id = arguments.getInt("item_id");
                detail = new Detail(context, id, true);
                // error is not copied, so a provider failure inside the inner Detail shows up here
                // only as text in definition.
                this.id = detail.id;
                this.name = detail.name;
                this.definition = detail.definition;
                this.keywords = detail.keywords;
            }catch (Exception ex){
                Log.e("Database", "DetailFragment.onCreate",ex);
                error = ex.getLocalizedMessage() + " [" + ExceptionFormatter.format(ex) + "]";
            }
        }else if(arguments.containsKey("url")) {
            String url = "";
            Detail detail = null;
            try {
                url = arguments.getString("url");
                detail = new Detail(context, url, true);
                this.id = detail.id;
                this.name = detail.name;
                this.definition = detail.definition;
                this.keywords = detail.keywords;
            }catch (Exception ex){
                Log.e("Database", "DetailFragment.onCreate",ex);
                error = ex.getLocalizedMessage() + " [" + ExceptionFormatter.format(ex) + "]";
            }
        }
    }

    private void init(Context context, Cursor cursor, boolean loadBlocks) throws IOException {
        // Starts empty, so the first lookup always queries the provider.
        CacheBlock cacheBlock = new CacheBlock();
        if (cursor != null) {
            // Only the first row is read; with a null cursor or no rows, the fields keep their
            // defaults.
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                name = cursor.getString(cursor.getColumnIndex("Name"));

                if(loadBlocks) {
                    long definitionRef = cursor.getLong(cursor.getColumnIndex("Ref"));
                    long keywordsRef = cursor.getLong(cursor.getColumnIndex("KwRef"));

                    Pair<String, CacheBlock> strBlock;
                    strBlock = getFromBlock(context, definitionRef, cacheBlock);
                    definition = strBlock.first;
                    // Passing in the block returned by the definition lookup lets keywords stored
                    // in the same block skip a second query.
                    strBlock = getFromBlock(context, keywordsRef, strBlock.second);
                    keywords = strBlock.first;
                }
            }
        }
    }

    // The reference packs the block id (top 16 bits), start offset (next 24 bits) and end offset (low 24 bits).
    private Pair<String, CacheBlock> getFromBlock(Context context, long ref, CacheBlock blockData)
    {
        Pair<String, CacheBlock> result;
        // Example: for ref = (3L<<48)|(10L<<24)|25, blockid is 3, start is 10 and end is 25, so
        // the text is characters 10 to 24 of the decoded block.
        long blockid = ref >> 48;
        long start = (ref & 0x0000ffffff000000L) >> 24;
        long end = ref & 0x0000000000ffffffL;
        // A cache hit needs both a nonempty cached string and a matching block id.
        if(!blockData.data.isEmpty() && blockData.blockid == blockid){
            result = new Pair<>( blockData.data.substring((int)start, (int) end), blockData);
        }else {
            Uri blockUri = ContentUris.withAppendedId(ProviderContract.BlockContentContract.blockContentUri, blockid);
            String text = "";
            String data = "";
            try (Cursor blockCursor = context.getContentResolver().query(blockUri, null, null, null, null)) {
                if (blockCursor != null) {
                    if (blockCursor.moveToFirst()) {
                        data = BlobDecoder.decode(blockCursor.getBlob(blockCursor.getColumnIndex("Content")));
                        text = data.substring((int)start, (int) end);
                    }
                }
            } catch (IOException ex) {
                // The error message is written to definition and returned as the text, so the
                // caller keeps it; an empty block is returned.
                text = definition = ex.getLocalizedMessage();
                Log.e(TAG, definition, ex);
            }
            // The fetched block becomes the new cache entry; if the query found no row, data stays
            // empty, so the next call queries again.
            result = new Pair<>(text, new CacheBlock(blockid, data));
        }

        return result;
    }

    public String getHTML(Context context){
        String definitionHTML = definition;
        String definitionGlobalLinks;
        Resources resources = context.getResources();
        // Theme 0 picks the light stylesheet; any other value picks the black one.
        String theme = StaticData.theme == 0 ? "<link rel=\"stylesheet\" href=\"style/style_light.css\">" : "<link rel=\"stylesheet\" href=\"style/style_black.css\">";

        // When moduleAssets is false, the stored definition is also rewritten, so later reads of
        // definition see the remote links.
        if(!StaticData.moduleAssets) {
            definition = definitionHTML.replaceAll("file:///android_asset/m", "https://appimages.example/buckets0");
            definitionGlobalLinks = definition;
        } else {
            definitionGlobalLinks = definitionHTML;
        }

        int color = StaticData.theme == 0 ? R.color.background_color_light : R.color.background_color_dark;

        // Masks off the alpha byte and prints six lowercase hex digits, so an ARGB value of
        // 0xFF1A2B3C gives "1a2b3c".
        String colorStr = String.format("%06x", ContextCompat.getColor(context, color) & 0x00ffffff);

        // The resource string is a format with three placeholders, filled in order with the
        // stylesheet link, the body HTML and the background colour.
        return String.format(resources.getString(R.string.definition_html_view), theme, definitionGlobalLinks, colorStr);
    }

    public String getImageUrl(Context context)
    {
        String result = null;
        // Image rows are keyed by the entry id shifted by AppConfig.idOffset, the same key
        // RepoImages uses.
        Uri uri = ContentUris.withAppendedId(ProviderContract.ImageContract.baseImageUri, id + AppConfig.idOffset);
        try(Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("urlSmall"));
                }
            }
        }

        if(result != null) {
            String appPath = "file:///android_asset/img/";
            String contentPath = "file:///android_asset/m/";
            // The order matters: app image paths are first moved under the module path, so the
            // remote rewrite that follows covers them as well.
            String temp = result.replace(appPath, contentPath);
            if (!StaticData.moduleAssets)
                temp = temp.replaceAll("file:///android_asset/m", "https://appimages.example/buckets0");

            try {
                // Decoding runs last and turns percent escapes such as %20 into characters; if it
                // fails, the undecoded string is kept.
                temp = URLDecoder.decode(temp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            result = temp;
        }

        return result;
    }
}
