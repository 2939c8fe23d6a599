/*
 * Holds the app's shared values as static fields: preference keys, broadcast actions and extras,
 * fragment tags, handler and playback codes, alarm option encodings, feed codes, display labels
 * and endpoint strings. Most are compile-time String and int constants, which the compiler copies
 * into every class that reads them. The fields built from BrandUtils.getBrandName(), the two lists
 * and the non-final fields are instead set when this class is first initialized. The non-final
 * fields are process-wide mutable state that any class can read or reassign.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import com.ixrovex.tdv.BrandUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Has only static members, so callers read each value as TDVConstants.NAME and never need an
 * instance.
 */
public class TDVConstants {
    //Preferences keys
    public static final String SHARED_PREFERENCES_KEY = "SHARED_PREFERENCES_SHARE";
    /**
     * These strings are the keys values are saved under, so renaming one leaves anything already
     * stored under the old key unreachable.
     */
    public static final String PREFERENCES_IS_FIRST_RUN_KEY = "SHARED_PREFERENCES_isFirstRun";
    public static final String PREFERENCES_LAUNCHED_FROM_NOTIFICATION = "SHARED_PREFERENCES_LAUNCHED_FROM_NOTIFICATION";
    public static final String PREFERENCES_APP_IS_ACTIVITY_KEY = "SHARED_PREFERENCES_theAppIsActivity";
    public static final String PREFERENCES_TIME_OF_APP_ON_BACKGROUND_KEY = "SHARED_PREFERENCES_timeOfAppOnBackground";
    public static final String PREFERENCES_SUBSCRIPTIONLEVEL = "subscriptionLevel";
    public static final String PREFERENCES_PAIDSUBSCRIBER = "paidSubscriber";
    public static final String PREFERENCES_MUSICTHEME="musicTheme";
    public static final String PREFERENCES_MUSICTHEMERADIOCHECKID="musicThemeradioCheckId";

    /**
     * The action and its flag extra are matched by exact string, so the side that sends this
     * broadcast and the side that receives it must both use these fields.
     */
    public static final String BOARDCAST_IS_PAID_SUBSCRIBER_CHANGE = "com.ixrovex.tdv.BOARDCAST_ISPAIDSUBSCRIBER_CHANGE";
    public static final String BOARDCAST_IS_PAID_SUBSCRIBER_CHANGE_FLAG = "com.ixrovex.tdv.BOARDCAST_ISPAIDSUBSCRIBER_CHANGE_FLAG";

    public static final int HANDLER_MESSAGE_SUBSCRIBER = 1000000;


    public static final String SHARED_PREFERENCES_IS_SETTING_SECTION_SHOW = "SHARED_PREFERENCES_isSettingSectionShow";
    public static final String SHARED_PREFERENCES_MUSIC_THEMES = "SHARED_PREFERENCES_MUSIC_THEMES";
    public static final String PLAY_STATE_RELOAD_GREETING = "PLAY_STATE_RELOAD_GREETING";
    public static final String PLAY_STATE_RELOAD_FROM_NOTIFICATION = "PLAY_STATE_RELOAD_FROM_NOTIFICATION";
    public static final String PLAY_STATE_RELOAD_NEWS = "PLAY_STATE_RELOAD_NEWS";
    public static final String OKLAHOMAN_LAST_LOGIN_TIME = "OKLAHOMAN_LAST_LOGIN_TIME";


    // Fragment Tags.

    public static final String SETTINGS_MENU_FRAGMENT_TAG = "com.ixrovex.tdv.SettingsMenu";
    public static final String NEWS_LIST_FRAGMENT_TAG = "com.ixrovex.tdv.NewsList";
    public static final String NEWS_DETAIL_FRAGMENT_TAG = "com.ixrovex.tdv.NewsDetail";
    public static final String NEWS_DETAIL_BOSCH_FRAGMENT_TAG = "com.ixrovex.tdv.NewsDetailBosch";

    public static final String FRAGMENT_TAG_SETTINGS_ALARM = "com.ixrovex.tdv.rockoftalk.fragments.SETTINGS_ALARM";
    public static final String FRAGMENT_TAG_SETTINGS_SET_ALARM = "com.ixrovex.tdv.rockoftalk.fragments.SETTINGS_SET_ALARM";
    public static final String IS_MYSECTIONS_DISPLAYINMENU = "IS_MYSECTION_DISPLAY_IN_MENU";

    //Extras.
    public static final String EXTRA_ALARM_SLEEP_TIMER = "com.ixrovex.tdv.rockoftalk.EXTRA_ALARM_SLEEP_TIMER";
    public static final String EXTRA_SETTINGS_LAUNCHER = "com.ixrovex.tdv.rockoftalk.EXTRA_SETTINGS_LAUNCHER";


    public static final String INTENT_EXTRA_NEWS_ORDER = "INTENT_EXTRA_NEWS_ORDER";

    public static final String INTENT_EXTRA_NEWS_ID = "INTENT_EXTRA_NEWS_ID";
    public static final int HANDLER_MESSAGE_NEWS_STATION_START_PLAY_STATION = 200000000;
    public static final int HANDLER_MESSAGE_NEWS_STATION_CHANGE_STATION = 200000001;
    public static final String IS_FROM_NOTIFICATION = "IS_FROM_NOTIFICATION";
    /**
     * Not final, so it is read at run time rather than copied into callers, and a reassignment is
     * seen by every later reader.
     */
    public static String TRITON_URL = "http://cmod213.live.streamtheworld.com/ondemand/ars?type=midroll&fmt=vast&stid=78433";
    /**
     * The AFFI_* codes are declared further down, but they are compile-time String constants, so
     * these qualified forward references resolve to their literal values and are not null. The
     * list holds nine codes and leaves out AFFI_CP_NEWS, AFFI_AP_UP and AFFI_TAKEPART. Wrapping
     * the fixed-size Arrays.asList in a new ArrayList gives a list that can grow; final only fixes
     * the reference.
     */
    public static final ArrayList<String> RSS_FEEDS = new ArrayList<>(
            Arrays.asList(TDVConstants.AFFI_IE, TDVConstants.AFFI_IE_HL, TDVConstants.AFFI_IE_ES, TDVConstants.AFFI_MIDDAY, TDVConstants.AFFI_FINEX, TDVConstants.AFFI_NEWSMIN, TDVConstants.AFFI_TOPSTORIES,TDVConstants.AFFI_HUFFINGTON_POST_INDIA,TDVConstants.AFFI_NEWS_LAUNDRY));
    public static final String BRAND_NEWSBEATINDIA = "newsbeatindia";
    public static final String BRAND_ROCKOFTALK = "rockoftalk";
    public static final String BRAND_NEWSP = "newsp";
    public static final String BRAND_NEWSPLAY = "newsplay";
    public static final String BRAND_OKLAHOMAN = "oklahoman";
    /**
     * Shared mutable flag that starts as true; any class may change it, and all readers see the
     * one process-wide value.
     */
    public static boolean appOnForeground = true;

    public static final String NEWS_BEAT_WAKE_LOCK_TAG = "NewsBeat.AlarmWakeLock";

    /**
     * Playback codes 1 to 5, plus RAIS_VOL and DUCK_VOL further down, are all distinct, so code
     * comparing against them can tell each one apart.
     */
    public static final int PLAY_ACTION = 1;

    public static final int PAUSE_ACTION = 2;
    public static final int STOP_ACTION = 3;
    public static final int PROGRESS_CHANGE = 4;
    public static final int REWIND = 5;
    public static final int RAIS_VOL = 666;
    public static final int DUCK_VOL = 555;
    public static final String BROADCAST_RELOAD_SHOW = "COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW";
    public static final String BROADCAST_RELOAD_HIDE = "COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE";
    public static final String BROADCAST_READSPEAKER_SHOW = "COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_SHOW";
    public static final String EXTRA_RELOAD_DONT_CHANGE_POS = "COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONT_CHANGE_POS";
    public static final String EXTRA_RELOAD_DONE = "COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONE";
    public static final String BROADCAST_READSPEAKER_HIDE = "COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_HIDE";
    public static final String BROADCAST_LIVE_RADIO_STOP = "COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.LIVE.RADIO.STOP";
    /**
     * BrandUtils.getBrandName() is called once, when this class is initialized, so these four
     * actions are fixed for the rest of the process. The first has a dot before the brand name and
     * the other three do not; for example, a brand "x" gives "...BROADCAST_NEWS_STATION.x" and
     * "...ACTION.TYPEx".
     */
    public static final String BROADCAST_NEWS_STATION = "com.ixrovex.tdv.broadcast.BROADCAST_NEWS_STATION." + BrandUtils.getBrandName();
    public static final String BROADCAST_NEWS_STATION_ACTION_TYPE = "com.ixrovex.tdv.broadcast.BROADCAST_NEWS_STATION.ACTION.TYPE" + BrandUtils.getBrandName();
    public static final String BROADCAST_NEWS_STATION_ACTION_START_TO_PLAY = "com.ixrovex.tdv.broadcast.BROADCAST_NEWS_STATION.START.TO.PLAY" + BrandUtils.getBrandName();
    public static final String BROADCAST_NEWS_STATION_ACTION_CHANGE = "com.ixrovex.tdv.broadcast.BROADCAST_NEWS_STATION.CHANGE" + BrandUtils.getBrandName();

    public static final String UPDATE_NEWS_FOR_CACHE = "UPDATE_NEWS_FOR_CACHE";

    /**
     * Double-brace initialization creates an anonymous ArrayList subclass filled in its instance
     * initializer, and the list stays mutable. ArrayList.contains compares strings
     * case-sensitively, which is why some names appear in both upper-case and lower-case forms.
     */
    public static final ArrayList<String> sParseStreamUniqueNames = new ArrayList<String>() {{
        add("KIVA");
        add("kiva");
        add("NASH");
        add("nash");
        add("rockoftalk");
        add("therockoftalk.2");
        add("venturiteam");
        add("rockoftalk.1");
        add("kilmeade");
        add("RealAlexJones");
        add("DLoesch");
        add("DaveRamsey");
        add("SeanHannity");
        add("IngrahamAngle");
        add("Realrawtalk");
        add("ClydeLewis");
        add("coasttocoastam");
        add("FreeTalkLive");
        add("VividhBharathi");
        add("RadioCity");
        add("Radio Mirchi Telugu");
        add("Radio Mirchi Hindi");
        add("MyNewsbeat");
        add("IngrahamAngle");
    }};

    /**
     * Prefixed with the brand name at class initialization, so each brand gets its own value; for
     * example, brand "x" gives "xxapp_done".
     */
    public static final String XAPP_DONE = BrandUtils.getBrandName() + "xapp_done";

    public enum FlingStatus {
        animationUpdate, animationEnd, needNotify;
    }

    /*Notification Constants*/
    public static final String INTENT_EXTRA_LOCAL_NOTIFICATION = "com.ixrovex.tdv.rockoftalk.INTENT_EXTRA_LOCAL_NOTIFICATION";


    //Alarm repeat options
    public static final int ALARM_REPEAT_TYPE_COUNT = 7;

    /**
     * Each value has seven characters, one per day of the week, with '1' marking a day that
     * repeats. Because the weekday pattern "0111110" sets positions 1 to 5 and the weekend pattern
     * "1000001" sets positions 0 and 6, the two weekend days sit at the two ends of the string.
     */
    public static final String ALARM_REPEAT_NEVER_VALUE = "0000000";
    public static final String ALARM_REPEAT_EVERYDAY_VALUE = "1111111";
    public static final String ALARM_REPEAT_WEEKDAYS_VALUE = "0111110";
    public static final String ALARM_REPEAT_WEEKENDS_VALUE = "1000001";

    public static final int ALARM_SNOOZE_NEVER = 0;   // 0 min
    public static final int ALARM_SNOOZE_TYPE_COUNT = 5;

    //Alarm wake up options
    public static final int ALARM_WAKE_UP_OFF = 0;
    public static final int ALARM_WAKE_UP_ON = 1;

    //Alarm sleep time options
    public static final int ALARM_SLEEP_OFF = 0; // means 'Never' option
    public static final int ALARM_SLEEP_TYPE_COUNT = 6;

    public static final int ALARM_REMAINING_TIME_INIT = 0;
    /**
     * Milliseconds: 15*60*1000 = 900000 and 30*60*1000 = 1800000. Both are computed in int
     * arithmetic, stay far below Integer.MAX_VALUE, and are only then widened to long, so nothing
     * overflows.
     */
    public static final long TIMEOUT_15_MIN = 15 * 60 * 1000;
    public static final long TIMEOUT_30_MIN = 30 * 60 * 1000;

    public static final String NOW_PLAYING = "com.ixrovex.tdv.nowplaying";
    public static final String NOW_PLAYING_MY_BOOK = "My Bookmarks";
    public static final String NOW_PLAYING_MY_NEWS_SOURCES = "My News Sources";

    public static final String NOW_PLAYING_CP_NEWS = "Conservative Politics News";
    public static final String NOW_PLAYING_INDIAN_EXPRESS = "Indian Express";
    public static final String NOW_PLAYING_INDIAN_EXPRESS_ES = "IndianExpress Entertainment & Sports";
    public static final String NOW_PLAYING_INDIAN_EXPRESS_HL = "IndianExpress Health & Lifestyle";
    public static final String NOW_PLAYING_NEWSMINUTE = "The News Minute";
    public static final String NOW_PLAYING_MID_DAY = "Mid-Day";
    public static final String NOW_PLAYING_THE_FIN_EXPRESS = "The Financial Express";
    public static final String NOW_PLAYING_AP_UPDATES = "Associated Press Updates";
    public static final String NOW_PLAYING_TOP_STORIES = "Top Stories";
    public static final String NOW_PLAYING_HUFFINGTON_POST_INDIA = "Huffington Post India";
    public static final String NOW_PLAYING_NEWS_NEWS_LAUNDRY = "News Laundry";
    public static final String NOW_PLAYING_TAKEPART = "Takepart - Social Action";
    public static final String NOW_PLAYING_DEFAULT = "brand";
    public static final String NOW_PLAYING_NEWSBEAT_NOW = "Newsbeat Now";

    public static final String PLAYFILE = "playFile";
    public static final String PLAY_OPERATION = "operation";
    public static final int PLAY_NEW_RESOURCE = 0;
    public static final String PLAY_SERVICE_ACTION = "com.ixrovex.tdv.rockoftalk.services.PlayService";

    public static final int REFLESH_NEWS_LIMIT = 150;

    public static final String PUSH_NOTIFICATION_PREFERENCE = "PUSH_NOTIFICATION_PREFERENCE";
    public static final String PUSH_NOTIFICATION_QUICKUPDATE_ID = "PUSH_NOTIFICATION_QUICKUPDATE_ID";
    public static final String SEND_USER_ACTION_FOR_NOTIFICATION = "sendUserActionForNotif";
    /**
     * These codes must stay compile-time literals, because RSS_FEEDS refers to them before their
     * declarations and gets their values only through constant inlining.
     */
    public static final String AFFI_IE = "IE_R";
    public static final String AFFI_IE_HL = "1PL";
    public static final String AFFI_IE_ES = "EMS_R";
    public static final String AFFI_CP_NEWS = "RTR_R";
    public static final String AFFI_AP_UP = "APU_R";
    public static final String AFFI_MIDDAY = "MD_R";
    public static final String AFFI_FINEX = "ADG";
    public static final String AFFI_NEWSMIN = "GO_R";
    public static final String AFFI_TOPSTORIES = "TRP_R";
    public static final String AFFI_HUFFINGTON_POST_INDIA = "UZ";
    public static final String AFFI_TAKEPART = "TTP_R";
    public static final String AFFI_NEWS_LAUNDRY = "ZH";

    public static final String LAST_PAUSE_TIMESTAMP = "pauseTimeStamp";
    public static final int CLASSIFIED_PUBLICATIONS_ONLINE_KEY = 1;
    public static final int CLASSIFIED_PUBLICATIONS_MY_NEWS_SOURCE_KEY = 0;


    public static final String FONT_POLY_REGULAR = "fonts/Poly-Regular.ttf";
    public static final String FONT_HELL = "fonts/HelveticaNeueLTPro-Lt.otf";


    public static final String SEMICOLON = ";";
    /**
     * Both path versions start and end with a slash, so they join a host that has no trailing
     * slash to an endpoint name that has no leading slash.
     */
    public static final String SERVER_V1 = "/pfn/v1/";
    public static final String SERVER_V2 = "/pfn/v2/";

    //GeoTraffic
    public static final String GEO_TRAFFIC_API_KEY = "YOUR_GEOTRAFFIC_API_KEY";
    /**
     * Format pattern with three positional placeholders, filled in argument order by
     * String.format. It is non-final, so the pattern can be replaced at run time.
     */
    public static String GEO_TRAFFIC_API = "http://developer.dev.geotraffic.com/api/nearby/PARTNER-ID/%1$s/circle/%2$s/%3$s";

    public static final String APP_VERSION = "appVersion";
    public static final String GCM_REG_ID = "gcmRegId";
    public static final String APP_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final int LEAKS_CLEAN_UP_STACK_RECURSIONS_LIMIT = 256;

    /** The Parse server the app's Parse SDK (1.13.1) talks to; its built-in host by default. */
    public static String PARSE_SERVER_URL = "https://api.parse.com/1/";

    /**
     * Non-final like the other URL fields; LISTENER_ID below is a separate key string and not
     * derived from this URL.
     */
    public static String LISTENER_ID_URL = "http://Lt300.tritondigital.com/lt_mobile/1.0/create_listenerid/25754";
    public static final String LISTENER_ID = "listenerId";

    public static final String SUB_MONTHLY_ID = "com.ixrovex.dv.newsbeat.monthly";
    public static final String SUB_YEARLY_ID = "com.ixrovex.dv.newsbeat.annually";
    /**
     * Because this is a constant true, javac treats an if (ENABLE_BOSCH) test as always taken and
     * drops any else branch. Changing it needs a rebuild of every class that reads it.
     */
    public static final boolean ENABLE_BOSCH = true;

    public static final String SHARED_PREFERENCES_IS_AGREE_WITH_PRIVACY_AND_TERMS = "SHARED_PREFERENCES_isAgressWithPrivacyAndTerms";

    //triton msg client identifiers
    public static final String TCVALUE = "YOUR_TRITON_CLIENT_VALUE";
    public static final String TCTAG = "YOUR_TRITON_CLIENT_TAG";
    public static final String TCEIDLSTN7MINUTES = "YOUR_TRITON_EVENT_ID_LISTEN_7_MINUTES";
    public static final String TCEIDCATEGORYCHANGE = "YOUR_TRITON_EVENT_ID_CATEGORY_CHANGE";
    //Spot X ids
    public static final int placementId = 3858190;

    public static final String HTTP_TIME_OUT_STATUS = "com.ixrovex.tdv.rockoftalk.HTTP_TIME_OUT_STATUS";
}
