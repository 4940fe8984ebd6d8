package com.garrira.hassan.amardig;

/**
 * One track of a playlist: the path of its file, what a row shows of it and its media type.
 */
public class AudioItem {
    public String title;
    public String path;
    public String description;
    public String trackType;

    public AudioItem(String path, String title, String description, String trackType) {
        this.path = path;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
    }
}
