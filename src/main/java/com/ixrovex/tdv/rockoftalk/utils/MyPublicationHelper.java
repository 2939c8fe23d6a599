package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.database.Cursor;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.MyPublicationTable;
import com.ixrovex.tdv.rockoftalk.json.SubscriptionJsonObject;
import com.ixrovex.tdv.rockoftalk.model.MyPublication;
import com.ixrovex.tdv.rockoftalk.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes the user's news sources in the my_publication table, and sends them to the
 * server with the user.
 */
public class MyPublicationHelper {

    /**
     * The stored publications matching the raw selection; an empty list when none.
     */
    public static List<MyPublication> getMyPublications(Context context, String selection) {
        List<MyPublication> publications = new ArrayList<MyPublication>();
        Cursor cursor = context.getContentResolver().query(UriHelper.getUri(MyPublicationTable.TABLE_NAME, ""),
                null, selection, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    publications.add(new MyPublication(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return publications;
    }

    /**
     * The server's publications of the user as selected publications.
     */
    public static List<MyPublication> getMyPublicationFromPublicationListJson(List<SubscriptionJsonObject> publicationList) {
        List<MyPublication> publications = new ArrayList<MyPublication>();
        if (publicationList != null) {
            for (SubscriptionJsonObject subscription : publicationList) {
                MyPublication publication = subscription.castToSubscription();
                publication.isSelect = true;
                publications.add(publication);
            }
        }
        return publications;
    }

    /**
     * Replaces the stored publications by the server's, each selected and tagged with the current
     * user's id.
     */
    public static void savePublicationFromServer(Context context, Set<MyPublication> publications) {
        User user = UserHelper.getCurrentUser(context);
        cleanPublication(context);
        for (MyPublication publication : publications) {
            publication.isSelect = true;
            if (user != null) {
                publication.userId = user.userId;
            }
            context.getContentResolver().insert(UriHelper.getUri(MyPublicationTable.TABLE_NAME, ""),
                    publication.getContentValues());
        }
    }

    /**
     * Sends the selected publications (already stored by the caller) to the server as the user's
     * subscriptions.
     */
    public static void savePublicationAndUpdateUserToServer(Context context, Set<MyPublication> publications) {
        User user = UserHelper.getCurrentUser(context);
        if (user == null) {
            return;
        }
        List<SubscriptionJsonObject> subscriptions = new ArrayList<SubscriptionJsonObject>();
        for (MyPublication publication : publications) {
            if (publication.isSelect) {
                subscriptions.add(publication);
            }
        }
        user.subscriptionJsonObjectList = subscriptions;
        UserHelper.updateUserToServer(context, user);
    }

    public static void cleanPublication(Context context) {
        context.getContentResolver().delete(UriHelper.getUri(MyPublicationTable.TABLE_NAME, null), null, null);
    }
}
