/*
 * Picks audio asset file names for playback: a spoken category intro clip and a background loop
 * for headlines and sections. The constructor fills a category-to-clip map and a fixed list of
 * loop names; getInstance hands out one lazily created shared instance. Category lookup depends on
 * the brand package name: a "newsplay" package gets an exact match with a male or female variant,
 * and any other package gets an exact match first, then a substring match. Loop choice depends on
 * the music themes preference, falling back to a fixed sting file.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import android.text.TextUtils;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MusicManager {
    private static MusicManager instance;
    private List<String> inteludeMusic;
    /**
     * Keys are category ids and values are clip base names without extension; every lookup
     * compares keys ignoring case.
     */
    private Map<String, String> segmentVoiceMap = new HashMap<>();

    public MusicManager() {
        segmentVoiceMap.put("business", "in_business_news");
        segmentVoiceMap.put("celebrity", "in_celebrity_news");
        segmentVoiceMap.put("entertainment", "in_entertainment_news");
        segmentVoiceMap.put("health", "in_health_news");
        segmentVoiceMap.put("lifestyle", "in_lifestyle_news");
        segmentVoiceMap.put("local", "in_local_news");
        segmentVoiceMap.put("movies", "in_movie_news");
        segmentVoiceMap.put("us", "in_national_news");
        segmentVoiceMap.put("politics", "in_political_news");
        segmentVoiceMap.put("sports", "in_sports_news");
        segmentVoiceMap.put("technology", "in_technology_news");
        segmentVoiceMap.put("world", "in_world_news");
        segmentVoiceMap.put("tv", "in_television_news");
        segmentVoiceMap.put("opinion", "from_the_opinion_page");
        // Topics and Sources are capitalised, but matching ignores case, so "topics" also finds
        // them.
        segmentVoiceMap.put("Topics", "in_mytopics_news");
        segmentVoiceMap.put("Sources", "in_mysources_news");
        // Loop names without extension; filled once here and never emptied, so random picks always
        // have a choice.
        inteludeMusic = new ArrayList<>();
        inteludeMusic.add("loop_Plains_Song_Loop1");
        inteludeMusic.add("loop_NEWSBEAT_CW3_W2-AP");
        inteludeMusic.add("loop_autumn_fields_loop2-1");
        inteludeMusic.add("loop_autumn_fields_loop2-2");
        inteludeMusic.add("loop_carol_of_the_bells");
        inteludeMusic.add("loop_christine_wu_Interlude_2");
        inteludeMusic.add("loop_electric_guitar_bpm_126_4");
        inteludeMusic.add("loop_electric_guitar_chords_5bars_130_bpm");
        inteludeMusic.add("loop_electric_guitar_plays_chord_eerie_BLASTWAVEFX_14865");

        inteludeMusic.add("loop_guzheng_c_am_dm_g_2");
        inteludeMusic.add("loop_happy-wind-bed-100b");
        inteludeMusic.add("loop_musical_soprano_saxophone_melody_blastwavefx_06723");
        inteludeMusic.add("loop_piano_accent_melody_happy_blastwavefx_06864");
        inteludeMusic.add("loop_piano_accent_melody_mysterious_blastwavefx_06854");
        inteludeMusic.add("loop_piano_accent_melody_thoughtful_blastwavefx_27608");
        inteludeMusic.add("loop_piano_ascend_eerie_blastwavefx_15119");
        inteludeMusic.add("loop_pianogospel7_120bpm");
        inteludeMusic.add("loop_piano_melody_minor_blastwavefx_15289");
        inteludeMusic.add("loop_ripplefx_112_fm_pick02");
        inteludeMusic.add("loop_sad_reflection_alt_riff");
        inteludeMusic.add("loop_saxophone_soprano_scale_up_hold_end_blastwavefx_15304");
        inteludeMusic.add("loop_synth_arpeggio_ascending_happy_blastwavefx_27377");
        inteludeMusic.add("loop_tenor_saxophone_melody_blastwavefx_06683");
        inteludeMusic.add("loop_west-coast-ballad-80");
        inteludeMusic.add("loop_xiao_dm_gm_ph1-1");
        inteludeMusic.add("loop_xiao_dm_gm_ph1-2");
    }

    public String getRandomInteludeMusic() {
        Random rand = new Random();
        // nextInt(size) returns 0 to size-1, so every loop name can be picked with equal chance.
        return inteludeMusic.get(rand.nextInt(inteludeMusic.size()));
    }

    /**
     * 通过分类获取分段语音文件
     *
     * @param categoryId 分类
     * @return null 没有 else 返回以 mp3 文件结束的字符串
     */
    public String getSegmentVoiceByCategory(String categoryId) {
        if (NewsPlayApplication.getInstance().getBrandPackageName().contains("newsplay")) {
            // The parity of the current millisecond picks the voice: even gives _female, odd gives
            // _male, so "sports" may yield in_sports_news_female.mp3.
            long random = Calendar.getInstance().getTimeInMillis() % 2;
            if (!TextUtils.isEmpty(categoryId)) {
                // This branch has only exact matching; a category such as "localnews" returns null
                // here.
                for (String ckey : segmentVoiceMap.keySet()) {
                    if (ckey.equalsIgnoreCase(categoryId)) {
                        return random == 0 ? (segmentVoiceMap.get(ckey) + "_female" + ".mp3") : (segmentVoiceMap.get(ckey) + "_male" + ".mp3");
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(categoryId)) {
                // An exact key match wins, so "business" gets its own intro; among substring
                // matches HashMap order is unspecified.
                for (String key : segmentVoiceMap.keySet()) {
                    if (key.equalsIgnoreCase(categoryId)) {
                        return segmentVoiceMap.get(key) + ".mp3";
                    }
                }
                // The substring fallback runs both ways; "localnews" contains "local" and yields
                // in_local_news.mp3, while short keys like "us" or "tv" can match many ids.
                for (String key : segmentVoiceMap.keySet()) {
                    if (StringUtils.containsIgnoreCase(key, categoryId) || StringUtils.containsIgnoreCase(categoryId, key)) {
                        return segmentVoiceMap.get(key) + ".mp3";
                    }
                }
            }
        }
        // Null means no clip: an empty category or no matching key.
        return null;
    }

    public String getHeadlineLoopMusicName() {
        // With themes on, each call returns a freshly chosen random loop; with themes off, it
        // returns the same fixed sting file every time.
        boolean isThem = SharedPreferenceHelper.getMusicThemes(NewsPlayApplication.getInstance());
        if (isThem) {
            String themeMusicName = getRandomInteludeMusic();
            return themeMusicName + ".mp3";
        } else {
            return "sting_quiet_newsbeat_only.mp3";
        }
    }

    public String getSectionMusic() {
        // Section music follows the same preference rule, so consecutive calls may return
        // different loops.
        return getHeadlineLoopMusicName();
    }

    public static synchronized MusicManager getInstance() {
        // Created on first call; synchronized so concurrent first calls still share one instance.
        if (null == instance) {
            instance = new MusicManager();
        }
        return instance;
    }
}
