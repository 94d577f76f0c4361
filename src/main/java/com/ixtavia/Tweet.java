/*
 * Gson model of one timeline entry: @SerializedName maps the JSON's snake_case keys, and a retweet
 * nests the original tweet as another Tweet.
 */
package com.ixtavia;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tweet {
    @SerializedName("id_str")
    private String idStr;
    private String text;
    /**
     * Stays null when the JSON lacks extended_entities, and the media list inside can be null too,
     * so readers check both.
     */
    @SerializedName("extended_entities")
    private Entities extendedEntities;
    @SerializedName("retweeted_status")
    private Tweet retweetedStatus;

    public static class Entities {
        private List<Media> media;

        public List<Media> getMedia() {
            return media;
        }
    }

    public static class Media {
        @SerializedName("media_url_https")
        private String mediaUrlHttps;

        public String getMediaUrlHttps() {
            return mediaUrlHttps;
        }
    }

    public String getIdStr() {
        return idStr;
    }

    public String getText() {
        return text;
    }

    public Entities getExtendedEntities() {
        return extendedEntities;
    }

    public Tweet getRetweetedStatus() {
        return retweetedStatus;
    }
}
