/*
 * Follows one page of stories from the JSON parser into the database and back.
 * NewsJsonParser.parseNewsJson reads the page and castToNews turns each story into a News. The
 * resolver's bulkInsert stores the rows, and a query with SUMMARY_PROJECTION sorted by NEWS_ORDER
 * reads them back into News objects. The checks cover field mapping, ';'-joined list fields, the
 * rewriting of photo links and the order the audio plays in. They also check that the parser skips
 * unknown keys and returns null or a partial page for empty or cut-off input.
 */
package com.ixrovex.tdv.rockoftalk.jsonparser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.json.NewsJsonObject;
import com.ixrovex.tdv.rockoftalk.json.NewsListJsonObject;
import com.ixrovex.tdv.rockoftalk.model.NEWSProjection;
import com.ixrovex.tdv.rockoftalk.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A page of stories as the server sends it, parsed by NewsJsonParser, stored through the provider
 * and read back with the NEWS projection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsJsonParserStoreTest {

    /**
     * Content URI of the NEWS table on the app's provider; appending an _id selects a single row.
     */
    private static final Uri NEWS_URI = Uri.parse(
            "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.NewsTable.TABLE_NAME);

    /**
     * Two stories: the first has both audio links, two photos and topics, and the second only
     * summary audio, no photos, a displayCategory and isBookmarked true. The page's token is
     * page2.
     */
    private static final String PAGE = "{\"result\":["
            + "{\"id\":\"s1\",\"headline\":\"Rain over the valley\",\"summary\":\"Showers all day.\","
            + "\"summaryAudioLink\":\"http://127.0.0.1/audio/s1.mp3\",\"headlineAudioLink\":\"http://127.0.0.1/audio/s1h.mp3\","
            + "\"author\":\"Ann Lee\",\"affiliate\":\"Valley Post\",\"publishTime\":\"2026-12-17T08:00:00Z\","
            + "\"photos\":[\"http://127.0.0.1/img/orig/a.jpg\",\"http://127.0.0.1/img/orig/b.jpg\"],"
            + "\"topics\":[\"Weather\",\"Valley\"],\"topTopics\":[\"Weather\"],\"hasHumanAudio\":true,"
            + "\"landingPageLink\":\"http://127.0.0.1/s1\",\"source\":\"valleypost\"},"
            + "{\"id\":\"s2\",\"headline\":\"Team wins the cup\",\"summary\":\"A late goal.\","
            + "\"summaryAudioLink\":\"http://127.0.0.1/audio/s2.mp3\",\"displayCategory\":\"sports\","
            + "\"photos\":[],\"topics\":[\"Cup\"],\"topTopics\":[],\"isBookmarked\":true}"
            + "],\"sequenceToken\":\"page2\"}";

    @Test
    public void parsedPageIsStoredAndReadBackInOrder() {
        NewsListJsonObject page = NewsJsonParser.parseNewsJson(PAGE);
        assertEquals("page2", page.sequenceToken);
        assertEquals(2, page.newsJsonObjectList.size());

        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (NewsJsonObject story : page.newsJsonObjectList) {
            News news = story.castToNews();
            // The page JSON carries no user id, so it is set before building ContentValues for the
            // row to include it.
            news.userId = "u1";
            rows.add(news.getContentValues());
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // bulkInsert returns how many rows it inserted, two here.
        assertEquals(2, resolver.bulkInsert(NEWS_URI, rows.toArray(new ContentValues[0])));

        // NEWS_ORDER sorting gives the stories back in page order, since the first gets the lower
        // newsOrder.
        Cursor cursor = resolver.query(NEWS_URI, NEWSProjection.SUMMARY_PROJECTION, null, null,
                NewsPlayDBStore.NewsTable.NEWS_ORDER);
        List<News> stored = new ArrayList<News>();
        while (cursor.moveToNext()) {
            stored.add(new News(cursor));
        }
        cursor.close();

        assertEquals(2, stored.size());
        News first = stored.get(0);
        assertEquals("s1", first.id);
        assertEquals("u1", first.userId);
        assertEquals("Rain over the valley", first.headline);
        assertEquals("Ann Lee", first.author);
        // Each photo link has its orig path segment replaced with 600X378, for example
        // .../img/orig/a.jpg becomes .../img/600X378/a.jpg, and the links are joined with ';'.
        assertEquals("http://127.0.0.1/img/600X378/a.jpg;http://127.0.0.1/img/600X378/b.jpg", first.photosString);
        assertEquals(2, first.photos.size());
        // Topics are stored joined with ';', in JSON order.
        assertEquals("Weather;Valley", first.topicsString);
        assertEquals("Weather", first.topTopicsString);
        assertTrue(first.hasHumanAudio);
        // A story without isBookmarked in its JSON reads back as not bookmarked.
        assertFalse(first.isBookmarked);
        // the headline audio plays first, then the summary
        assertEquals("http://127.0.0.1/audio/s1h.mp3", first.getNextAudioResource());
        // Marking the headline audio played makes the summary audio the next resource.
        first.setAudioResourcePlayed("http://127.0.0.1/audio/s1h.mp3");
        assertEquals("http://127.0.0.1/audio/s1.mp3", first.getNextAudioResource());
        first.setAudioResourcePlayed("http://127.0.0.1/audio/s1.mp3");
        // Once both links are marked played, the story counts as fully played.
        assertTrue(first.isAllAudioResourcePlayCompleted());

        News second = stored.get(1);
        assertEquals("s2", second.id);
        assertEquals("Team wins the cup", second.headline);
        assertEquals("sports", second.displayCategory);
        assertTrue(second.isBookmarked);
        // Rows inserted in one batch get increasing newsOrder in list order.
        assertTrue(first.newsOrder < second.newsOrder);

        // one row by its _id
        Cursor one = resolver.query(Uri.withAppendedPath(NEWS_URI, second._id),
                NEWSProjection.SUMMARY_PROJECTION, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals("s2", new News(one).id);
        one.close();
    }

    @Test
    public void otherKeysOfAPageAreSkipped() {
        // Keys the parser does not know, market at page level and displayCategoryId per story, are
        // ignored. A story holding only an id is still kept.
        NewsListJsonObject page = NewsJsonParser.parseNewsJson("{\"market\":\"abq\",\"result\":["
                + "{\"id\":\"s1\",\"displayCategoryId\":\"7\",\"headline\":\"Rain\"},{\"id\":\"s2\"}],\"sequenceToken\":\"t\"}");
        assertEquals("t", page.sequenceToken);
        assertEquals(2, page.newsJsonObjectList.size());
        assertEquals("Rain", page.newsJsonObjectList.get(0).headline);
    }

    @Test
    public void emptyOrMalformedPageIsRefused() {
        // an empty answer gives no page at all
        assertNull(NewsJsonParser.parseNewsJson(""));
        // The single-article parser also returns null for an empty answer.
        assertNull(NewsJsonParser.parseNewsArticleJson(""));
        // a page cut off inside its result array gives a page without stories
        NewsListJsonObject cut = NewsJsonParser.parseNewsJson("{\"sequenceToken\":\"t\",\"result\":[{\"id\":\"s1\",");
        assertEquals("t", cut.sequenceToken);
        // The token was read because it comes before result in the text, but the story list is
        // null, not empty.
        assertNull(cut.newsJsonObjectList);
    }
}
