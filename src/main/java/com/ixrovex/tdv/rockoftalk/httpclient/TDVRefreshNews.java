/*
 * Mutable holder that RefreshNewsRequest fills in place: the next sequence token, the parsed news,
 * and any exception from the last request.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import com.ixrovex.tdv.rockoftalk.model.News;

import java.util.ArrayList;

public class TDVRefreshNews {

    public String sequenceToken;
    public ArrayList<News> newsArrayList = new ArrayList<>();
    /**
     * Non-null means the last request or parse failed.
     */
    public Exception e ;

}
