/*
 * A plain holder for one picture: its address, its source and its description.
 */
package com.sylerel.medical.app.data.models;

public class ImageInfo {
    public String url;
    public String source;
    public String description;
}
