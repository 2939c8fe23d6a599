/*
 * Shared base for HTTP requests whose subclasses stream a response body instead of reading it
 * whole. makeResponse opens the body, picks its charset and unwraps gzip. It then passes the
 * decoded reader, with the response's type, encoding, length and headers, to the subclass's
 * onResponse, and closes the body once onResponse returns or throws. parseNews is a helper for
 * those onResponse implementations: while they walk a JSON stream, it turns each story object into
 * a News through NewsJsonObject.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.rockoftalk.json.NewsJsonObject;
import com.ixrovex.tdv.rockoftalk.model.News;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;

/**
 * Base of the requests that read a response body as a stream: makeResponse hands the body to
 * onResponse, and parseNews reads one story object of the news API.
 */
public abstract class AbsRequest {

    abstract String getLogTag();

    /**
     * Called at most once per makeResponse, while the body is open. reader and respInpStream are
     * views of the same body, and both are closed as soon as this returns, so the body has to be
     * consumed here.
     */
    abstract void onResponse(Reader response, InputStream respInpStream, String contentType, String contentEncoding, long length, Header[] allHeader);

    /**
     * Hands the body to onResponse whatever the status code, as a reader in the entity's charset
     * (UTF-8 when none is given), unzipped when the body is gzip encoded. The stream is closed
     * afterwards.
     */
    protected void makeResponse(Context context, HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        // When a response has no entity, onResponse is never called.
        if (entity == null) {
            Log.w(getLogTag(), "makeResponse(), the response has no body");
            return;
        }
        String contentType = entity.getContentType() != null ? entity.getContentType().getValue() : null;
        String contentEncoding = entity.getContentEncoding() != null ? entity.getContentEncoding().getValue() : null;
        // Negative when the length is unknown, for example on a chunked body.
        long length = entity.getContentLength();

        String charset = "UTF-8";
        // ContentType.get parses the entity's Content-Type header. With "application/json;
        // charset=ISO-8859-1" the reader decodes ISO-8859-1, while "application/json" without a
        // charset falls back to UTF-8.
        ContentType type = ContentType.get(entity);
        if (type != null && type.getCharset() != null) {
            charset = type.getCharset().name();
        }

        InputStream inputStream = entity.getContent();
        // Matched by substring, so both "gzip" and "x-gzip" are unwrapped, and respInpStream then
        // hands the subclass the unzipped stream.
        if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
            try {
                // The GZIPInputStream constructor reads the gzip header at once, so a body that is
                // not really gzip fails here. The raw stream is closed before rethrowing, since
                // nothing else would close it.
                inputStream = new GZIPInputStream(inputStream);
            } catch (IOException e) {
                inputStream.close();
                throw e;
            }
        }
        Reader reader = new InputStreamReader(inputStream, charset);
        try {
            onResponse(reader, inputStream, contentType, contentEncoding, length, response.getAllHeaders());
        } finally {
            try {
                // Closing the reader also closes the gzip and entity streams beneath it. A failure
                // here is only logged, so an exception thrown by onResponse still reaches the
                // caller.
                reader.close();
            } catch (IOException e) {
                Log.e(getLogTag(), "makeResponse(), " + e.toString());
            }
        }
    }

    /**
     * Reads one story object, with the keys NewsJsonParser reads, into a News.
     */
    protected News parseNews(JsonReader reader) throws IOException {
        NewsJsonObject newsJsonObject = new NewsJsonObject();
        // The reader must sit at the start of an object. On return it sits just past the matching
        // end, so a caller can call this once for each element of a story array.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null is skipped before the key is looked at, so that field keeps
            // NewsJsonObject's default and nextString or nextBoolean never sees the null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if ("id".equalsIgnoreCase(name)) {
                newsJsonObject.id = reader.nextString();
            } else if ("headline".equalsIgnoreCase(name)) {
                newsJsonObject.headline = reader.nextString();
            } else if ("summary".equalsIgnoreCase(name)) {
                newsJsonObject.summary = reader.nextString();
            } else if ("headlineAudioLink".equalsIgnoreCase(name)) {
                newsJsonObject.headlineAudioLink = reader.nextString();
            } else if ("headlineAudioLink_r".equalsIgnoreCase(name)) {
                newsJsonObject.headlineAudioLink_r = reader.nextString();
            } else if ("summaryAudioLink".equalsIgnoreCase(name)) {
                newsJsonObject.summaryAudioLink = reader.nextString();
            } else if ("topicThumbnail".equalsIgnoreCase(name)) {
                newsJsonObject.topicThumbnail = reader.nextString();
            } else if ("photos".equalsIgnoreCase(name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // Every "orig" in the URL becomes "600X378": ".../orig/a.jpg" reads
                    // ".../600X378/a.jpg", and a URL without "orig" is kept as it is.
                    newsJsonObject.photos.add(reader.nextString().replace("orig", "600X378"));
                }
                reader.endArray();
            } else if ("author".equalsIgnoreCase(name)) {
                newsJsonObject.author = reader.nextString();
            } else if ("affiliate".equalsIgnoreCase(name)) {
                newsJsonObject.affiliate = reader.nextString();
            } else if ("affiliateCode".equalsIgnoreCase(name)) {
                newsJsonObject.affiliateCode = reader.nextString();
            } else if ("publishTime".equalsIgnoreCase(name)) {
                newsJsonObject.publishTime = reader.nextString();
            } else if ("authorPic".equalsIgnoreCase(name)) {
                newsJsonObject.authorPic = reader.nextString();
            } else if ("content".equalsIgnoreCase(name)) {
                newsJsonObject.content = reader.nextString();
            } else if ("topics".equalsIgnoreCase(name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    newsJsonObject.topics.add(reader.nextString());
                }
                reader.endArray();
            } else if ("topTopics".equalsIgnoreCase(name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    newsJsonObject.topTopics.add(reader.nextString());
                }
                reader.endArray();
            } else if ("displayCategory".equalsIgnoreCase(name)) {
                newsJsonObject.displayCategory = reader.nextString();
            } else if ("source".equalsIgnoreCase(name)) {
                newsJsonObject.source = reader.nextString();
            } else if ("sourceUrl".equalsIgnoreCase(name)) {
                newsJsonObject.sourceUrl = reader.nextString();
            } else if ("landingPageLink".equalsIgnoreCase(name)) {
                newsJsonObject.landingPageLink = reader.nextString();
            } else if ("hasDuplicateArticles".equalsIgnoreCase(name)) {
                // The boolean keys must carry true or false; any other non-null value makes
                // nextBoolean throw, and the whole parse fails.
                newsJsonObject.hasDuplicateArticles = reader.nextBoolean();
            } else if ("hasRelatedArticles".equalsIgnoreCase(name)) {
                newsJsonObject.hasRelatedArticles = reader.nextBoolean();
            } else if ("hasCombinedAudio".equalsIgnoreCase(name)) {
                newsJsonObject.hasCombinedAudio = reader.nextBoolean();
            } else if ("hasHumanAudio".equalsIgnoreCase(name)) {
                newsJsonObject.hasHumanAudio = reader.nextBoolean();
            } else if ("hasTTSAudio".equalsIgnoreCase(name)) {
                newsJsonObject.hasTTSAudio = reader.nextBoolean();
            } else if ("editorialFeatured".equalsIgnoreCase(name)) {
                newsJsonObject.editorialFeatured = reader.nextBoolean();
            } else if ("isBookmarked".equalsIgnoreCase(name)) {
                newsJsonObject.isBookmarked = reader.nextBoolean();
            } else if ("voiceName".equalsIgnoreCase(name)) {
                newsJsonObject.voiceName = reader.nextString();
            } else {
                // Unknown keys are skipped whole, nested objects and arrays included, so fields
                // the parser doesn't know do not break it.
                reader.skipValue();
            }
        }
        reader.endObject();
        return newsJsonObject.castToNews();
    }
}
