/*
 * Turns news-feed text into NewsListJsonObject and NewsJsonObject instances. Four JSON methods use
 * Gson's streaming JsonReader, and one RSS method uses Android's XmlPullParser. Every method is
 * static and shares nothing but the log tag, so calls may come in any order. Each JSON method
 * walks the tokens forward once, copies recognised article keys into fields and skips other keys
 * and null values. After a caught parse exception the JSON methods return the object built so far,
 * while the RSS method returns null.
 */
package com.ixrovex.tdv.rockoftalk.jsonparser;

import android.util.Log;
import android.util.Xml;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.rockoftalk.json.NewsJsonObject;
import com.ixrovex.tdv.rockoftalk.json.NewsListJsonObject;
import com.ixrovex.tdv.rockoftalk.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Json parser for News
 *
 */
public class NewsJsonParser {
    /**
     * Log tag taken from the class's simple name, "NewsJsonParser", and used by every Log.e call
     * in this class.
     */
    private static String TAG = NewsJsonParser.class.getSimpleName();

    /**
     * Parse string in json format to instance of NewsListJsonObject
     *
     * @param jsonString
     * @return
     */
    public static NewsListJsonObject parseNewsJson(String jsonString) {
        // Created before the empty check so the parse branch can fill it in place; for non-empty
        // input this same object is what the method returns, whether or not parsing finished.
        NewsListJsonObject allNews = new NewsListJsonObject();
        // Empty input is the only path that makes this method return null; the result for
        // non-empty input is a NewsListJsonObject, possibly only partly filled.
        if (StringUtils.isEmpty(jsonString)) {
            Log.e(TAG, "parse json error, string is empty!");
            allNews = null;
        } else {
            try {
                // The reader streams one token at a time, so every value it meets must be
                // consumed, either read or passed to skipValue, or the next nextName or hasNext
                // call would be out of step with the JSON structure.
                JsonReader reader = new JsonReader(new StringReader(jsonString));
                // A top-level JSON null is not consumed and nothing is assigned, so the caller
                // gets a fresh NewsListJsonObject with neither sequenceToken nor the list set
                // here.
                if (reader.peek() != JsonToken.NULL) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        // Names arrive in document order; each branch below must consume exactly
                        // the one value belonging to the name just read.
                        String tagName = reader.nextName();
                        // The peek check sends a null sequenceToken through the rest of the chain
                        // to skipValue, which consumes it; without it nextString would throw on
                        // the null. This key matches in any letter case, unlike "result" below,
                        // which must match exactly.
                        if ("sequenceToken".equalsIgnoreCase(tagName) && reader.peek() != JsonToken.NULL) {
                            allNews.sequenceToken = reader.nextString();
                        }
                        else if (tagName.equals("result")) {
                            // A fresh list is built for each "result" key and attached only after
                            // the closing bracket. An exception inside the array therefore leaves
                            // newsJsonObjectList unassigned by this call rather than holding a
                            // partial list.
                            List<NewsJsonObject> newsJsonObjectList = new ArrayList<>();
                            // The result branch has no null check, so a null or non-array result
                            // makes beginArray throw and ends the parse through the catch.
                            reader.beginArray();
                            while (reader.hasNext()) {
                                // Each array element gets a new object; fields whose keys are
                                // absent keep whatever defaults NewsJsonObject gives them.
                                NewsJsonObject newsJsonObject = new NewsJsonObject();
                                if (reader.peek() != JsonToken.NULL) {
                                    // beginObject requires each element to be an object; a string
                                    // or number element throws and ends the parse.
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String newsJsonItem = reader.nextName();
                                        // Every article branch repeats one pattern: a
                                        // case-insensitive key match plus a non-null peek. A null
                                        // value fails its own branch, matches no other, and
                                        // reaches the final skipValue. String fields use
                                        // nextString, which in Gson also accepts a JSON number and
                                        // returns its text, so {"id":42} stores "42".
                                        if ("id".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.id = reader.nextString();
                                        } else if ("headline".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.headline = reader.nextString();
                                        } else if ("summary".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.summary = reader.nextString();
                                        } else if ("headlineAudioLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.headlineAudioLink = reader.nextString();
                                        } else if ("headlineAudioLink_r".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.headlineAudioLink_r = reader.nextString();
                                        } else if ("summaryAudioLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.summaryAudioLink = reader.nextString();
                                        } else if ("topicThumbnail".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.topicThumbnail = reader.nextString();
                                        } else if ("photos".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            // The photos value must be an array of strings or
                                            // numbers; each url is appended in array order, so a
                                            // second photos key in the same object adds to the
                                            // same list.
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                String photoUrl = reader.nextString();
                                                // String.replace swaps every occurrence, not just
                                                // the first: "/orig/a_orig.jpg" becomes
                                                // "/600X378/a_600X378.jpg", and a url without "orig"
                                                // is kept as is.
                                                photoUrl = photoUrl.replace("orig", "600X378");
                                                newsJsonObject.photos.add(photoUrl);
                                            }
                                            reader.endArray();
                                        } else if ("author".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.author = reader.nextString();
                                        } else if ("affiliate".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.affiliate = reader.nextString();
                                        } else if ("affiliateCode".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.affiliateCode = reader.nextString();
                                        } else if ("publishTime".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.publishTime = reader.nextString();
                                        } else if ("authorPic".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.authorPic = reader.nextString();
                                        } else if ("content".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.content = reader.nextString();
                                        } else if ("topics".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            // Topics are appended in array order; an element that
                                            // is neither a string nor a number makes nextString
                                            // throw and ends the parse.
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                newsJsonObject.topics.add(reader.nextString());
                                            }
                                            reader.endArray();
                                        } else if ("displayCategory".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.displayCategory = reader.nextString();
                                        } else if ("displayCategoryId".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            // The incoming value is consumed whatever its type,
                                            // including an object or array, and the field is set
                                            // to an empty string instead of that value.
                                            reader.skipValue();
                                            newsJsonObject.displayCategoryId = "";
                                        } else if ("source".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.source = reader.nextString();
                                        } else if ("hasDuplicateArticles".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            // Boolean keys use nextBoolean, which accepts only a
                                            // JSON true or false; a value sent as "true" in quotes
                                            // or as 1 throws and aborts the rest of the parse.
                                            newsJsonObject.hasDuplicateArticles = reader.nextBoolean();
                                        } else if ("hasRelatedArticles".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.hasRelatedArticles = reader.nextBoolean();
                                        } else if ("sourceUrl".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.sourceUrl = reader.nextString();
                                        } else if ("landingPageLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.landingPageLink = reader.nextString();
                                        } else if ("hasCombinedAudio".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            // The flag is forced true when a non-empty
                                            // summaryAudioLink was already read from this same
                                            // object, so key order matters:
                                            // {"summaryAudioLink":"a.mp3","hasCombinedAudio":false}
                                            // gives true, while the same two keys in reverse order
                                            // give false. Only this method applies the override;
                                            // the other parsers store the boolean as sent.
                                            boolean hasCombinedAudio = reader.nextBoolean();
                                            if (newsJsonObject.summaryAudioLink != null && !newsJsonObject.summaryAudioLink.isEmpty()) {
                                                hasCombinedAudio = true;
                                            }
                                            newsJsonObject.hasCombinedAudio = hasCombinedAudio;
                                        } else if ("hasHumanAudio".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            // hasHumanAudio, editorialFeatured and hasTTSAudio are
                                            // read only by this method; every other parser here
                                            // skips these keys.
                                            newsJsonObject.hasHumanAudio = reader.nextBoolean();
                                        } else if ("editorialFeatured".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.editorialFeatured = reader.nextBoolean();
                                        } else if ("hasTTSAudio".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.hasTTSAudio = reader.nextBoolean();
                                        } else if ("topTopics".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                // Filled the same way as topics, into its own list.
                                                newsJsonObject.topTopics.add(reader.nextString());
                                            }
                                            reader.endArray();
                                        } else if ("voiceName".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.voiceName = reader.nextString();
                                        } else if ("isBookmarked".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            // isBookmarked is read here and in
                                            // parseBookmarkedNewsJson, but not by the
                                            // single-article parsers.
                                            newsJsonObject.isBookmarked = reader.nextBoolean();
                                        } else {
                                            // Unrecognised keys and null values are skipped whole,
                                            // nested objects and arrays included, which keeps the
                                            // reader positioned on the next name.
                                            reader.skipValue();
                                        }
                                    }
                                    // Closing the article object before adding it returns the
                                    // reader to array level, so the next hasNext call asks about
                                    // another element.
                                    reader.endObject();
                                }

                                // Elements are added in array order, so list positions match the
                                // JSON array.
                                newsJsonObjectList.add(newsJsonObject);
                            }
                            reader.endArray();
                            allNews.newsJsonObjectList = newsJsonObjectList;
                        } else {
                            // Top-level keys other than sequenceToken and an exact "result" are
                            // skipped here, including a key spelled "Result".
                            reader.skipValue();
                        }
                    }
                    // Nothing after this closing brace is read.
                    reader.endObject();
                }
            } catch (Exception e) {
                // Malformed JSON and type mismatches are caught here and logged with a stack
                // trace; control then falls through to return allNews with whatever was assigned
                // before the failure.
                Log.e(TAG, e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        return allNews;
    }

    /**
     * Parse string of NewsRSS to NewsListJsonObject
     * @param xmlString
     * @return
     */
    public static NewsListJsonObject parseNewsRSS(String xmlString) {
        // Unlike the JSON methods, this returns null after a parse or read error rather than a
        // partial result. No empty-input check is made, and a null string throws
        // NullPointerException from getBytes, which neither catch handles.
        try{
            NewsListJsonObject newsListJsonObject = new NewsListJsonObject();
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName returns names exactly as written, prefix
            // included, so a tag such as "media:content" does not match the plain "content" check
            // below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // Both getBytes and InputStreamReader use the platform default charset, so the text is
            // decoded in the same encoding it was encoded in.
            parser.setInput(new InputStreamReader(new ByteArrayInputStream(xmlString.getBytes())));

            // The parser starts at START_DOCUMENT, which no case handles. The loop then advances
            // with next(), which reports CDATA sections and entity text as TEXT events, so CDATA
            // content inside description still reaches the text variable.
            int eventType = parser.getEventType();
            // Holds the item being filled. It stays null until the first item start tag, which is
            // how channel-level elements are ignored, and after an item ends it still refers to
            // that item.
            NewsJsonObject newsJsonObject = null;
            // Only the latest TEXT event is kept, and whitespace between tags also arrives as
            // TEXT, so the value used at an end tag is whatever text came just before it.
            String text = "";
            List<NewsJsonObject> newsJsonObjectList = new ArrayList<>();
            while(eventType != XmlPullParser.END_DOCUMENT){
                // getName gives the tag name for START_TAG and END_TAG, the only cases that read
                // it; for TEXT events it is null and unused.
                String tagname = parser.getName();

                switch (eventType){
                    case XmlPullParser.START_TAG:
                        // A new object starts at each item start tag. Its fields are filled
                        // from the closing tags of its children, using the text read just before
                        // them, except the enclosure url, which is read from its start tag.
                        if(tagname.equalsIgnoreCase("item")) newsJsonObject = new NewsJsonObject();
                        else if(newsJsonObject != null && tagname.equalsIgnoreCase("enclosure")){
                            // Every attribute named url, in any letter case, adds one photo, so
                            // <enclosure url="a.jpg" type="image/jpeg"/> adds "a.jpg". Unlike the
                            // JSON parsers, no "orig" size rewrite is applied.
                            for(int i=0; i<parser.getAttributeCount(); i++){
                                if(parser.getAttributeName(i).equalsIgnoreCase("url")){
                                    newsJsonObject.photos.add(parser.getAttributeValue(i));
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if(tagname.equalsIgnoreCase("item")){
                            // Items enter the list when their end tag is reached, so the list
                            // keeps document order.
                            if(newsJsonObject != null) newsJsonObjectList.add(newsJsonObject);
                        }else if(newsJsonObject == null){
                            // channel-level tags before the first item are ignored
                        }else if(tagname.equalsIgnoreCase("title")){
                            // For <title>Big News</title>, the TEXT event stores "Big News" and
                            // this end tag copies it into headline.
                            newsJsonObject.headline = text;
                        }else if(tagname.equalsIgnoreCase("description")){
                            newsJsonObject.summary = text;
                        }else if(tagname.equalsIgnoreCase("content")){
                            newsJsonObject.content = text;
                        }else if(tagname.equalsIgnoreCase("link")){
                            // link fills landingPageLink and guid fills source; no RSS tag is
                            // mapped to id or sourceUrl.
                            newsJsonObject.landingPageLink = text;
                        }else if(tagname.equalsIgnoreCase("guid")){
                            newsJsonObject.source = text;
                        }else if(tagname.equalsIgnoreCase("pubDate")){
                            // pubDate is stored as the raw string with no date parsing.
                            newsJsonObject.publishTime = text;
                        }else if(tagname.equalsIgnoreCase("author")){
                            newsJsonObject.author = text;
                        }else if(tagname.equalsIgnoreCase("enclosure")){
                            int attributeCount = parser.getAttributeCount();
                            for(int i=0; i<attributeCount; i++){
                                if(parser.getAttributeName(i).equalsIgnoreCase("url")){
                                    newsJsonObject.photos.add(parser.getAttributeValue(i));
                                }
                            }
                        }else if(tagname.equalsIgnoreCase("category")){
                            // Each category end tag overwrites displayCategory, so with several
                            // categories the last one wins.
                            newsJsonObject.displayCategory = text;
                        }
                        break;
                }
                // next() throws XmlPullParserException on malformed markup, which jumps to the
                // catch below and makes the method return null.
                eventType = parser.next();
            }
            // Only the item list is set; sequenceToken and other list-level fields are left as
            // NewsListJsonObject creates them.
            newsListJsonObject.newsJsonObjectList = newsJsonObjectList;
            return newsListJsonObject;
        }catch (XmlPullParserException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        // Reached only after a caught XmlPullParserException or IOException.
        return null;
    }

    /**
     * parse bookmarked news json
     *
     * @param jsonString
     * @return
     */
    public static NewsListJsonObject parseBookmarkedNewsJson(String jsonString) {
        // Reads the same top-level shape as parseNewsJson, with marketName as one extra list-level
        // key. Empty input gives null; for other input, control reaches the return with this
        // object, filled as far as the parse got.
        NewsListJsonObject allNews = new NewsListJsonObject();
        if (StringUtils.isEmpty(jsonString)) {
            Log.e(TAG, "parse json error, string is empty!");
            allNews = null;
        } else {
            try {
                JsonReader reader = new JsonReader(new StringReader(jsonString));
                if (reader.peek() != JsonToken.NULL) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String tagName = reader.nextName();
                        // sequenceToken matches in any letter case, and a null value is skipped
                        // rather than read.
                        if ("sequenceToken".equalsIgnoreCase(tagName) && reader.peek() != JsonToken.NULL) {
                            allNews.sequenceToken = reader.nextString();
                        }

                        // These form one else-if chain, so a top-level key matches at most one of
                        // them, and any other key or a null value is skipped.
                        else if ("marketName".equalsIgnoreCase(tagName) && reader.peek() != JsonToken.NULL) {
                            // marketName is read only by this method.
                            allNews.marketName = reader.nextString();
                        } else if (tagName.equals("result")) {
                            // As in parseNewsJson, the list is attached only after the array
                            // closes, so an exception inside the array leaves newsJsonObjectList
                            // unassigned by this call.
                            List<NewsJsonObject> newsJsonObjectList = new ArrayList<>();
                            // A null or non-array result makes beginArray throw and ends the
                            // parse.
                            reader.beginArray();
                            while (reader.hasNext()) {
                                NewsJsonObject newsJsonObject = new NewsJsonObject();
                                if (reader.peek() != JsonToken.NULL) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String newsJsonItem = reader.nextName();
                                        // Article keys match the news-list parser, except that
                                        // hasHumanAudio, editorialFeatured and hasTTSAudio fall
                                        // through to skipValue here, and hasCombinedAudio is
                                        // stored exactly as sent.
                                        if ("id".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.id = reader.nextString();
                                        } else if ("headline".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.headline = reader.nextString();
                                        } else if ("summary".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.summary = reader.nextString();
                                        } else if ("headlineAudioLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.headlineAudioLink = reader.nextString();
                                        } else if ("headlineAudioLink_r".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.headlineAudioLink_r = reader.nextString();
                                        } else if ("summaryAudioLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.summaryAudioLink = reader.nextString();
                                        } else if ("topicThumbnail".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.topicThumbnail = reader.nextString();
                                        } else if ("photos".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                String photoUrl = reader.nextString();
                                                // Same rewrite as the other JSON parsers: every
                                                // "orig" in the url becomes "600X378".
                                                photoUrl = photoUrl.replace("orig", "600X378");
                                                newsJsonObject.photos.add(photoUrl);
                                            }
                                            reader.endArray();
                                        } else if ("author".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.author = reader.nextString();
                                        } else if ("affiliate".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.affiliate = reader.nextString();
                                        } else if ("affiliateCode".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.affiliateCode = reader.nextString();
                                        } else if ("publishTime".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.publishTime = reader.nextString();
                                        } else if ("authorPic".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.authorPic = reader.nextString();
                                        } else if ("content".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.content = reader.nextString();
                                        } else if ("topics".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                newsJsonObject.topics.add(reader.nextString());
                                            }
                                            reader.endArray();
                                        } else if ("displayCategory".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.displayCategory = reader.nextString();
                                        } else if ("displayCategoryId".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            reader.skipValue();
                                            // The incoming displayCategoryId is discarded whatever
                                            // its type, and the field is set to an empty string.
                                            newsJsonObject.displayCategoryId = "";
                                        } else if ("source".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.source = reader.nextString();
                                        } else if ("hasDuplicateArticles".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.hasDuplicateArticles = reader.nextBoolean();
                                        } else if ("hasRelatedArticles".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.hasRelatedArticles = reader.nextBoolean();
                                        } else if ("sourceUrl".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.sourceUrl = reader.nextString();
                                        } else if ("landingPageLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.landingPageLink = reader.nextString();
                                        } else if ("hasCombinedAudio".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            // No summaryAudioLink override is applied here, so
                                            // {"summaryAudioLink":"a.mp3","hasCombinedAudio":false}
                                            // stays false.
                                            newsJsonObject.hasCombinedAudio = reader.nextBoolean();
                                        } else if ("topTopics".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                newsJsonObject.topTopics.add(reader.nextString());
                                            }
                                            reader.endArray();
                                        } else if ("voiceName".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.voiceName = reader.nextString();
                                        } else if ("isBookmarked".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            // nextBoolean accepts only a JSON boolean; a quoted
                                            // "true" throws and ends the parse.
                                            newsJsonObject.isBookmarked = reader.nextBoolean();
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                }
                                newsJsonObjectList.add(newsJsonObject);
                            }
                            reader.endArray();
                            allNews.newsJsonObjectList = newsJsonObjectList;
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
            } catch (Exception e) {
                // Failures are only logged here, without a stack trace, before the partly filled
                // allNews is returned.
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        return allNews;
    }

    /**
     * parse news article json
     *
     * @param newsArticleJsonString
     * @return
     */
    public static NewsJsonObject parseNewsArticleJson(String newsArticleJsonString) {
        // Expects a wrapper object whose "result" key holds a single article object rather than an
        // array; empty input yields null.
        NewsJsonObject newsJsonObject = null;
        if (StringUtils.isEmpty(newsArticleJsonString)) {
            Log.e(TAG, "parse newsArticleJsonString error, string is empty!");
            newsJsonObject = null;
        } else {
            // Created before parsing, so non-empty input yields an article object, left empty if
            // the JSON has no "result" key or fails before any field is read.
            newsJsonObject = new NewsJsonObject();
            try {
                JsonReader reader = new JsonReader(new StringReader(newsArticleJsonString));
                // A top-level JSON null is consumed, and the empty article created above is
                // returned.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    // Names are read in order, and each value must be consumed by a branch or by
                    // skipValue to keep the reader aligned.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                        } else {
                            String tagName = reader.nextName();
                            // "result" must match in exact case; all other top-level keys,
                            // including sequenceToken, are skipped.
                            if (tagName.equals("result")) {
                                // A null result is consumed and leaves the article empty.
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                } else {
                                    // beginObject throws if result is an array or a scalar, ending
                                    // the parse through the catch.
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String newsJsonItem = reader.nextName();
                                        // Field handling follows the list parsers, but
                                        // isBookmarked, hasHumanAudio, editorialFeatured and
                                        // hasTTSAudio are not read here; those keys reach
                                        // skipValue.
                                        if ("id".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.id = reader.nextString();
                                        } else if ("headline".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.headline = reader.nextString();
                                        } else if ("summary".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.summary = reader.nextString();
                                        } else if ("headlineAudioLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.headlineAudioLink = reader.nextString();
                                        } else if ("headlineAudioLink_r".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.headlineAudioLink_r = reader.nextString();
                                        } else if ("summaryAudioLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.summaryAudioLink = reader.nextString();
                                        } else if ("topicThumbnail".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.topicThumbnail = reader.nextString();
                                        } else if ("photos".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                String photoUrl = reader.nextString();
                                                // Same photo rewrite as the list parsers: "orig"
                                                // becomes "600X378" wherever it appears.
                                                photoUrl = photoUrl.replace("orig", "600X378");
                                                newsJsonObject.photos.add(photoUrl);
                                            }
                                            reader.endArray();
                                        } else if ("author".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.author = reader.nextString();
                                        } else if ("affiliate".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.affiliate = reader.nextString();
                                        } else if ("affiliateCode".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.affiliateCode = reader.nextString();
                                        } else if ("publishTime".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.publishTime = reader.nextString();
                                        } else if ("authorPic".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.authorPic = reader.nextString();
                                        } else if ("content".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.content = reader.nextString();
                                        } else if ("topics".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                newsJsonObject.topics.add(reader.nextString());
                                            }
                                            reader.endArray();
                                        } else if ("displayCategory".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.displayCategory = reader.nextString();
                                        } else if ("displayCategoryId".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            reader.skipValue();
                                            // The incoming displayCategoryId is consumed and
                                            // replaced with an empty string.
                                            newsJsonObject.displayCategoryId = "";
                                        } else if ("source".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.source = reader.nextString();
                                        } else if ("hasDuplicateArticles".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.hasDuplicateArticles = reader.nextBoolean();
                                        } else if ("hasRelatedArticles".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.hasRelatedArticles = reader.nextBoolean();
                                        } else if ("sourceUrl".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.sourceUrl = reader.nextString();
                                        } else if ("landingPageLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.landingPageLink = reader.nextString();
                                        } else if ("hasCombinedAudio".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            // Stored as sent; no summaryAudioLink override applies
                                            // in this method.
                                            newsJsonObject.hasCombinedAudio = reader.nextBoolean();
                                        } else if ("topTopics".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                newsJsonObject.topTopics.add(reader.nextString());
                                            }
                                            reader.endArray();
                                        } else if ("voiceName".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            newsJsonObject.voiceName = reader.nextString();
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                }
                            } else {
                                reader.skipValue();
                            }
                        }
                    }
                    reader.endObject();
                }
            } catch (Exception e) {
                // Errors are logged with a stack trace, and the article read so far is returned.
                Log.e(TAG, e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        return newsJsonObject;
    }

    /**
     * parse sponsored article json
     *
     * @param sponsoredArticleJsonString
     * @return
     */
    public static NewsJsonObject parseSponsoredArticleJson(String sponsoredArticleJsonString) {
        // Unlike parseNewsArticleJson, the article keys sit at the top level with no "result"
        // wrapper; empty input yields null.
        NewsJsonObject newsJsonObject = null;
        if (StringUtils.isEmpty(sponsoredArticleJsonString)) {
            Log.e(TAG, "parse sponsoredArticleJsonString error, string is empty!");
            newsJsonObject = null;
        } else {
            newsJsonObject = new NewsJsonObject();
            try {
                JsonReader reader = new JsonReader(new StringReader(sponsoredArticleJsonString));
                // No null check comes first, so a top-level JSON null or array makes beginObject
                // throw, and the catch leaves the article empty.
                reader.beginObject();
                while (reader.hasNext()) {
                    String newsJsonItem = reader.nextName();
                    // Recognised keys match parseNewsArticleJson; unknown keys and null values
                    // reach skipValue.
                    if ("id".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.id = reader.nextString();
                    } else if ("headline".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.headline = reader.nextString();
                    } else if ("summary".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.summary = reader.nextString();
                    } else if ("headlineAudioLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.headlineAudioLink = reader.nextString();
                    } else if ("headlineAudioLink_r".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.headlineAudioLink_r = reader.nextString();
                    } else if ("summaryAudioLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.summaryAudioLink = reader.nextString();
                    } else if ("topicThumbnail".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.topicThumbnail = reader.nextString();
                    } else if ("photos".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            String photoUrl = reader.nextString();
                            // Every "orig" in the url is replaced with "600X378", as in the other
                            // JSON parsers.
                            photoUrl = photoUrl.replace("orig", "600X378");
                            newsJsonObject.photos.add(photoUrl);
                        }
                        reader.endArray();
                    } else if ("author".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.author = reader.nextString();
                    } else if ("affiliate".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.affiliate = reader.nextString();
                    } else if ("affiliateCode".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.affiliateCode = reader.nextString();
                    } else if ("publishTime".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.publishTime = reader.nextString();
                    } else if ("authorPic".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.authorPic = reader.nextString();
                    } else if ("content".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.content = reader.nextString();
                    } else if ("topics".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            newsJsonObject.topics.add(reader.nextString());
                        }
                        reader.endArray();
                    } else if ("displayCategory".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.displayCategory = reader.nextString();
                    } else if ("displayCategoryId".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        reader.skipValue();
                        // The incoming displayCategoryId is discarded and the field is set to an
                        // empty string.
                        newsJsonObject.displayCategoryId = "";
                    } else if ("source".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.source = reader.nextString();
                    } else if ("hasDuplicateArticles".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.hasDuplicateArticles = reader.nextBoolean();
                    } else if ("hasRelatedArticles".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.hasRelatedArticles = reader.nextBoolean();
                    } else if ("sourceUrl".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.sourceUrl = reader.nextString();
                    } else if ("landingPageLink".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.landingPageLink = reader.nextString();
                    } else if ("hasCombinedAudio".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        // Stored as sent; no summaryAudioLink override applies here.
                        newsJsonObject.hasCombinedAudio = reader.nextBoolean();
                    } else if ("topTopics".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            newsJsonObject.topTopics.add(reader.nextString());
                        }
                        reader.endArray();
                    } else if ("voiceName".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                        newsJsonObject.voiceName = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // Closing happens only when parsing completes; after an exception, control jumps
                // to the catch and does not reach this line.
                reader.close();
            } catch (Exception e) {
                // A failure is logged without a stack trace, and the partly filled article is
                // still returned.
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        return newsJsonObject;
    }

}
