/*
 * Holds a news item's id, audio file name, play order and audio-availability flags. Equality and
 * hash use only newsId and newsOrder, so two entries with the same id and order are equal whatever
 * their file name or flags; null ids equal each other.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

public class NewsIdOrder {
    public String newsId;
    public String fileName;
    public long newsOrder;
    public boolean hasHumanAudio;
    public boolean editorialFeatured;
    public boolean hasTTSAudio;
    public boolean hasCombined;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsIdOrder that = (NewsIdOrder) o;

        if (newsOrder != that.newsOrder) return false;
        return !(newsId != null ? !newsId.equals(that.newsId) : that.newsId != null);

    }

    @Override
    public int hashCode() {
        int result = newsId != null ? newsId.hashCode() : 0;
        result = 31 * result + (int) (newsOrder ^ (newsOrder >>> 32));
        return result;
    }
}
