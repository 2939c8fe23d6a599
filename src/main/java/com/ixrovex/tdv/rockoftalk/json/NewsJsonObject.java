/*
 * Holds one news article as read from the server and converts it to the app's News model.
 * castToNews copies fields across and joins the three string lists into semicolon-separated
 * strings. When no summary audio link is present, it falls back to a generated link.
 * getBrandishLandingPageLink rewrites the landing page host for the India brand.
 */
package com.ixrovex.tdv.rockoftalk.json;

import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.utils.StringUtils;

import java.util.ArrayList;

public class NewsJsonObject {
    public String id;
    public String headline;
    public String summary;
    public String headlineAudioLink;
    public String headlineAudioLink_r;
    public String summaryAudioLink;
    public String topicThumbnail;
    /**
     * The lists start out empty rather than null, unless whatever fills this object replaces them.
     */
    public ArrayList<String> photos = new ArrayList<String>();
    public String author;
    public String affiliate;
    public String affiliateCode;
    public String publishTime;
    public long newsOrder;
    public String authorPic;
    public String displayCategory;
    public String displayCategoryId;
    public String source;
    public String location;
    public String content;
    public String sourceUrl;
    public ArrayList<String> topics = new ArrayList<String>();
    public ArrayList<String> topTopics = new ArrayList<String>();
    public boolean hasRelatedArticles;
    public boolean hasDuplicateArticles;
    public boolean hasCombinedAudio;
    public String landingPageLink;
    public String duplicateGroupId;
    public boolean isFavorite;
    public boolean isBookmarked;
    public boolean hasHumanAudio;
    public boolean hasTTSAudio;
    public String voiceName;
    public boolean editorialFeatured;

    public String getBrandishLandingPageLink()
    {
        String result = landingPageLink;
        if(BrandUtils.isNewsbeatIndia()) {
            result = result.replace("www.newsbeat", "newsbeatindia.newsbeat");
        }
        return result;
    }

    public News castToNews() {
        News res = new News();
        res.id = this.id;
        res.headline = this.headline;
        res.summary = this.summary;
        res.headlineAudioLink = this.headlineAudioLink;
        res.headlineAudioLink_r = this.headlineAudioLink_r;
        res.summaryAudioLink = this.summaryAudioLink;
        res.topicThumbnail = this.topicThumbnail;

        // The same list object is shared, not copied, so a change made through either object shows
        // in both; topics and topTopics below are shared the same way.
        res.photos = this.photos;
        // Only the last element gets no separator, so ["a","b","c"] gives "a;b;c", ["a"] gives
        // "a", and an empty or null list gives "".
        StringBuilder sbPhoto = new StringBuilder();
        if (null != this.photos) {
            for (int i = 0; i < photos.size(); i++) {
                if ((photos.size() == 1) || (i == (photos.size() - 1))) {
                    sbPhoto.append(photos.get(i));
                } else {
                    sbPhoto.append(photos.get(i));
                    sbPhoto.append(";");
                }
            }
        }

        res.photosString = sbPhoto.toString();
        res.author = this.author;
        res.affiliate = this.affiliate;
        res.affiliateCode = this.affiliateCode;
        res.publishTime = this.publishTime;
        res.authorPic = this.authorPic;
        res.displayCategory = this.displayCategory;
        res.displayCategoryId = this.displayCategoryId;

        res.source = this.source;
        res.location = this.location;
        res.content = this.content;
        res.sourceUrl = this.sourceUrl;
        res.topics = this.topics;
        res.hasRelatedArticles = this.hasRelatedArticles;
        res.hasDuplicateArticles = this.hasDuplicateArticles;
        res.hasCombinedAudio = this.hasCombinedAudio;
        res.landingPageLink = this.landingPageLink;
        res.isFavorite = this.isFavorite;
        res.isBookmarked = this.isBookmarked;
        res.hasHumanAudio = this.hasHumanAudio;
        res.hasTTSAudio = this.hasTTSAudio;
        res.editorialFeatured= this.editorialFeatured;
        // Joined by the same rule as the photos, for example ["x","y"] gives "x;y".
        StringBuilder topicsBuilder = new StringBuilder();
        if (null != this.topics) {
            for (int i = 0; i < topics.size(); i++) {
                if ((topics.size() == 1) || (i == (topics.size() - 1))) {
                    topicsBuilder.append(topics.get(i));
                } else {
                    topicsBuilder.append(topics.get(i));
                    topicsBuilder.append(";");
                }
            }
        }
        res.topicsString = topicsBuilder.toString();
        res.topTopics = this.topTopics;
        // Joined by the same rule again, so an empty or null list gives "".
        StringBuilder topTopicsBuilder = new StringBuilder();
        if (null != this.topTopics) {
            for (int i = 0; i < topTopics.size(); i++) {
                if ((topTopics.size() == 1) || (i == (topTopics.size() - 1))) {
                    topTopicsBuilder.append(topTopics.get(i));
                } else {
                    topTopicsBuilder.append(topTopics.get(i));
                    topTopicsBuilder.append(";");
                }
            }
        }
        res.topTopicsString = topTopicsBuilder.toString();
        res.voiceName = voiceName;

        // This runs after all the copies, so it replaces the copied summary link. It also forces
        // hasCombinedAudio to true for any article with no summary link.
        if (StringUtils.isEmpty(this.summaryAudioLink)) {
            res.summaryAudioLink = res.getFinalReadSpeakerUrl();
            res.hasCombinedAudio = true;
        }
        return res;
    }

}
