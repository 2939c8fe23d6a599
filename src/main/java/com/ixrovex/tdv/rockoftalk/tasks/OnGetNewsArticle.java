package com.ixrovex.tdv.rockoftalk.tasks;

import com.ixrovex.tdv.rockoftalk.model.News;

/**
 * Receives the article GetNewsArticleTask fetched, or null when its body could not be parsed.
 */
public interface OnGetNewsArticle {
    void onGetNewsDone(News news);
}
