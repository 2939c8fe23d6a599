/*
 * Parses user JSON with UserJsonParser.parseUserJson, checks a few fields, then compares the
 * result of toJsonObject with the original text. The comparison is structural: assertSameJson
 * walks objects and arrays together. It requires the same key set at each level, compares numbers
 * as doubles and compares everything else with equals. Empty or cut-off input must give null.
 */
package com.ixrovex.tdv.rockoftalk.jsonparser;

import com.ixrovex.tdv.rockoftalk.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user JSON the server sends, parsed by UserJsonParser and written back by toJsonObject.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserJsonParserTest {

    /**
     * The location object is filled in but there is no workLocation key, so the parsed user must
     * leave it null and toJsonObject must not write it.
     */
    private static final String USER = "{\"userId\":\"u42\",\"userName\":\"Ann Lee\",\"externalId\":\"ext-7\","
            + "\"loginEmail\":\"ann@example.com\",\"paidSubscriber\":false,\"subscriptionLevel\":\"None\","
            + "\"homeLocation\":{\"lat\":35.08,\"lon\":-106.65,\"street\":\"1 Main St\",\"city\":\"Albuquerque\","
            + "\"state\":\"NM\",\"country\":\"USA\",\"zipCode\":\"87101\"},"
            + "\"topicPreferences\":[{\"categoryName\":\"sports\",\"topicName\":\"Cup\",\"prefScore\":3}],"
            + "\"subscriptions\":[{\"publisherName\":\"Valley Post\",\"publisherCode\":\"valleypost\",\"paid\":false}],"
            + "\"categoryPreferences\":[{\"categoryName\":\"sports\",\"categoryScore\":2}],"
            + "\"notificationPreference\":{\"getNewsInYourEmail\":true,\"frequency\":0},"
            + "\"pushNotificationPreference\":{\"breakingNews\":true},"
            + "\"isHumanNarration\":true,\"fullBodyNarrationOnly\":false}";

    @Test
    public void parsedUserIsWrittenBackWithTheSameFields() throws Exception {
        User user = UserJsonParser.parseUserJson(USER);
        assertEquals("u42", user.userId);
        assertEquals("Albuquerque", user.homeLocation.city);
        assertNull(user.workLocation);
        assertEquals("Cup", user.topicPreferenceJsonObjectList.get(0).topicName);
        assertTrue(user.isHumanNarration);
        assertFalse(user.fullBodyNarrationOnly);

        // Because key sets must match exactly, every field read must be written back and none
        // added.
        assertSameJson(new JSONObject(USER), user.toJsonObject());
    }

    @Test
    public void emptyOrMalformedUserIsRefused() {
        assertNull(UserJsonParser.parseUserJson(""));
        // JSON cut off after its first field gives null, not a partly filled user.
        assertNull(UserJsonParser.parseUserJson("{\"userId\":\"u42\","));
    }

    /** Same keys with equal values; numbers compare by value. */
    private static void assertSameJson(Object expected, Object actual) throws Exception {
        // A JSONObject requires the same keys and a recursive comparison of each value.
        if (expected instanceof JSONObject) {
            JSONObject e = (JSONObject) expected;
            JSONObject a = (JSONObject) actual;
            // Keys are compared as sorted sets, so key order in the output does not matter.
            assertEquals(keys(e), keys(a));
            for (Iterator<String> it = e.keys(); it.hasNext(); ) {
                String key = it.next();
                assertSameJson(e.get(key), a.get(key));
            }
        } else if (expected instanceof JSONArray) {
            JSONArray e = (JSONArray) expected;
            JSONArray a = (JSONArray) actual;
            // Arrays must have equal length and match element by element in order.
            assertEquals(e.length(), a.length());
            for (int i = 0; i < e.length(); i++) {
                assertSameJson(e.get(i), a.get(i));
            }
        } else if (expected instanceof Number) {
            // Numbers compare by value as doubles within 1e-9, so an Integer 3 and a Long 3 are
            // equal, as are 35.08 read back as a Double.
            assertEquals(((Number) expected).doubleValue(), ((Number) actual).doubleValue(), 1e-9);
        } else {
            // Strings, booleans and JSONObject.NULL compare with equals.
            assertEquals(expected, actual);
        }
    }

    private static java.util.Set<String> keys(JSONObject o) {
        // A TreeSet gives sorted keys, so a mismatch shows both sets in the same order.
        java.util.Set<String> keys = new java.util.TreeSet<String>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }
}
