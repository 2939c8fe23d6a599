package com.ixrovex.tdv.rockoftalk.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsStateChangeListener;
import com.ixrovex.tdv.rockoftalk.utils.ReadspeakerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One story as the player holds it: the row of the NEWS table, its play state and progress, and the
 * list of audio resources played one after the other for it.
 */
public class News {

    /**
     * One audio resource of a story: a URL, or for the spoken intro of a category (segment voice)
     * the story's category, which the player turns into the intro file with
     * MusicManager.getSegmentVoiceByCategory.
     */
    private static class AudioResource {
        final String link;
        boolean isPlayed;

        AudioResource(String link) {
            this.link = link;
        }
    }

    public String _id;
    public String id;
    public String userId;
    public String headline;
    public String summary;
    public String headlineAudioLink;
    public String headlineAudioLink_r;
    public String summaryAudioLink;
    public String topicThumbnail;
    public ArrayList<String> photos = new ArrayList<String>();
    public String photosString = "";
    public String author;
    public String affiliate;
    public String affiliateCode;
    public String publishTime;
    public String authorPic;
    public String content;
    public String sourceUrl;
    public ArrayList<String> topics = new ArrayList<String>();
    public String topicsString = "";
    public ArrayList<String> topTopics = new ArrayList<String>();
    public String topTopicsString = "";
    public String displayCategory;
    public String displayCategoryId;
    public String source;
    public String location;
    public String landingPageLink;
    public String voiceName;
    public boolean hasDuplicateArticles;
    public boolean hasRelatedArticles;
    public boolean hasCombinedAudio;
    public boolean hasHumanAudio;
    public boolean hasTTSAudio;
    public boolean editorialFeatured;
    public boolean isBookmarked;
    public boolean isFavorite;
    /**
     * Position in the play list. A new story takes the current nanoTime, so stories made one after
     * the other keep their order and never share a key in the player's map.
     */
    public long newsOrder = System.nanoTime();
    public boolean isOklahomanFullStory;
    public boolean isRetryGoing;
    /**
     * The story of the list this one was opened from (more from the source), used to find the
     * position in the list when this one is not in it.
     */
    public News moreSourceNews;

    private NewsPlayState state = NewsPlayState.NONE;
    private int progress;
    private final List<AudioResource> resourceList = new CopyOnWriteArrayList<AudioResource>();
    private final List<NewsStateChangeListener> stateChangeListeners = new CopyOnWriteArrayList<NewsStateChangeListener>();

    public News() {
    }

    /**
     * Reads a row of the NEWS table; columns missing from the cursor keep their defaults.
     */
    public News(Cursor cursor) {
        _id = getString(cursor, NewsTable._ID);
        id = getString(cursor, NewsTable.ID);
        userId = getString(cursor, NewsTable.USER_ID);
        headline = getString(cursor, NewsTable.HEADLINE);
        summary = getString(cursor, NewsTable.SUMMARY);
        headlineAudioLink = getString(cursor, NewsTable.HEADLINE_AUDIO_LINK);
        headlineAudioLink_r = getString(cursor, NewsTable.HEADLINE_AUDIO_LINK_R);
        summaryAudioLink = getString(cursor, NewsTable.SUMMARY_AUDIO_LINK);
        topicThumbnail = getString(cursor, NewsTable.TOPIC_THUMBNAIL);
        photosString = getString(cursor, NewsTable.PHOTOS);
        photos = split(photosString);
        if (photosString == null) {
            photosString = "";
        }
        author = getString(cursor, NewsTable.AUTHOR);
        affiliate = getString(cursor, NewsTable.AFFILIATE);
        affiliateCode = getString(cursor, NewsTable.AFFILIATE_CODE);
        landingPageLink = getString(cursor, NewsTable.LANDING_PAGE_LINK);
        publishTime = getString(cursor, NewsTable.PUBLISH_TIME);
        authorPic = getString(cursor, NewsTable.AUTHOR_PIC);
        content = getString(cursor, NewsTable.CONTENT);
        sourceUrl = getString(cursor, NewsTable.SOURCE_URL);
        topicsString = getString(cursor, NewsTable.TOPICS_STRING);
        topics = split(topicsString);
        topTopicsString = getString(cursor, NewsTable.TOP_TOPICS_STRING);
        topTopics = split(topTopicsString);
        displayCategory = getString(cursor, NewsTable.DISPLAY_CATEGORY);
        displayCategoryId = getString(cursor, NewsTable.DISPLAY_CATEGORY_ID);
        source = getString(cursor, NewsTable.SOURCE);
        location = getString(cursor, NewsTable.LOCATION);
        voiceName = getString(cursor, NewsTable.VOICE_NAME);
        hasDuplicateArticles = getBoolean(cursor, NewsTable.HAS_DUPLICATE_ARTICLES);
        hasRelatedArticles = getBoolean(cursor, NewsTable.HAS_RELATED_ARTICLES);
        hasCombinedAudio = getBoolean(cursor, NewsTable.HAS_COMBINED_AUDIO);
        hasHumanAudio = getBoolean(cursor, NewsTable.HAS_HUMAN_AUDIO);
        hasTTSAudio = getBoolean(cursor, NewsTable.HAS_TTS_AUDIO);
        editorialFeatured = getBoolean(cursor, NewsTable.EDITORIAL_FEATURED);
        isBookmarked = getBoolean(cursor, NewsTable.IS_BOOKMARKED);
        isFavorite = getBoolean(cursor, NewsTable.IS_FAVORITE);
        int orderIndex = cursor.getColumnIndex(NewsTable.NEWS_ORDER);
        if (orderIndex != -1) {
            newsOrder = cursor.getLong(orderIndex);
        }
        initResourceList();
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static boolean getBoolean(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index != -1 && cursor.getInt(index) == 1;
    }

    private static ArrayList<String> split(String joined) {
        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(joined)) {
            list.addAll(Arrays.asList(joined.split(";")));
        }
        return list;
    }

    /**
     * The row of the NEWS table for this story. The audio cache columns are not part of it.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(NewsTable.ID, id);
        cv.put(NewsTable.USER_ID, userId);
        cv.put(NewsTable.HEADLINE, headline);
        cv.put(NewsTable.SUMMARY, summary);
        cv.put(NewsTable.HEADLINE_AUDIO_LINK, headlineAudioLink);
        cv.put(NewsTable.HEADLINE_AUDIO_LINK_R, headlineAudioLink_r);
        cv.put(NewsTable.SUMMARY_AUDIO_LINK, summaryAudioLink);
        cv.put(NewsTable.TOPIC_THUMBNAIL, topicThumbnail);
        cv.put(NewsTable.PHOTOS, photosString);
        cv.put(NewsTable.AUTHOR, author);
        cv.put(NewsTable.AFFILIATE, affiliate);
        cv.put(NewsTable.AFFILIATE_CODE, affiliateCode);
        cv.put(NewsTable.LANDING_PAGE_LINK, landingPageLink);
        cv.put(NewsTable.PUBLISH_TIME, publishTime);
        cv.put(NewsTable.AUTHOR_PIC, authorPic);
        cv.put(NewsTable.CONTENT, content);
        cv.put(NewsTable.SOURCE_URL, sourceUrl);
        cv.put(NewsTable.TOPICS_STRING, topicsString);
        cv.put(NewsTable.TOP_TOPICS_STRING, topTopicsString);
        cv.put(NewsTable.DISPLAY_CATEGORY, displayCategory);
        cv.put(NewsTable.DISPLAY_CATEGORY_ID, displayCategoryId);
        cv.put(NewsTable.SOURCE, source);
        cv.put(NewsTable.LOCATION, location);
        cv.put(NewsTable.VOICE_NAME, voiceName);
        cv.put(NewsTable.HAS_DUPLICATE_ARTICLES, hasDuplicateArticles ? 1 : 0);
        cv.put(NewsTable.HAS_RELATED_ARTICLES, hasRelatedArticles ? 1 : 0);
        cv.put(NewsTable.HAS_COMBINED_AUDIO, hasCombinedAudio ? 1 : 0);
        cv.put(NewsTable.HAS_HUMAN_AUDIO, hasHumanAudio ? 1 : 0);
        cv.put(NewsTable.HAS_TTS_AUDIO, hasTTSAudio ? 1 : 0);
        cv.put(NewsTable.EDITORIAL_FEATURED, editorialFeatured ? 1 : 0);
        cv.put(NewsTable.IS_BOOKMARKED, isBookmarked ? 1 : 0);
        cv.put(NewsTable.IS_FAVORITE, isFavorite ? 1 : 0);
        cv.put(NewsTable.NEWS_ORDER, newsOrder);
        return cv;
    }

    /**
     * The text-to-speech URL that reads the headline and the summary in one audio.
     */
    public String getFinalReadSpeakerUrl() {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(headline)) {
            text.append(headline);
        }
        if (!TextUtils.isEmpty(summary)) {
            if (text.length() > 0) {
                text.append(". ");
            }
            text.append(summary);
        }
        return ReadspeakerHelper.getMaleVoiceUrl(text.toString());
    }

    /**
     * Builds the resources of the story afresh, none played: the headline audio (the _r link first),
     * unless the summary audio already holds the headline, then the summary audio.
     */
    public void initResourceList() {
        resourceList.clear();
        if (!hasCombinedAudio) {
            String headlineLink = !TextUtils.isEmpty(headlineAudioLink_r) ? headlineAudioLink_r : headlineAudioLink;
            if (!TextUtils.isEmpty(headlineLink)) {
                resourceList.add(new AudioResource(headlineLink));
            }
        }
        if (!TextUtils.isEmpty(summaryAudioLink)) {
            resourceList.add(new AudioResource(summaryAudioLink));
        }
    }

    /**
     * Builds the resources afresh with the spoken intro of the story's category first (a story
     * starting a new category).
     */
    public void addSegmentVoice() {
        initResourceList();
        if (!TextUtils.isEmpty(displayCategory)) {
            resourceList.add(0, new AudioResource(displayCategory));
        }
    }

    /**
     * Marks every resource unplayed, so the story plays again from its first resource.
     */
    public void reInitResourcePlayState() {
        if (resourceList.isEmpty()) {
            initResourceList();
        }
        for (AudioResource resource : resourceList) {
            resource.isPlayed = false;
        }
    }

    /**
     * The source of the first resource not played yet, or null when all are played.
     */
    public String getNextAudioResource() {
        AudioResource resource = getNextResource();
        return resource == null ? null : resource.link;
    }

    /**
     * Marks the first unplayed resource with this source played.
     */
    public void setAudioResourcePlayed(String source) {
        for (AudioResource resource : resourceList) {
            if (!resource.isPlayed && resource.link.equals(source)) {
                resource.isPlayed = true;
                return;
            }
        }
    }

    private AudioResource getNextResource() {
        for (AudioResource resource : resourceList) {
            if (!resource.isPlayed) {
                return resource;
            }
        }
        return null;
    }

    public boolean isAllAudioResourcePlayCompleted() {
        return getNextResource() == null;
    }

    public void setState(NewsPlayState state) {
        onNewsPlayStateChange(state);
    }

    /**
     * Takes the new state and tells the registered listeners.
     */
    public void onNewsPlayStateChange(NewsPlayState newsPlayState) {
        this.state = newsPlayState;
        for (NewsStateChangeListener listener : stateChangeListeners) {
            listener.onNewsStateChange(id, newsPlayState);
        }
    }

    public void registerStateChangeListener(NewsStateChangeListener listener) {
        if (listener != null && !stateChangeListeners.contains(listener)) {
            stateChangeListeners.add(listener);
        }
    }

    public void unRegisterStateChangeListener(NewsStateChangeListener listener) {
        stateChangeListeners.remove(listener);
    }

    /**
     * Play progress of the story in percent, 0 to 100.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
