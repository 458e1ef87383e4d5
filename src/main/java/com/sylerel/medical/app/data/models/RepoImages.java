/*
 * Lists every image row for an entry, keyed by the entry id plus AppConfig.idOffset, and copies
 * the small URL, full URL and description of each row into an ImageInfo, in cursor order.
 */
package com.sylerel.medical.app.data.models;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sylerel.medical.app.AppConfig;
import com.sylerel.medical.app.data.contract.ProviderContract;

import java.util.ArrayList;
import java.util.List;

public class RepoImages {
    public static List<ImageInfo> getImagesInfo4Item(Context context, int id){
        List<ImageInfo> images = new ArrayList<>();
        Uri uri = ContentUris.withAppendedId(ProviderContract.ImageContract.imageListUri,  id + AppConfig.idOffset);
        try(Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A cursor with no rows gives an empty list, not null.
            if (cursor.moveToFirst()) {
                do {
                    ImageInfo image = new ImageInfo();
                    image.url = cursor.getString(cursor.getColumnIndex("urlSmall"));
                    image.source = cursor.getString(cursor.getColumnIndex("urlFull"));

                    image.description = cursor.getString(cursor.getColumnIndex("urlDescription"));
                    // Only the small URL is pointed at the remote base when module assets are off;
                    // source keeps its stored path.
                    if(!StaticData.moduleAssets)
                        image.url = image.url.replaceAll("file:///android_asset/m", "https://appimages.example/buckets0");
                    images.add(image);
                } while (cursor.moveToNext());
            }
        }

        return images;
    }

}
