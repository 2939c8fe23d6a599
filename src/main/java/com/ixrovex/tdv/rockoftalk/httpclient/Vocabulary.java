/*
 * Names the JSON keys used for articles and replies as string constants. Each value must match the
 * server's key text exactly, spelling included, so values such as "topicThumbail" are used as they
 * stand. In the code shown here, only STATUS is read, by UserActionRequest.parse.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

public class Vocabulary
{

    public static final String ID = "id";
    public static final String HEADLINE = "headline";
    public static final String SUMMARY = "summary";
    public static final String HEADLINE_AUDIO_LINK = "headlineAudioLink";
    /**
     * The constant name splits "head line", but the key text is headlineAudioLink_r.
     */
    public static final String HEAD_LINE_AUDIO_LINK_R = "headlineAudioLink_r";
    public static final String PHOTOS = "photos";
    public static final String CONTENT = "content";
    public static final String SOURCE_URL = "sourceUrl";
    public static final String AUTHOR_PIC = "authorPic";
    public static final String SOURCE = "source";
    public static final String PUBLISH_TIME = "publishTime";
    public static final String TOPIC_THUMBAIL = "topicThumbail";
    public static final String SUMMARY_AUDIO_LINK = "summaryAudioLink";
    public static final String AUTHOR = "author";
    /**
     * UserActionRequest.parse compares reply keys to this value ignoring case.
     */
    public static final String STATUS = "status";
    public static final String LOCATION = "location";
    public static final String DISPLAY_CATEGORY_ID = "displayCategoryId";
    public static final String DISPLAY_CATEGORY = "displayCategory";
    public static final String TOPICS = "topics";
    public static final String HAS_RELATED_ARTICLES = "hasRelatedArticles";
    public static final String HAS_COMBINED_AUDIO = "hasCombinedAudio";
    public static final String HAS_DUPLICATE_ARTICLES = "hasDuplicateArticles";
    public static final String LANDING_PAGE_LINK = "landingPageLink";
    public static final String DUPLICATE_GROUP_ID = "duplicateGroupId";
    public static final String AFFILIATE = "affiliate";
}
