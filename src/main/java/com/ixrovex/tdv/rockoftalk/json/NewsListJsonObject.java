/*
 * Groups a list of news objects with a sequence token and a market name.
 */
package com.ixrovex.tdv.rockoftalk.json;

import java.util.List;

public class NewsListJsonObject {
    public String sequenceToken;
    public List<NewsJsonObject> newsJsonObjectList;
    public String marketName;
}
