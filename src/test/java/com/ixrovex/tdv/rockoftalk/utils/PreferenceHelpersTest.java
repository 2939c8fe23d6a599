/*
 * Saves category scores and liked topics for a stored user through the content resolver and the
 * helpers, then reads them back by user and by selection. setUp inserts user u1. The helpers,
 * called with only the context, attach saved interests to that user, as the stored userId shows.
 * Running under NewsPlayApplication brings up the app's own application class, and tearDown drops
 * Parse state after each test.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.ContentResolver;
import android.content.Context;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.CategoryPreference;
import com.ixrovex.tdv.rockoftalk.model.MyInterest;
import com.ixrovex.tdv.rockoftalk.model.MyInterestPriority;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.parse.ParseTestHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Category and interest preferences of the current user saved and read through their helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsPlayApplication.class)
public class PreferenceHelpersTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        User user = new User();
        user.userId = "u1";
        user.userName = "Ann Lee";
        // The MyInterest objects below never set userId, yet the stored interest comes back owned
        // by u1, so this row is what the helper takes the owner from.
        resolver.insert(UriHelper.getUri(NewsPlayDBStore.UserTable.TABLE_NAME, null), user.getContentValues());
    }

    @After
    public void tearDown() {
        ParseTestHelper.destroy();
    }

    @Test
    public void categoryScoresAreReadBackForTheUser() throws Exception {
        // stored the way the categories screen and the first load store them
        resolver.insert(UriHelper.getUri(NewsPlayDBStore.CategoryTable.TABLE_NAME, null), category("sports", 2).getContentValues());
        resolver.insert(UriHelper.getUri(NewsPlayDBStore.CategoryTable.TABLE_NAME, null), category("politics", 99).getContentValues());

        // Rows come back as objects with categoryName and categoryScore, here in insertion order:
        // sports first, then politics.
        JSONArray categories = CategoryHelper.getCategoryByUser("u1");
        assertEquals(2, categories.length());
        assertEquals("sports", categories.getJSONObject(0).getString("categoryName"));
        assertEquals(2, categories.getJSONObject(0).getDouble("categoryScore"), 0);
        // a stored 99 goes to the server as 0
        assertEquals(0, categories.getJSONObject(1).getDouble("categoryScore"), 0);
        // Only rows whose userId matches are returned; an unknown user gives an empty array rather
        // than an error.
        assertEquals(0, CategoryHelper.getCategoryByUser("someone-else").length());
    }

    @Test
    public void likedTopicIsSavedOnceAndReadBack() throws Exception {
        MyInterest cup = new MyInterest();
        cup.topicName = "Women's Cup";
        cup.categoryName = "sports";
        cup.prefScore = 3;
        cup.interestPriority = MyInterestPriority.MEDIUM;
        cup.isSelect = true;
        MyInterestHelper.saveClickInterest(context, cup);
        // liking it again updates the same row
        MyInterest again = new MyInterest();
        again.topicName = "Women's Cup";
        again.categoryName = "sports";
        again.interestPriority = MyInterestPriority.LARGE;
        again.isSelect = true;
        // Same topicName and categoryName as the first save, so the helper updates that row
        // instead of adding one. The count below stays 1 and the priority becomes LARGE; this
        // second object leaves prefScore unset.
        MyInterestHelper.saveClickInterest(context, again);

        // The second argument is a raw where clause on the interest table; here it keeps only
        // selected topics.
        List<MyInterest> selected = MyInterestHelper.getMyInterest(context, NewsPlayDBStore.MyInterestTable.IS_SELECT + " > 0 ");
        assertEquals(1, selected.size());
        MyInterest stored = selected.get(0);
        assertEquals("u1", stored.userId);
        assertEquals("Women's Cup", stored.topicName);
        assertEquals(MyInterestPriority.LARGE, stored.interestPriority);
        assertTrue(stored.isSelect);

        JSONArray topics = MyInterestHelper.getTopicsByUser("u1");
        assertEquals(1, topics.length());
        assertEquals("Women's Cup", topics.getJSONObject(0).getString("topicName"));
        assertEquals("sports", topics.getJSONObject(0).getString("categoryName"));

        // After cleaning, no row matches the selected-topic clause any more.
        MyInterestHelper.cleanMyInterest(context);
        assertFalse(MyInterestHelper.isTopicInTable(context, NewsPlayDBStore.MyInterestTable.IS_SELECT + " > 0 "));
    }

    /**
     * Builds a category preference owned by u1, the user setUp inserts, with the given name and
     * score.
     */
    private static CategoryPreference category(String name, double score) {
        CategoryPreference category = new CategoryPreference();
        category.userId = "u1";
        category.categoryName = name;
        category.categoryScore = score;
        return category;
    }
}
