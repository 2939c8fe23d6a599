package com.ixrovex.tdv.rockoftalk.json;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics the server suggests for a search.
 */
public class TopicPreferenceListJsonObject {
    public List<TopicPreferenceJsonObject> topicsList = new ArrayList<TopicPreferenceJsonObject>();
}
