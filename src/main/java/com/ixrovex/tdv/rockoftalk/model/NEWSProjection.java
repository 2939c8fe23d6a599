/*
 * Holds a single constant array meant to be passed as the projection of a NEWS table query.
 */
package com.ixrovex.tdv.rockoftalk.model;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.NewsTable;

/**
 * The columns of the NEWS table that News(Cursor) reads.
 */
public class NEWSProjection {
    /**
     * News(Cursor) looks each column up by name, so the order here does not matter, and a column
     * dropped from this list leaves its field at the default (null, false, or the nanoTime order)
     * instead of failing; the audio cache path columns are not listed, since News has no fields
     * for them.
     */
    public static final String[] SUMMARY_PROJECTION = new String[]{
            NewsTable._ID,
            NewsTable.ID,
            NewsTable.USER_ID,
            NewsTable.HEADLINE,
            NewsTable.SUMMARY,
            NewsTable.HEADLINE_AUDIO_LINK,
            NewsTable.HEADLINE_AUDIO_LINK_R,
            NewsTable.SUMMARY_AUDIO_LINK,
            NewsTable.TOPIC_THUMBNAIL,
            NewsTable.PHOTOS,
            NewsTable.AUTHOR,
            NewsTable.AFFILIATE,
            NewsTable.AFFILIATE_CODE,
            NewsTable.LANDING_PAGE_LINK,
            NewsTable.PUBLISH_TIME,
            NewsTable.AUTHOR_PIC,
            NewsTable.CONTENT,
            NewsTable.SOURCE_URL,
            NewsTable.TOPICS_STRING,
            NewsTable.TOP_TOPICS_STRING,
            NewsTable.DISPLAY_CATEGORY,
            NewsTable.DISPLAY_CATEGORY_ID,
            NewsTable.SOURCE,
            NewsTable.LOCATION,
            NewsTable.VOICE_NAME,
            NewsTable.HAS_DUPLICATE_ARTICLES,
            NewsTable.HAS_RELATED_ARTICLES,
            NewsTable.HAS_COMBINED_AUDIO,
            NewsTable.HAS_HUMAN_AUDIO,
            NewsTable.HAS_TTS_AUDIO,
            NewsTable.EDITORIAL_FEATURED,
            NewsTable.IS_BOOKMARKED,
            NewsTable.IS_FAVORITE,
            NewsTable.NEWS_ORDER
    };
}
