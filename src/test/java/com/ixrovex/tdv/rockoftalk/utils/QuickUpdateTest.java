/*
 * Runs a quick-update pass end to end against the JobsHost that is started before the test and
 * stopped after it. The test creates a user and waits until the first run has played its weather
 * card. It then runs QuickUpdateTask and polls until each expected audio file is non-empty and
 * sits, in order, at the tail of the QuickUpdateManager's file list. Finally it checks the last
 * three ids queued.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.rockoftalk.tasks.QuickUpdateTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job B5: a quick-update pass fetches the cards from the stand-in and stores each card's audio
 * (weather, joke with its punch line, tip), queued in the QuickUpdateManager for playing.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickUpdateTest {

    private JobsHost host;

    @Before
    public void setUp() throws Exception {
        host = new JobsHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void quickUpdatePassStoresCardAudio() throws Exception {
        host.createUser();
        final NewsPlayManager player = NewsPlayApplication.getInstance().getNewsPlayManager();
        // the first run's pass (DataLoader) only primes the weather card
        assertTrue(host.await(() -> player.playedWeatherInitially, 30000));

        // The queued ids checked at the end show this pass producing one weather entry and two
        // card entries.
        new QuickUpdateTask(host.app, false, 1).execute();
        File dir = new File(host.app.getExternalCacheDir(), "tdv_audio");
        final List<File> audio = Arrays.asList(new File(dir, "quickUpdateFile0.mp3"), new File(dir, "joke_heading1.mp3"),
                new File(dir, "joke_summary1.mp3"), new File(dir, "quickUpdateFile2.mp3"));
        final QuickUpdateManager cards = player.getQuickUpdateManager();
        assertTrue("the cards' audio isn't stored and queued", host.await(() -> {
            // The four files must fill the end of the list: with 7 entries, queued is 3, and
            // indexes 3 to 6 are compared with the files in order. File.length returns 0 for a
            // file not yet written, so the check keeps polling until the file exists.
            int queued = cards.getGenericQuickUpdateFileListSize() - audio.size();
            for (int i = 0; i < audio.size(); i++) {
                if (audio.get(i).length() == 0 || !audio.get(i).getPath().equals(cards.getQuickUpdateListFile(queued + i))) {
                    return false;
                }
            }
            return true;
        }, 30000));
        List<String> ids = cards.getGenericQuickUpdateIdList();
        // Only the last three ids are compared, so entries queued by the earlier weather-only pass
        // don't affect the result.
        assertEquals(Arrays.asList("qu-weather", "qu-card-0", "qu-card-1"), ids.subList(ids.size() - 3, ids.size()));
    }
}
