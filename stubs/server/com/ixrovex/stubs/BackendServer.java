package com.ixrovex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import com.ixrovex.tdv.rockoftalk.httpclient.HttpMethodHelper;
import com.ixrovex.tdv.rockoftalk.httpclient.ListenerBurstRequest;
import com.ixrovex.tdv.rockoftalk.oklahoman.OklahomanForgetPasswordRequest;
import com.ixrovex.tdv.rockoftalk.oklahoman.OklahomanLoginRequest;
import com.ixrovex.tdv.rockoftalk.tasks.ListenerStartRequest;
import com.ixrovex.tdv.rockoftalk.utils.ReadspeakerHelper;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;
import com.ixrovex.tdv.rockoftalk.weatherology.WeatherologyUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own news server (HttpMethodHelper.baseUrl + /pfn/v...) and for the outside
 * services its jobs reach: ReadSpeaker TTS, GeoTraffic, Triton (VAST ads, listener id, session
 * start and burst), Weatherology, the newspaper login and Parse (the sign-in and installation
 * calls of the Parse SDK, under /parse/). One JDK HTTP server on 127.0.0.1 and a free port.
 *
 * It answers from the data file stubs/data/backend/backend.json (stories, publications, topics,
 * locations, traffic incidents, weather, quick updates, ads) and from what it was sent, kept in
 * memory: users, user actions, bookmarks, listener sessions, Parse users and installations. It
 * never grants a paid subscription: the newspaper login, which would, always answers that the
 * account is not active; Parse keeps what it is sent and grants nothing.
 * Audio is a short generated WAV whose length follows its text; images are small generated PNGs.
 *
 * pointApp() sets the app's host settings to this server; failPath() makes a path answer HTTP 500.
 */
public class BackendServer {

    private static final int PAGE_SIZE = 3;
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final String baseUrl;
    private final JsonObject data;

    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final List<JsonObject> actions = new CopyOnWriteArrayList<>();
    private final Map<String, Set<String>> bookmarks = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> profiles = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> parseObjects = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Set<String> failingPaths = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final AtomicInteger adTurn = new AtomicInteger();

    private BackendServer() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/backend.json");
        if (in == null) {
            throw new IOException("backend/backend.json is not on the class path (stubs/data)");
        }
        try {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Points the app's host settings at this server: the own backend, Triton (VAST, listener id,
     * start, burst), GeoTraffic, ReadSpeaker, Weatherology, the newspaper login and Parse.
     */
    public void pointApp() {
        HttpMethodHelper.baseUrl = baseUrl;
        TDVConstants.TRITON_URL = baseUrl + "/ondemand/ars?type=midroll&fmt=vast&stid=78433";
        TDVConstants.GEO_TRAFFIC_API = baseUrl + "/api/nearby/PARTNER-ID/%1$s/circle/%2$s/%3$s";
        TDVConstants.LISTENER_ID_URL = baseUrl + "/lt_mobile/1.0/create_listenerid/25754";
        ListenerStartRequest.START_URL = baseUrl + "/lt_mobile/1.0/start/";
        ListenerBurstRequest.BURST_URL = baseUrl + "/lt_mobile/1.0/burst/";
        ReadspeakerHelper.BASE_URL = baseUrl + "/cgi-bin/rsent";
        WeatherologyUtil.API_URL = baseUrl + "/acs/api/1.1/json";
        OklahomanLoginRequest.LOGIN_URL = baseUrl + "/json?method=Profile.AdvancedAuth";
        OklahomanForgetPasswordRequest.FORGOT_PASSWORD_URL = baseUrl + "/json/?method=Profile.ForgotPassword&email=";
        TDVConstants.PARSE_SERVER_URL = baseUrl + "/parse/";
    }

    /** Every request whose path starts with this answers HTTP 500 from now on. */
    public void failPath(String pathPrefix) {
        failingPaths.add(pathPrefix);
    }

    /** "METHOD path?query" of every request, in order. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The user actions received through recordUserAction, in order. */
    public List<JsonObject> getActions() {
        return new ArrayList<>(actions);
    }

    public JsonObject getUser(String userId) {
        return users.get(userId);
    }

    // ---------------------------------------------------------------- dispatch

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement element) {
            return json(200, element);
        }

        static Reply json(int status, JsonElement element) {
            return new Reply(status, JSON, element.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange.getRequestBody());
        requests.add(method + " " + path + (rawQuery != null ? "?" + rawQuery : ""));
        Reply reply = null;
        for (String failing : failingPaths) {
            if (path.startsWith(failing)) {
                reply = Reply.text(500, "text/plain", "Internal Server Error");
            }
        }
        if (reply == null) {
            try {
                reply = route(method, path, parseQuery(rawQuery), new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                reply = Reply.text(400, "text/plain", "Bad request: " + e);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(String method, String path, Map<String, String> query, String body) {
        Matcher m;
        if ("POST".equals(method) && path.equals("/pfn/v2/user")) {
            return createUser(body);
        }
        if ("POST".equals(method) && (m = match("/pfn/v2/user/([^/]+)", path)) != null) {
            return updateUser(m.group(1), body);
        }
        if ("GET".equals(method) && (m = match("/pfn/v1/user/([^/]+)", path)) != null) {
            JsonObject user = users.get(m.group(1));
            return user != null ? Reply.json(user) : notFound();
        }
        if ((m = match("/pfn/v3/news/quickUpdates/([^/]+)", path)) != null) {
            return quickUpdates(query);
        }
        if ((m = match("/pfn/v3/news/([^/]+)", path)) != null) {
            return newsPage(m.group(1), query);
        }
        if ((m = match("/pfn/v1/news/article/([^/]+)", path)) != null) {
            JsonObject story = findStory(m.group(1));
            if (story == null) {
                return notFound();
            }
            JsonObject result = new JsonObject();
            result.add("result", storyJson(story, false));
            return Reply.json(result);
        }
        if ((m = match("/pfn/v1/news/relatedNews/([^/]+)", path)) != null) {
            return relatedNews(query.get("articleId"), parseInt(query.get("limit"), PAGE_SIZE), true);
        }
        if ((m = match("/pfn/v1/news/similarNews/([^/]+)", path)) != null) {
            return relatedNews(query.get("articleId"), PAGE_SIZE, false);
        }
        if ((m = match("/pfn/v1/news/bookmarks/([^/]+)", path)) != null) {
            return bookmarkedNews(m.group(1));
        }
        if (path.equals("/pfn/v1/publications/getClassified")) {
            return classifiedPublications(query.get("userId"));
        }
        if ((m = match("/pfn/v1/(topics|locations|publications)/autocomplete", path)) != null) {
            return autocomplete(m.group(1), query.get("query"), parseInt(query.get("l"), 10));
        }
        if ("POST".equals(method) && path.equals("/pfn/v2/recordUserAction")) {
            return recordUserAction(body);
        }
        if ((m = match("/audio/(story|headline)/([^/]+)\\.wav", path)) != null) {
            JsonObject story = findStory(m.group(2));
            if (story == null) {
                return notFound();
            }
            return wav(string(story, "story".equals(m.group(1)) ? "summary" : "headline"));
        }
        if (path.equals("/cgi-bin/rsent")) {
            String text = query.get("text");
            return wav(text == null ? "" : text);
        }
        if ((m = match("/images/([^/]+)\\.png", path)) != null) {
            return png(m.group(1));
        }
        if ((m = match("/landing/(.+)", path)) != null) {
            return Reply.text(200, "text/html; charset=utf-8", "<html><body><h1>" + m.group(1) + "</h1></body></html>");
        }
        if ((m = match("/api/nearby/PARTNER-ID/([^/]+)/circle/([^/]+)/([^/]+)", path)) != null) {
            return geoTraffic(m.group(2), m.group(3));
        }
        if (path.equals("/acs/api/1.1/json")) {
            return weatherology(query);
        }
        if (path.equals("/ondemand/ars")) {
            return vast();
        }
        if ((m = match("/triton/ad/([^/]+)\\.wav", path)) != null) {
            JsonObject ad = findById(data.getAsJsonArray("ads"), m.group(1));
            return ad != null ? wav(string(ad, "text")) : notFound();
        }
        if (path.equals("/triton/track")) {
            return Reply.text(200, "text/plain", "");
        }
        if ((path.equals("/json") || path.equals("/json/")) && query.containsKey("method")) {
            return newspaperProfile(query.get("method"), query, body);
        }
        if ("POST".equals(method) && (m = match("/lt_mobile/1\\.0/(create_listenerid|start|burst)/([^/]+)", path)) != null) {
            return listenerTracking(m.group(1), body);
        }
        if (path.startsWith("/parse/")) {
            return parse(method, path.substring("/parse/".length()), body);
        }
        return notFound();
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Reply notFound() {
        return Reply.text(404, "text/plain", "Not found");
    }

    // ---------------------------------------------------------------- users and actions

    private Reply createUser(String body) {
        String userId = "user-" + ids.incrementAndGet();
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("userName", "");
        user.addProperty("loginEmail", "");
        user.addProperty("paidSubscriber", false);
        user.addProperty("subscriptionLevel", "None");
        user.add("categoryPreferences", newUserCategories());
        if (!body.isEmpty()) {
            JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
            if (sent.has("deviceInfo")) {
                user.add("deviceInfo", sent.get("deviceInfo"));
            }
        }
        users.put(userId, user);
        return Reply.json(user);
    }

    /** A new user's sections: each category of the stories, at the middle score (2 of 1 to 3). */
    private JsonArray newUserCategories() {
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement story : data.getAsJsonArray("stories")) {
            names.add(string(story.getAsJsonObject(), "displayCategory"));
        }
        JsonArray categories = new JsonArray();
        for (String name : names) {
            JsonObject category = new JsonObject();
            category.addProperty("categoryId", name.toLowerCase(Locale.US));
            category.addProperty("categoryName", name);
            category.addProperty("categoryScore", 2);
            categories.add(category);
        }
        return categories;
    }

    /** Keeps every field sent over the stored user; the subscription stays unpaid. */
    private Reply updateUser(String userId, String body) {
        JsonObject user = users.get(userId);
        if (user == null) {
            return notFound();
        }
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : sent.entrySet()) {
            user.add(entry.getKey(), entry.getValue());
        }
        user.addProperty("userId", userId);
        user.addProperty("paidSubscriber", false);
        user.addProperty("subscriptionLevel", "None");
        return Reply.json(user);
    }

    /** Bookmark and Unbookmark actions change the user's bookmarks. */
    private Reply recordUserAction(String body) {
        JsonArray sent = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("userActions");
        for (JsonElement element : sent) {
            JsonObject action = element.getAsJsonObject();
            actions.add(action);
            String userId = string(action, "userId");
            String itemId = string(action, "itemId");
            String actionType = string(action, "actionType");
            Set<String> marked = bookmarks.computeIfAbsent(userId, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
            if ("Bookmark".equalsIgnoreCase(actionType)) {
                marked.add(itemId);
            } else if ("Unbookmark".equalsIgnoreCase(actionType)) {
                marked.remove(itemId);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", "OK");
        return Reply.json(result);
    }

    // ---------------------------------------------------------------- news

    /**
     * A page of the stories whose affiliateCode is one of the comma-separated affiliate codes (all
     * stories without one). The token names the next page: its offset and the channel's codes, so
     * a request with the token alone goes on in the same channel. A page with no stories carries
     * an empty token, which ends paging.
     */
    private Reply newsPage(String userId, Map<String, String> query) {
        List<JsonObject> channel = new ArrayList<>();
        String affiliate = query.get("affiliate");
        String token = query.get("sequenceToken");
        String[] tokenParts = token == null ? new String[0] : token.split("~", 2);
        if ((affiliate == null || affiliate.isEmpty()) && tokenParts.length == 2) {
            affiliate = tokenParts[1];
        }
        Set<String> codes = new LinkedHashSet<>();
        if (affiliate != null && !affiliate.isEmpty()) {
            Collections.addAll(codes, affiliate.split(","));
        }
        for (JsonElement element : data.getAsJsonArray("stories")) {
            JsonObject story = element.getAsJsonObject();
            if (codes.isEmpty() || codes.contains(string(story, "affiliateCode"))) {
                channel.add(story);
            }
        }
        int offset = parseInt(tokenParts.length > 0 ? tokenParts[0] : null, 0);
        Set<String> marked = bookmarks.get(userId);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(offset + PAGE_SIZE, channel.size()); i++) {
            JsonObject story = channel.get(i);
            page.add(storyJson(story, marked != null && marked.contains(string(story, "id"))));
        }
        JsonObject result = new JsonObject();
        result.add("result", page);
        result.addProperty("sequenceToken", page.size() == 0 ? "" : (offset + page.size()) + "~" + String.join(",", codes));
        return Reply.json(result);
    }

    private Reply bookmarkedNews(String userId) {
        JsonArray list = new JsonArray();
        Set<String> marked = bookmarks.get(userId);
        if (marked != null) {
            synchronized (marked) {
                for (String id : marked) {
                    JsonObject story = findStory(id);
                    if (story != null) {
                        list.add(storyJson(story, true));
                    }
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("result", list);
        return Reply.json(result);
    }

    /** Related: stories sharing a topic; similar: stories of the same category. */
    private Reply relatedNews(String articleId, int limit, boolean byTopic) {
        JsonObject article = findStory(articleId);
        JsonArray list = new JsonArray();
        if (article != null) {
            for (JsonElement element : data.getAsJsonArray("stories")) {
                JsonObject story = element.getAsJsonObject();
                if (list.size() >= limit || string(story, "id").equals(articleId)) {
                    continue;
                }
                boolean near;
                if (byTopic) {
                    near = false;
                    for (JsonElement topic : story.getAsJsonArray("topics")) {
                        near |= article.getAsJsonArray("topics").contains(topic);
                    }
                } else {
                    near = string(story, "displayCategory").equals(string(article, "displayCategory"));
                }
                if (near) {
                    list.add(storyJson(story, false));
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("result", list);
        return Reply.json(result);
    }

    /** The story as the news API sends it: summaryAudioLink before the flags, no null values. */
    private JsonObject storyJson(JsonObject story, boolean bookmarked) {
        String id = string(story, "id");
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("headline", string(story, "headline"));
        json.addProperty("summary", string(story, "summary"));
        json.addProperty("summaryAudioLink", baseUrl + "/audio/story/" + id + ".wav");
        json.addProperty("headlineAudioLink", baseUrl + "/audio/headline/" + id + ".wav");
        json.addProperty("topicThumbnail", baseUrl + "/images/topic-" + id + ".png");
        json.addProperty("author", string(story, "author"));
        json.addProperty("affiliate", string(story, "affiliate"));
        json.addProperty("affiliateCode", string(story, "affiliateCode"));
        json.addProperty("publishTime", string(story, "publishTime"));
        JsonArray photos = new JsonArray();
        photos.add(baseUrl + "/images/photo-" + id + ".png");
        json.add("photos", photos);
        json.add("topics", story.getAsJsonArray("topics").deepCopy());
        json.add("topTopics", story.getAsJsonArray("topTopics").deepCopy());
        json.addProperty("displayCategory", string(story, "displayCategory"));
        json.addProperty("source", string(story, "source"));
        json.addProperty("landingPageLink", baseUrl + "/landing/story/" + id);
        json.addProperty("sourceUrl", baseUrl + "/landing/story/" + id);
        json.addProperty("hasCombinedAudio", true);
        json.addProperty("hasHumanAudio", false);
        json.addProperty("hasTTSAudio", true);
        json.addProperty("hasRelatedArticles", true);
        json.addProperty("hasDuplicateArticles", false);
        json.addProperty("editorialFeatured", false);
        json.addProperty("isBookmarked", bookmarked);
        return json;
    }

    private JsonObject findStory(String id) {
        return findById(data.getAsJsonArray("stories"), id);
    }

    private static JsonObject findById(JsonArray array, String id) {
        for (JsonElement element : array) {
            if (string(element.getAsJsonObject(), "id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Weather for the location sent, then the data file's cards, each with its narrated audio.
     */
    private Reply quickUpdates(Map<String, String> query) {
        double[] point = locationOf(query.get("location"));
        JsonObject weather = nearest(data.getAsJsonArray("weather"), point);
        JsonArray result = new JsonArray();

        JsonObject details = new JsonObject();
        details.addProperty("iconCode", string(weather, "iconCode"));
        details.addProperty("iconUrl", baseUrl + "/images/weather-" + string(weather, "iconCode") + ".png");
        details.addProperty("temperature", string(weather, "temperature"));
        details.addProperty("dayNight", string(weather, "dayNight"));
        details.addProperty("cityName", string(weather, "city"));
        result.add(quickUpdateItem("Weather", "weather", string(weather, "text"), null, details));

        JsonArray cards = data.getAsJsonArray("quickUpdates");
        for (int i = 0; i < cards.size(); i++) {
            JsonObject card = cards.get(i).getAsJsonObject();
            result.add(quickUpdateItem(string(card, "category"), "card-" + i, string(card, "narrative"),
                    card.has("summary") ? string(card, "summary") : null, new JsonObject()));
        }
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        reply.add("sequenceToken", JsonNull.INSTANCE);
        reply.add("market", JsonNull.INSTANCE);
        return Reply.json(reply);
    }

    private JsonObject quickUpdateItem(String category, String id, String narrative, String summary, JsonObject details) {
        JsonObject item = new JsonObject();
        item.addProperty("contentId", id);
        item.addProperty("category", category);
        item.addProperty("narrative", narrative);
        item.addProperty("thumbnail", baseUrl + "/images/quick-" + id + ".png");
        item.addProperty("audioLink", ttsUrl(narrative));
        item.addProperty("timeStamp", String.valueOf(System.currentTimeMillis()));
        item.addProperty("quickUpdateId", "qu-" + id);
        JsonArray images = new JsonArray();
        for (int i = 0; i < 3; i++) {
            images.add(baseUrl + "/images/quick-" + id + "-" + i + ".png");
        }
        item.add("backgroundImages", images);
        if (summary != null) {
            item.addProperty("summaryLink", ttsUrl(summary));
        } else {
            item.add("summaryLink", JsonNull.INSTANCE);
        }
        item.add("contentDetails", details);
        JsonObject wrapper = new JsonObject();
        wrapper.add("item", item);
        wrapper.addProperty("itemType", "QUICKUPDATE");
        return wrapper;
    }

    // ---------------------------------------------------------------- publications, autocomplete

    /** "Online": every publication; "My News Sources": as well the ones whose code the stored user lists. */
    private Reply classifiedPublications(String userId) {
        JsonObject user = userId != null ? users.get(userId) : null;
        String userJson = user != null ? user.toString() : "";
        JsonArray mine = new JsonArray();
        JsonArray online = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("publications")) {
            JsonObject publication = element.getAsJsonObject();
            if (userJson.contains("\"" + string(publication, "publisherCode") + "\"")) {
                mine.add(publication.deepCopy());
            }
            online.add(publication.deepCopy());
        }
        JsonObject classified = new JsonObject();
        classified.add("My News Sources", mine);
        classified.add("Online", online);
        JsonObject inner = new JsonObject();
        inner.add("classifiedPublications", classified);
        JsonObject result = new JsonObject();
        result.add("result", inner);
        return Reply.json(result);
    }

    private Reply autocomplete(String kind, String text, int limit) {
        String wanted = text == null ? "" : text.toLowerCase(Locale.US);
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(kind)) {
            if (list.size() >= limit) {
                break;
            }
            String label;
            if (element.isJsonPrimitive()) {
                label = element.getAsString();
            } else if ("locations".equals(kind)) {
                label = string(element.getAsJsonObject(), "city") + ", " + string(element.getAsJsonObject(), "state");
            } else {
                label = string(element.getAsJsonObject(), "publisherName");
            }
            if (label.toLowerCase(Locale.US).contains(wanted)) {
                list.add(element.isJsonPrimitive() ? topicJson(label) : element.deepCopy());
            }
        }
        JsonObject result = new JsonObject();
        result.add("result", list);
        return Reply.json(result);
    }

    /** A topic with the category of the first story that carries it ("Topics" when none does). */
    private JsonObject topicJson(String topic) {
        JsonObject json = new JsonObject();
        json.addProperty("topicName", topic);
        json.addProperty("categoryName", "Topics");
        for (JsonElement story : data.getAsJsonArray("stories")) {
            if (story.getAsJsonObject().getAsJsonArray("topics").contains(new JsonPrimitive(topic))) {
                json.addProperty("categoryName", string(story.getAsJsonObject(), "displayCategory"));
                break;
            }
        }
        return json;
    }

    // ---------------------------------------------------------------- outside services

    /** Incidents of the data file within the radius (miles) of "lat,lon". */
    private Reply geoTraffic(String latLon, String radius) {
        double[] point = parsePoint(latLon);
        double miles = parseDouble(radius, 25);
        StringBuilder report = new StringBuilder();
        for (JsonElement element : data.getAsJsonArray("incidents")) {
            JsonObject incident = element.getAsJsonObject();
            if (distanceMiles(point, new double[]{incident.get("lat").getAsDouble(), incident.get("lon").getAsDouble()}) <= miles) {
                report.append(' ').append(string(incident, "text"));
            }
        }
        JsonArray audio = new JsonArray();
        if (report.length() > 0) {
            JsonObject clip = new JsonObject();
            clip.addProperty("mp3Url", ttsUrl("Here is your traffic update." + report));
            clip.addProperty("status", 1);
            clip.addProperty("imgUrl", baseUrl + "/images/traffic.png");
            audio.add(clip);
        }
        JsonObject market = nearest(data.getAsJsonArray("markets"), point).deepCopy();
        market.remove("lat");
        market.remove("lon");
        JsonObject results = new JsonObject();
        results.add("audio", audio);
        results.add("market", market);
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        meta.addProperty("message", "OK");
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        reply.add("results", results);
        return Reply.json(reply);
    }

    private Reply weatherology(Map<String, String> query) {
        double[] point = {parseDouble(query.get("lat"), 0), parseDouble(query.get("lng"), 0)};
        JsonObject weather = nearest(data.getAsJsonArray("weather"), point);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "OK");
        reply.addProperty("forecast", ttsUrl("The forecast for " + string(weather, "city") + ". " + string(weather, "text")));
        return Reply.json(reply);
    }

    /** A VAST answer for the next ad of the data file, in turn. */
    private Reply vast() {
        JsonArray ads = data.getAsJsonArray("ads");
        JsonObject ad = ads.get(adTurn.getAndIncrement() % ads.size()).getAsJsonObject();
        String id = string(ad, "id");
        String track = baseUrl + "/triton/track?ad=" + id + "&event=";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<VAST version=\"2.0\"><Ad id=\"" + id + "\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>" + id + "</AdTitle>"
                + "<Impression><![CDATA[" + track + "impression]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:05</Duration><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"audio/wav\"><![CDATA[" + baseUrl + "/triton/ad/" + id + ".wav]]></MediaFile>"
                + "</MediaFiles></Linear></Creative>"
                + "<Creative><CompanionAds><Companion width=\"320\" height=\"50\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[" + baseUrl + "/images/ad-" + id + ".png]]></StaticResource>"
                + "<TrackingEvents><Tracking event=\"creativeView\"><![CDATA[" + track + "creativeView]]></Tracking></TrackingEvents>"
                + "<CompanionClickThrough><![CDATA[" + baseUrl + string(ad, "clickThrough") + "]]></CompanionClickThrough>"
                + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
        return Reply.text(200, "application/xml; charset=utf-8", xml);
    }

    /**
     * Triton's listener tracking: a new listener id; a session for a listener id; a burst of
     * pings for a session.
     */
    private Reply listenerTracking(String call, String body) {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><lt-mobile xmlns=\"http://schemas.tritondigital.com/lt-mobile-1.0\">";
        if ("create_listenerid".equals(call)) {
            return Reply.text(200, "text/xml", head + "<listener listenerId=\"listener-" + ids.incrementAndGet() + "\"/></lt-mobile>");
        }
        if ("start".equals(call)) {
            String listenerId = attribute(body, "listenerId");
            String sessionId = "session-" + ids.incrementAndGet();
            sessions.put(sessionId, listenerId == null ? "" : listenerId);
            return Reply.text(200, "text/xml", head + "<session sessionId=\"" + sessionId + "\"/></lt-mobile>");
        }
        String sessionId = attribute(body, "sessionId");
        if (sessionId == null || !sessions.containsKey(sessionId)) {
            return Reply.text(404, "text/plain", "Unknown session");
        }
        return Reply.text(200, "text/xml", head + "</lt-mobile>");
    }

    /**
     * The newspaper's profile service: a login gates a paid subscription, so the account is never
     * active: the profile exists (one id per user name) but waits for activation, which is how the
     * login screen reads it; a password reset answers that the mail was sent.
     */
    private Reply newspaperProfile(String call, Map<String, String> query, String body) {
        JsonObject reply = new JsonObject();
        if ("Profile.AdvancedAuth".equals(call)) {
            String username;
            try {
                username = parseQuery(body).get("username");
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            reply.addProperty("success", false);
            reply.addProperty("message", "A profile with this user name and password already exists, but the account " + username + " is not active yet.");
            reply.addProperty("e_id", "");
            reply.addProperty("profile_id", profiles.computeIfAbsent(username, name -> ids.incrementAndGet()));
            return Reply.json(reply);
        }
        if ("Profile.ForgotPassword".equals(call)) {
            reply.addProperty("success", true);
            reply.addProperty("message", "A mail to reset the password was sent to " + query.get("email") + ".");
            return Reply.json(reply);
        }
        return notFound();
    }

    /**
     * Parse's REST calls: a log-in answers the user of that name and password, or is refused as
     * Parse refuses it (404, code 101 OBJECT_NOT_FOUND); a sign-up (a new _User) takes a user name
     * not yet taken and gets a session; an object (_User, _Installation) is created with a new id
     * and updated with the fields sent.
     */
    private Reply parse(String method, String call, String body) {
        // No request header is read here, so a call without Parse's application id header is still
        // served, where Parse Server answers 403 with the error "unauthorized".
        JsonObject sent = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if ("POST".equals(method) && call.equals("login")) {
            JsonObject user = parseUser(string(sent, "username"));
            if (user == null || !string(user, "password").equals(string(sent, "password"))) {
                return parseError(404, 101, "Invalid username/password.");
            }
            JsonObject reply = user.deepCopy();
            reply.remove("password");
            return Reply.json(reply);
        }
        Matcher m = match("classes/([^/]+)(/([^/]+))?", call);
        if (m == null) {
            return notFound();
        }
        String className = m.group(1);
        String now = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString();
        JsonObject reply = new JsonObject();
        // A new _User needs no username or password in this stub, whereas Parse refuses one
        // without them (codes 200 and 201).
        if ("POST".equals(method) && m.group(3) == null) {
            boolean user = "_User".equals(className);
            if (user && parseUser(string(sent, "username")) != null) {
                return parseError(400, 202, "Account already exists for this username.");
            }
            JsonObject object = sent.deepCopy();
            reply.addProperty("objectId", "p" + ids.incrementAndGet());
            reply.addProperty("createdAt", now);
            if (user) {
                reply.addProperty("sessionToken", "r:" + java.util.UUID.randomUUID());
            }
            for (Map.Entry<String, JsonElement> entry : reply.entrySet()) {
                object.add(entry.getKey(), entry.getValue());
            }
            object.addProperty("updatedAt", now);
            parseObjects.put(className + "/" + string(reply, "objectId"), object);
            return Reply.json(201, reply);
        }
        JsonObject object = m.group(3) == null ? null : parseObjects.get(className + "/" + m.group(3));
        // Only PUT reaches a stored object here: a GET of classes/<name>/<id>, a query of
        // classes/<name> and a DELETE all get 404 with code 101, while Parse returns the object,
        // returns the matching objects under "results", or deletes it.
        if (!"PUT".equals(method) || object == null) {
            return parseError(404, 101, "Object not found.");
        }
        // The fields sent overwrite the stored ones whatever session the caller has, where Parse
        // refuses a change to a _User made without that user's session token.
        for (Map.Entry<String, JsonElement> entry : sent.entrySet()) {
            object.add(entry.getKey(), entry.getValue());
        }
        object.addProperty("updatedAt", now);
        reply.addProperty("updatedAt", now);
        return Reply.json(reply);
    }

    /** The Parse user of that name, or null. */
    public JsonObject parseUser(String username) {
        for (Map.Entry<String, JsonObject> entry : parseObjects.entrySet()) {
            if (entry.getKey().startsWith("_User/") && username.equals(string(entry.getValue(), "username"))) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static Reply parseError(int status, int code, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("error", error);
        return Reply.json(status, reply);
    }

    private static String attribute(String xml, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- media

    private String ttsUrl(String text) {
        try {
            return baseUrl + "/cgi-bin/rsent?text=" + URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tone of 60 ms per character of the text (0.5 s to 8 s), 8 kHz 8-bit mono PCM. */
    private static Reply wav(String text) {
        int rate = 8000;
        int millis = Math.max(500, Math.min(8000, text.length() * 60));
        int samples = rate * millis / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate);
        writeShort(out, 1);
        writeShort(out, 8);
        writeAscii(out, "data");
        writeInt(out, samples);
        double pitch = 220 + Math.abs(text.hashCode() % 440);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (40 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return new Reply(200, "audio/wav", out.toByteArray());
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xffff);
        writeShort(out, (value >>> 16) & 0xffff);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }

    /** A solid 64 x 40 PNG whose colour follows the name. */
    private static Reply png(String name) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x406080 + (name.hashCode() & 0x3f3f3f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- small helpers

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double parseDouble(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double[] parsePoint(String latLon) {
        String[] parts = latLon.split(",");
        return new double[]{parseDouble(parts[0], 0), parseDouble(parts.length > 1 ? parts[1] : "", 0)};
    }

    /** The point of the app's location JSON (lat, lon), or null when there is none. */
    private static double[] locationOf(String locationJson) {
        if (locationJson == null || locationJson.isEmpty()) {
            return null;
        }
        try {
            JsonObject location = JsonParser.parseString(locationJson).getAsJsonObject();
            return new double[]{location.get("lat").getAsDouble(), location.get("lon").getAsDouble()};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The entry nearest the point; the first one when there is no point. */
    private static JsonObject nearest(JsonArray array, double[] point) {
        JsonObject best = array.get(0).getAsJsonObject();
        if (point == null) {
            return best;
        }
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement element : array) {
            JsonObject entry = element.getAsJsonObject();
            double distance = distanceMiles(point, new double[]{entry.get("lat").getAsDouble(), entry.get("lon").getAsDouble()});
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entry;
            }
        }
        return best;
    }

    private static double distanceMiles(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3959 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
