package com.ixrovex.tdv.rockoftalk.services;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Does the host's part for MediaPlayer, which Robolectric stands in for: a source is looked at as
 * a device's decoder would find it. A link is fetched; a file is read; either one's length in
 * time comes from its WAV header (or, for other audio, from its size at 128 kbit/s). A link that
 * doesn't answer with audio or a file that isn't there fails as a device's player does, with an
 * error once it starts. Sources the host can't look into (descriptors of the app's raw resources
 * and assets) last one second. Every player the app creates is kept, so a test can see what plays.
 */
public class HostMedia {

    private static final int PREPARATION_DELAY = 50;
    private static final int DESCRIPTOR_DURATION = 1000;

    private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());

    public HostMedia install() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return mediaInfo(sourceOf(dataSource));
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        return this;
    }

    /**
     * The source the app set on the player, as the app named it (a link or a path).
     */
    public static String sourceOf(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The players that are playing now, with their sources.
     */
    public List<String> playingSources() {
        List<String> sources = new ArrayList<>();
        synchronized (players) {
            for (MediaPlayer player : players) {
                ShadowMediaPlayer shadow = org.robolectric.Shadows.shadowOf(player);
                if (shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                    sources.add(sourceOf(shadow.getDataSource()));
                }
            }
        }
        return sources;
    }

    public List<MediaPlayer> getPlayers() {
        return players;
    }

    private ShadowMediaPlayer.MediaInfo mediaInfo(String source) {
        byte[] audio = null;
        boolean readable = true;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            audio = fetch(source);
        } else if (source.startsWith(File.separator)) {
            audio = read(new File(source));
        } else {
            readable = false;
        }
        if (!readable) {
            return new ShadowMediaPlayer.MediaInfo(DESCRIPTOR_DURATION, PREPARATION_DELAY);
        }
        if (audio == null || audio.length == 0) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(DESCRIPTOR_DURATION, PREPARATION_DELAY);
            // the shadow fires no event at offset 0, so the error comes the first millisecond in
            info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        }
        return new ShadowMediaPlayer.MediaInfo(duration(audio), PREPARATION_DELAY);
    }

    static int duration(byte[] audio) {
        if (audio.length > 44 && audio[0] == 'R' && audio[1] == 'I' && audio[2] == 'F' && audio[3] == 'F') {
            int byteRate = (audio[28] & 0xff) | (audio[29] & 0xff) << 8 | (audio[30] & 0xff) << 16 | (audio[31] & 0xff) << 24;
            if (byteRate > 0) {
                return (int) ((audio.length - 44) * 1000L / byteRate);
            }
        }
        return (int) (audio.length * 8L / 128);
    }

    private static byte[] fetch(String link) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
