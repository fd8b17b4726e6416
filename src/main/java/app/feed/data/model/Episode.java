/*
 * Holds three public strings and no behaviour; each field stays null until something assigns it.
 */
package app.feed.data.model;

/**
 * One episode of the feed, as FeedActivity reads it from the endpoint's JSON.
 */
public class Episode {
    public String episodeNumber;
    public String name;
    /** The bare video id, used in the thumbnail and video addresses. */
    public String url;
}
