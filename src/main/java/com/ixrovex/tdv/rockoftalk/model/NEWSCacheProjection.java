package com.ixrovex.tdv.rockoftalk.model;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.NewsTable;

/**
 * The NEWS columns ResourceManager reads by index when it caches audio: 1 the id, 2 to 4 the
 * headline, headline R and summary links, 5 to 7 their cache paths, 8 the order, 9 to 12 the flags.
 */
public class NEWSCacheProjection {
    public static final String[] SUMMARY_PROJECTION = new String[]{
            NewsTable._ID,
            NewsTable.ID,
            NewsTable.HEADLINE_AUDIO_LINK,
            NewsTable.HEADLINE_AUDIO_LINK_R,
            NewsTable.SUMMARY_AUDIO_LINK,
            NewsTable.HEADLINE_AUDIO_LINK_CACHE,
            NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
            NewsTable.SUMMARY_AUDIO_LINK_CACHE,
            NewsTable.NEWS_ORDER,
            NewsTable.HAS_COMBINED_AUDIO,
            NewsTable.HAS_HUMAN_AUDIO,
            NewsTable.HAS_TTS_AUDIO,
            NewsTable.EDITORIAL_FEATURED
    };
}
