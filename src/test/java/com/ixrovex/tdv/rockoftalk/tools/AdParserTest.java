package com.ixrovex.tdv.rockoftalk.tools;

import android.app.Application;

import com.ixrovex.stubs.BackendServer;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The audio ad's midroll (job D2) as far as this brand reaches it. FetchAdTask is started only
 * where NewsPlayApplication.shouldScheduleAds() holds (after BrightRoll's no fill), which it does
 * not for this brand; so the VAST answer of the Triton stand-in is read through the parser the
 * task uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdParserTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theMidrollNamesItsAudioBannerAndTracking() throws Exception {
        // the task's request: the Triton URL with the listener's id appended
        String vast = new String(get(TDVConstants.TRITON_URL + "&lsid=didsha1:0123"), "UTF-8");

        HashMap<String, ArrayList<String>> ad = new AdParser().parseInput(new InputSource(new StringReader(vast)));

        // the audio the task stores as ad.mp3 is served
        assertEquals(1, ad.get("MediaList").size());
        String media = ad.get("MediaList").get(0).trim();
        assertTrue(media, media.startsWith(server.getBaseUrl()));
        byte[] audio = get(media);
        assertEquals("RIFF", new String(audio, 0, 4, "US-ASCII"));
        // the banner shown while it plays, 320 by 50, and where a tap on it leads
        assertEquals(Arrays.asList("320", "50"), ad.get("ImageAttributes"));
        assertEquals(1, ad.get("StaticResource").size());
        assertEquals(1, ad.get("ClickThrough").size());
        // the impression first, then the banner's tracking
        ArrayList<String> tracking = ad.get("TrackingUrl");
        assertEquals(2, tracking.size());
        assertTrue(tracking.get(0), tracking.get(0).contains("event=impression"));
        assertTrue(tracking.get(1), tracking.get(1).contains("event=creativeView"));
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
