package com.ixrovex.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ixrovex.tdv.rockoftalk.xapp.XappManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the voice-ad server the ad SDK (vallelin.sdk) talks to. Plain JDK HTTP server on
 * 127.0.0.1 and a free port. It answers the four JSON calls (initialize, ad_request, ad_response,
 * terminate) from the sessions it has opened and the ads of a data file (stubs/data/voicead), and
 * serves the prompt audio (a generated WAV), images, cues and landing pages those ads point to.
 * Ads are served in the order of the data file, one after the other per session.
 */
public class VoiceAdServer {
    public static final String DEFAULT_DATA = "voicead/ads.json";

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final HttpServer server;
    private final Map<String, ObjectNode> sessions = Collections.synchronizedMap(new LinkedHashMap<String, ObjectNode>());
    private final Map<String, AtomicInteger> servedPerSession = Collections.synchronizedMap(new LinkedHashMap<String, AtomicInteger>());
    private final List<JsonNode> adRequests = Collections.synchronizedList(new ArrayList<JsonNode>());
    private final List<JsonNode> adResponses = Collections.synchronizedList(new ArrayList<JsonNode>());
    private final List<String> terminatedSessions = Collections.synchronizedList(new ArrayList<String>());

    public VoiceAdServer() throws IOException {
        this(DEFAULT_DATA);
    }

    /**
     * @param dataResource class path name of the ads data file, e.g. voicead/ads.json
     */
    public VoiceAdServer(String dataResource) throws IOException {
        InputStream in = VoiceAdServer.class.getClassLoader().getResourceAsStream(dataResource);
        if (in == null) {
            throw new IOException("No voice-ad data file " + dataResource);
        }
        try {
            data = mapper.readTree(in);
        } finally {
            in.close();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    public VoiceAdServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Points the app's voice-ad settings (XappManager's hosts and cue close image) at this server. */
    public void pointApp() {
        XappManager.adsServerHost = getBaseUrl();
        XappManager.xvrServer = getXvrUrl();
        XappManager.closeImageUrl = getCloseImageUrl();
    }

    /** The base URL the app gives XappAds.setAdsServerHost. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Where the voice recognizer would send audio (the recognizer itself runs on the device). */
    public String getXvrUrl() {
        return getBaseUrl() + "/xvr/";
    }

    /** The close image the SDK loads with its cues. */
    public String getCloseImageUrl() {
        return absolute(data.path("cues").path("closeImageUrl").asText("cues/close.png"));
    }

    public List<String> getSessionKeys() {
        synchronized (sessions) {
            return new ArrayList<String>(sessions.keySet());
        }
    }

    public List<JsonNode> getAdRequests() {
        synchronized (adRequests) {
            return new ArrayList<JsonNode>(adRequests);
        }
    }

    public List<JsonNode> getAdResponses() {
        synchronized (adResponses) {
            return new ArrayList<JsonNode>(adResponses);
        }
    }

    public List<String> getTerminatedSessions() {
        synchronized (terminatedSessions) {
            return new ArrayList<String>(terminatedSessions);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/rest/xapp_session/")) {
                JsonNode body = readJson(exchange);
                String call = path.substring("/rest/xapp_session/".length());
                if (call.equals("initialize")) {
                    sendJson(exchange, initialize(body));
                } else if (call.equals("ad_request")) {
                    sendJson(exchange, adRequest(body));
                } else if (call.equals("ad_response")) {
                    sendJson(exchange, adResponse(body));
                } else if (call.equals("terminate")) {
                    sendJson(exchange, terminate(body));
                } else {
                    send(exchange, 404, "text/plain", ("No call " + call).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.endsWith(".wav")) {
                send(exchange, 200, "audio/wav", wav(secondsFor(path)));
            } else if (path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path));
            } else if (path.startsWith("/landing/")) {
                JsonNode ad = adForFile(path.substring(1));
                String name = ad == null ? "this offer" : ad.path("adName").asText();
                String html = "<html><body><h1>" + name + "</h1></body></html>";
                send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", ("Not found " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private ObjectNode initialize(JsonNode call) {
        String sessionKey = UUID.randomUUID().toString();
        ObjectNode session = mapper.createObjectNode();
        session.put("sessionKey", sessionKey);
        session.put("apiKey", call.path("apiKey").asText(null));
        session.put("applicationKey", call.path("applicationKey").asText(null));
        session.set("user", call.path("user"));
        session.set("device", call.path("device"));
        sessions.put(sessionKey, session);
        servedPerSession.put(sessionKey, new AtomicInteger());

        ObjectNode reply = mapper.createObjectNode();
        reply.put("success", true);
        reply.put("sessionKey", sessionKey);
        reply.put("debugEnabled", call.path("debugEnabled").asBoolean(false));
        Iterator<Map.Entry<String, JsonNode>> cues = data.path("cues").fields();
        while (cues.hasNext()) {
            Map.Entry<String, JsonNode> cue = cues.next();
            if (!cue.getKey().equals("closeImageUrl")) {
                reply.put(cue.getKey(), absolute(cue.getValue().asText()));
            }
        }
        reply.set("speechConfig", data.path("speechConfig"));
        return reply;
    }

    private ObjectNode adRequest(JsonNode call) {
        adRequests.add(call);
        ObjectNode reply = mapper.createObjectNode();
        String sessionKey = call.path("sessionKey").asText(null);
        if (sessionKey == null || !sessions.containsKey(sessionKey)) {
            reply.put("success", false);
            reply.put("errorCode", "3008");
            reply.put("errorMessage", "Unknown session " + sessionKey);
            return reply;
        }
        JsonNode ad = pickAd(sessionKey, call);
        if (ad == null) {
            reply.put("success", false);
            reply.put("errorCode", "3005");
            reply.put("errorMessage", "No ad available for this request");
            return reply;
        }
        reply.put("success", true);
        reply.put("requestKey", UUID.randomUUID().toString());
        reply.put("adId", ad.path("adId").asText());
        reply.put("adName", ad.path("adName").asText());
        reply.put("campaignName", ad.path("campaignName").asText(null));
        reply.put("accountName", ad.path("accountName").asText(null));
        reply.put("duration", ad.path("duration").asInt() * 1000);
        reply.put("debugEnabled", false);
        reply.put("promptUrl", absolute(ad.path("promptUrl").asText()));
        reply.put("imageUrl", absolute(ad.path("imageUrl").asText()));
        if (ad.hasNonNull("moreInfoUrl")) {
            reply.put("moreInfoUrl", absolute(ad.path("moreInfoUrl").asText()));
        }
        if (ad.hasNonNull("targetUrl")) {
            reply.put("targetUrl", absolute(ad.path("targetUrl").asText()));
        }
        reply.put("nowPlayingText", ad.path("nowPlayingText").asText(null));
        ArrayNode actions = reply.putArray("actions");
        for (JsonNode action : ad.path("actions")) {
            ObjectNode copy = action.deepCopy();
            Iterator<Map.Entry<String, JsonNode>> fields = action.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (field.getKey().endsWith("Url")) {
                    copy.put(field.getKey(), absolute(field.getValue().asText()));
                }
            }
            actions.add(copy);
        }
        reply.set("phrases", ad.path("phrases").isArray() ? ad.path("phrases") : mapper.createArrayNode());
        return reply;
    }

    /**
     * An ad named in the request if the data file has it; otherwise the next ad that fits the
     * requested duration (seconds), in data-file order, round the list per session.
     */
    private JsonNode pickAd(String sessionKey, JsonNode call) {
        JsonNode ads = data.path("ads");
        if (ads.size() == 0) {
            return null;
        }
        String adName = call.path("adName").asText(null);
        if (adName != null) {
            for (JsonNode ad : ads) {
                if (adName.equalsIgnoreCase(ad.path("adName").asText())) {
                    return ad;
                }
            }
            return null;
        }
        int maxSeconds = call.path("duration").asInt(Integer.MAX_VALUE);
        int start = servedPerSession.get(sessionKey).getAndIncrement();
        for (int i = 0; i < ads.size(); i++) {
            JsonNode ad = ads.get((start + i) % ads.size());
            if (ad.path("duration").asInt() <= maxSeconds) {
                return ad;
            }
        }
        return null;
    }

    private ObjectNode adResponse(JsonNode call) {
        adResponses.add(call);
        ObjectNode reply = mapper.createObjectNode();
        reply.put("success", sessions.containsKey(call.path("sessionKey").asText("")));
        return reply;
    }

    private ObjectNode terminate(JsonNode call) {
        String sessionKey = call.path("sessionKey").asText(null);
        if (sessionKey != null) {
            sessions.remove(sessionKey);
            servedPerSession.remove(sessionKey);
        }
        terminatedSessions.add(String.valueOf(sessionKey));
        return mapper.createObjectNode();
    }

    private JsonNode adForFile(String file) {
        for (JsonNode ad : data.path("ads")) {
            Iterator<JsonNode> values = ad.elements();
            while (values.hasNext()) {
                if (file.equals(values.next().asText())) {
                    return ad;
                }
            }
            for (JsonNode action : ad.path("actions")) {
                if (file.equals(action.path("gotoUrl").asText())) {
                    return ad;
                }
            }
        }
        return null;
    }

    /** Prompt audio lasts the ad's promptSeconds; cues and other clips half a second. */
    private double secondsFor(String path) {
        JsonNode ad = adForFile(path.substring(1));
        if (ad != null && path.substring(1).equals(ad.path("promptUrl").asText())) {
            return ad.path("promptSeconds").asDouble(1);
        }
        return 0.5;
    }

    private String absolute(String relative) {
        if (relative == null || relative.startsWith("http://") || relative.startsWith("https://")) {
            return relative;
        }
        return getBaseUrl() + "/" + relative;
    }

    /** A 440 Hz tone, 8 kHz mono 16-bit PCM. */
    static byte[] wav(double seconds) {
        int rate = 8000;
        int samples = (int) (rate * seconds);
        int dataLength = samples * 2;
        byte[] out = new byte[44 + dataLength];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(out).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        }
        return out;
    }

    /** A plain placeholder: a solid colour picked from the file name, with a white border. */
    static byte[] png(String path) throws IOException {
        boolean close = path.contains("close");
        int width = close ? 48 : 320;
        int height = close ? 48 : 240;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(close ? Color.DARK_GRAY : new Color(0x1A5FB4 ^ (path.hashCode() & 0x3F3F3F)));
        g.fillRect(4, 4, width - 8, height - 8);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private JsonNode readJson(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        if (bytes.size() == 0) {
            return mapper.createObjectNode();
        }
        return mapper.readTree(bytes.toByteArray());
    }

    private void sendJson(HttpExchange exchange, JsonNode reply) throws IOException {
        send(exchange, 200, "application/json", mapper.writeValueAsBytes(reply));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
