/*
 * Fetches suggested publications for currentPublication from the server, passing publicationCount
 * along, and returns them parsed as SubscriptionJsonObject items; the raw response string goes
 * straight to PublicationJsonParser with no checks here.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import com.ixrovex.tdv.rockoftalk.httpclient.GetSuggestedPublicationsRequest;
import com.ixrovex.tdv.rockoftalk.json.SubscriptionJsonObject;
import com.ixrovex.tdv.rockoftalk.jsonparser.PublicationJsonParser;

import java.util.List;

public class PublicationHelper {

    public static List<SubscriptionJsonObject> getSuggestedPublications(String currentPublication, int publicationCount){

        String suggestedPublicationResult = GetSuggestedPublicationsRequest
                .getSuggestedPublicationFromServer(currentPublication, publicationCount);

        List<SubscriptionJsonObject> suggestedPublicationList =
                PublicationJsonParser.parseSuggestedPublication(suggestedPublicationResult);
        return suggestedPublicationList;

    }

}
