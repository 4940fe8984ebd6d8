package com.garrira.hassan.amardig;

/**
 * The tags read off a track's file.
 */
final class TrackInfo {
    String title;
    String artist;
    String album;
    String year;
    String genre;
}
