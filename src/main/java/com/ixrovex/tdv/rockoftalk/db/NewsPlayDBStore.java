/*
 * Defines the app's SQLite schema as one singleton object per table, each a BaseTable subclass
 * that supplies its table name, its CREATE statement and, for some tables, a single seed row
 * inserted right after creation. The static map sDbTables registers every singleton under its
 * table name, and iterating it yields the tables in a fixed order. An upgrade goes through
 * BaseTable.onUpgrade: it renames the live table, calls the subclass's onCreate to rebuild it,
 * copies the old rows across through TDVDbUtils and drops the old copy. The column-name constants
 * are public, so queries elsewhere can use the same names that the CREATE strings are built from.
 */
package com.ixrovex.tdv.rockoftalk.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

public class NewsPlayDBStore {
    /**
     * Registry of table singletons, keyed by the name each returns from getName and filled once in
     * the static block at the end of this class. Being a LinkedHashMap, it iterates in the order
     * of the put calls: Weather first, DeviceAttrib last. It is package-private, so only code in
     * this package can reach it.
     */
    static LinkedHashMap<String,BaseTable> sDbTables;


    /**
     * Base type for the table definitions. Subclasses override getName and onCreate; the other
     * hooks have working defaults: onUpgrade rebuilds the table, joinColumns delegates the row
     * copy, and initTableContent does nothing.
     */
    static public class BaseTable{

        /**
         * Primary-key column name that subclasses splice into their CREATE strings. Every table
         * here uses it except SettingsAlarmTable, whose CREATE statement declares no _ID column.
         */
        public static String _ID = "_id";
        /**
         * Owner column shared by nine tables: News, Category, MyInterest, MyPublication,
         * SettingNotification, SettingLeagues, User, ThirdPartyUser and MyLocations. Only
         * UserTable declares it unique.
         */
        public static String USER_ID="user_id";
        /**
         * Returns null here; every subclass overrides it to return its TABLE_NAME. onUpgrade and
         * the registry both depend on that override, because a null name would be concatenated as
         * the text "null" into the SQL that onUpgrade builds.
         */
        String getName(){
            return null;
        }
        /**
         * Creates nothing by default. Each subclass runs its CREATE statement here.
         * NewsReloadTime, SettingsHumanNarration, SettingsAlarm and DeviceAttrib also insert a
         * seed row right afterwards. onUpgrade calls this as well, on a database where the table's
         * name has just been freed by a rename, so whatever runs here must succeed against a fresh
         * name.
         */
        public void onCreate(SQLiteDatabase db){

        }

        /**
         * Upgrades by rebuilding the table. The current table is renamed to tempName, created
         * afresh with the current schema, filled from the old copy, and then the copy is dropped.
         * The rename must come first because the new table reuses the same name, and tempName must
         * not name an existing table. Because onCreate runs here too, any seed row it inserts is
         * cleared before the old rows are copied in. oldVersion and
         * newVersion are not used.
         */
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, String tempName){
            TDVDbUtils.renameTable(db, getName(), tempName);
            onCreate(db);
            // This clears the seed row that onCreate may have inserted on the line above. Example:
            // for NewsReloadTimeTable, that row is removed here, so the upgraded table ends up
            // holding only the rows copied from tempName.
            db.execSQL("DELETE FROM " + getName());
            joinColumns(db, tempName, getName());
            TDVDbUtils.dropTable(db, tempName);
            // Runs last, after the old copy has been dropped, so rows added here sit beside the
            // copied ones. No subclass shown overrides it, so in practice this step does nothing.
            initTableContent(db);
        }

        /**
         * Row-copy step of onUpgrade. The default passes the old copy's name first and the rebuilt
         * table's name second to TDVDbUtils.joinColumns. A subclass could override it to change
         * how rows move across; none here does.
         */
        void joinColumns(SQLiteDatabase db, String tempName, String tableName) {
            TDVDbUtils.joinColumns(db, tempName, tableName);
        }

        /**
         * Empty hook that onUpgrade calls as its final step.
         */
        void initTableContent(SQLiteDatabase db) {

        }
    }
    /**
     * Weather rows. The only key is the autoincrement _ID and there is no unique constraint, so
     * repeated inserts add new rows rather than replacing old ones.
     */
    static public class WeatherTable extends BaseTable{
        public static String TABLE_NAME = "weather";
        public static String MP3_URL = "mp3_url";
        public static String CATEGORY = "category";
        public static String LOCATION = "location";
        public static String PRECIPITATION = "precipitation";
        public static String RELATIVE_HUMIDITY = "relative_humidity";
        public static String LOW_TEMP = "low_temp";
        public static String WEATHER = "weather";
        public static String HIGH_TEMP = "high_temp";
        public static String WEATHER_FORECAST_STRING = "weather_forecast_string";
        public static String TEMPERATURE = "temperature";


        /**
         * Built once, when WeatherTable is initialised, from the column constants above. Every
         * column is text except TEMPERATURE, which is integer. SQL keywords are case-insensitive,
         * so the lower-case "create table" here behaves the same as the upper-case form used by
         * other tables.
         */
        public static String CREATE_SQL = "create table "+TABLE_NAME+" ( "+_ID+" integer primary key autoincrement, "+
                MP3_URL+" text ,"+
                CATEGORY+" text ,"+
                LOCATION+" text ,"+
                PRECIPITATION+" text ,"+
                RELATIVE_HUMIDITY+" text ,"+
                LOW_TEMP+" text ,"+
                WEATHER+" text ,"+
                HIGH_TEMP+" text ,"+
                WEATHER_FORECAST_STRING+" text ,"+
                TEMPERATURE+" integer "+
                " ) ";

        /**
         * Eager singleton. The static block below runs once, when the class is first used (for
         * example by the registry's static block), and the private constructor stops other code
         * from creating a second instance. The other tables follow the same pattern.
         */
        private static final WeatherTable sInstance;

        static {
            sInstance = new WeatherTable();
        }

        private WeatherTable(){}

        public static WeatherTable getInstance(){
            return sInstance;
        }

        @Override
        String getName(){
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }

    }
    /**
     * News articles. Rows are deduplicated by the pair (ID, NEWS_ORDER), through the constraint at
     * the end of CREATE_SQL.
     */
    public static class NewsTable extends BaseTable{
        /**
         * A named value for the NEWS_TYPE column. An insert that leaves NEWS_TYPE out gets 0 from
         * the column default, not this value.
         */
        public static final int TYPE_RELATED=1;
        public static String TABLE_NAME="NEWS";
        /**
         * The article's text identifier. It is separate from the autoincrement _ID row key, and it
         * forms half of the unique key.
         */
        public static String ID="ID";
        public static String HEADLINE = "HEADLINE";
        public static String SUMMARY = "SUMMARY";
        public static String HEADLINE_AUDIO_LINK = "HEADLINE_AUDIO_LINK";
        public static String HEADLINE_AUDIO_LINK_R = "HEADLINE_AUDIO_LINK_R";
        public static String SUMMARY_AUDIO_LINK = "SUMMARY_AUDIO_LINK";
        public static String TOPIC_THUMBNAIL = "TOPIC_THUMBNAIL";
        public static String PHOTOS = "PHOTOS";
        public static String AUTHOR = "AUTHOR";
        public static String AFFILIATE = "AFFILIATE";
        public static String AFFILIATE_CODE = "AFFILIATE_CODE";
        public static String PUBLISH_TIME = "PUBLISH_TIME";
        public static String AUTHOR_PIC = "AUTHOR_PIC";
        public static String CONTENT = "CONTENT";
        public static String SOURCE_URL = "SOURCE_URL";
        public static String TOPICS_STRING = "TOPICS_STRING";
        public static String DISPLAY_CATEGORY = "DISPLAY_CATEGORY";
        public static String DISPLAY_CATEGORY_ID = "DISPLAY_CATEGORY_ID";
        public static String SOURCE = "SOURCE";
        public static String LOCATION = "LOCATION";
        public static String HAS_DUPLICATE_ARTICLES = "HAS_DUPLICATE_ARTICLES";
        public static String HAS_RELATED_ARTICLES = "HAS_RELATED_ARTICLES";
        public static String HAS_COMBINED_AUDIO = "HAS_COMBINED_AUDIO";
        public static String HAS_HUMAN_AUDIO = "HAS_HUMAN_AUDIO";
        public static String HAS_TTS_AUDIO = "HAS_TTS_AUDIO";
        public static String IS_BOOKMARKED = "IS_BOOKMARKED";
        public static String EDITORIAL_FEATURED = "EDITORIAL_FEATURED";
        public static String NEWS_ORDER = "NEWS_ORDER";
        public static String IS_FAVORITE = "IS_FAVORITE";
        public static String AVAILABILITY = "AVAILABILITY";
        public static String NEWS_TYPE = "NEWS_TYPE";
        public static String HEADLINE_AUDIO_LINK_CACHE="HEADLINE_AUDIO_LINK_CACHE";
        public static String HEADLINE_AUDIO_LINK_R_CACHE="HEADLINE_AUDIO_LINK_R_CACHE";
        public static String SUMMARY_AUDIO_LINK_CACHE="SUMMARY_AUDIO_LINK_CACHE";
        public static String LANDING_PAGE_LINK = "LANDING_PAGE_LINK";
        public static String TOP_TOPICS_STRING = "TOP_TOPICS_STRING";
        public static String VOICE_NAME = "VOICE_NAME";

        /**
         * NEWS_ORDER's default is a System.nanoTime() value read once, when NewsTable is
         * initialised, and written into the SQL text, so every insert that omits NEWS_ORDER gets
         * that same number for the life of the table. With UNIQUE(ID, NEWS_ORDER) ON CONFLICT
         * REPLACE, two such inserts with the same ID keep only one row. Example: insert ID "a"
         * twice without NEWS_ORDER; both rows get default N, the pair (a, N) collides, and SQLite
         * deletes the first row and stores the second under a new _ID. Flag columns default to 0
         * and AVAILABILITY to 1.
         */
        public static String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" ( "+
                _ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                ID+" TEXT, "+
                USER_ID+" TEXT , "+
                HEADLINE+" TEXT ,"+
                SUMMARY+" TEXT ,"+
                HEADLINE_AUDIO_LINK+" TEXT ,"+
                HEADLINE_AUDIO_LINK_R+" TEXT ,"+
                SUMMARY_AUDIO_LINK+" TEXT ,"+
                TOPIC_THUMBNAIL+" TEXT ,"+
                PHOTOS+" TEXT ,"+
                AUTHOR+" TEXT ,"+
                AFFILIATE+" TEXT ,"+
                AFFILIATE_CODE+" TEXT ,"+
                LANDING_PAGE_LINK+" TEXT ,"+
                PUBLISH_TIME+" TEXT ,"+
                AUTHOR_PIC+" TEXT ,"+
                CONTENT+" TEXT ,"+
                SOURCE_URL+" TEXT ,"+
                TOPICS_STRING+" TEXT ,"+
                DISPLAY_CATEGORY+" TEXT ,"+
                DISPLAY_CATEGORY_ID+" TEXT ,"+
                SOURCE+" TEXT ,"+
                LOCATION+" TEXT ,"+
                HAS_DUPLICATE_ARTICLES+" INTEGER DEFAULT 0, "+
                HAS_RELATED_ARTICLES+" INTEGER DEFAULT 0, "+
                HAS_COMBINED_AUDIO+" INTEGER DEFAULT 0, "+
                HAS_HUMAN_AUDIO+" INTEGER DEFAULT 0, "+
                HAS_TTS_AUDIO+" INTEGER DEFAULT 0, "+
                EDITORIAL_FEATURED+" INTEGER DEFAULT 0,"+
                IS_BOOKMARKED+" INTEGER DEFAULT 0, "+
                IS_FAVORITE+" INTEGER DEFAULT 0, "+
                NEWS_ORDER+" INTEGER DEFAULT " +System.nanoTime()+", "+
                AVAILABILITY+" INTEGER DEFAULT 1, "+
                HEADLINE_AUDIO_LINK_CACHE+" TEXT, "+
                HEADLINE_AUDIO_LINK_R_CACHE+" TEXT, "+
                SUMMARY_AUDIO_LINK_CACHE+" TEXT, "+
                NEWS_TYPE+" INTEGER DEFAULT 0, "+
                TOP_TOPICS_STRING+" TEXT ,"+
                VOICE_NAME+" TEXT ,"+
                "CONSTRAINT UK_NEWS_ID UNIQUE ("+ID+","+NEWS_ORDER+") ON CONFLICT REPLACE "+
                " ) ";

        private static final NewsTable sInstance;
        static {
            sInstance = new NewsTable();
        }
        private NewsTable(){}
        public static NewsTable getInstance(){
            return sInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }
    }
    /**
     * Sequence tokens, one row per distinct token. Inserting a token that is already stored
     * deletes the old row and adds a new one with a higher _ID, so the most recently written copy
     * is the one kept. SQLite treats NULLs as distinct under UNIQUE, so rows with a null token are
     * never merged.
     */
    public static class SequenceTokenTable extends BaseTable {

        public static final String NEWS_SEQUENCE_TOKEN = "NEWS_SEQUENCE_TOKEN";
        public static final String TABLE_NAME = "SEQUENCE_TOKEN_TABLE";

        public static String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" ( "+
                _ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                NEWS_SEQUENCE_TOKEN+" TEXT, "+
                "CONSTRAINT UK_SEQUENCE_TOKEN UNIQUE ("+NEWS_SEQUENCE_TOKEN+") ON CONFLICT REPLACE "+
                " ) ";

        private static final SequenceTokenTable sInstance ;

        static{
            sInstance = new SequenceTokenTable();
        }

        private SequenceTokenTable(){}

        public static SequenceTokenTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }
    /**
     * Timing values, kept in one row that onCreate creates together with the table.
     * ALARM_PRE_FETCH_TIME is text with an empty-string default, while the other timing columns
     * are integers.
     */
    public static class NewsReloadTimeTable extends BaseTable {
        public static final String RELOAD_TIME = "RELOAD_TIME";
        public static final String BG_RELOAD_TIME = "BG_RELOAD_TIME";
        public static final String GEO_TRAFFIC_PLAY_TIME = "GEO_TRAFFIC_PLAY_TIME";
        public static final String GEO_TRAFFIC_PREPARE_TIME = "GEO_TRAFFIC_PREPARE_TIME";
        public static final String ALARM_PRE_FETCH_TIME = "ALARM_PRE_FETCH_TIME";

        public static final String TABLE_NAME = "NEWS_RELOAD_TIME_TABLE";

        /**
         * RELOAD_TIME's default is System.currentTimeMillis() read once, at class initialisation,
         * and fixed into the SQL text, just as NEWS_ORDER is in NewsTable. An insert whose
         * RELOAD_TIME and BG_RELOAD_TIME both match an existing row replaces that row; if either
         * value differs, a second row is added.
         */
        public static String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" ( "+
                _ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                RELOAD_TIME+" INTEGER DEFAULT "+System.currentTimeMillis() +", "+
                BG_RELOAD_TIME+" INTEGER DEFAULT 0, " +
                GEO_TRAFFIC_PLAY_TIME+" INTEGER DEFAULT 0, " +
                GEO_TRAFFIC_PREPARE_TIME+" INTEGER DEFAULT 0, " +
                ALARM_PRE_FETCH_TIME+" TEXT DEFAULT '', " +
                "CONSTRAINT UK_NEWS_RELOAD UNIQUE ("+RELOAD_TIME+", "+BG_RELOAD_TIME+") ON CONFLICT REPLACE "+
                " ) ";

        /**
         * The seed row's RELOAD_TIME comes from a second currentTimeMillis() call, made while this
         * string is built just after CREATE_SQL. The two timestamps can therefore differ by a few
         * milliseconds. The remaining values are three zeros and an empty ALARM_PRE_FETCH_TIME.
         */
        public static String INSERT_SQL = "INSERT INTO "+TABLE_NAME+
                " (" +
                RELOAD_TIME+","+
                BG_RELOAD_TIME+", "+
                GEO_TRAFFIC_PLAY_TIME+", "+
                GEO_TRAFFIC_PREPARE_TIME+", " +
                ALARM_PRE_FETCH_TIME+
                ") VALUES ( "+System.currentTimeMillis() +", "+0+", "+
                0+", "+
                0+", "+
                "''"+
                "  )";

        private static final NewsReloadTimeTable sInstance ;

        static{
            sInstance = new NewsReloadTimeTable();
        }

        private NewsReloadTimeTable(){}

        public static NewsReloadTimeTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
            // Must follow the CREATE on the line above, because the INSERT needs the table to
            // exist. Calling onCreate again on a database that already has the table fails at the
            // CREATE, which has no IF NOT EXISTS, before this line is reached.
            db.execSQL(INSERT_SQL);
        }
    }
    /**
     * Cache records for downloaded resources. STATUS and RESOURCE_TYPE hold the int constants
     * declared below.
     */
    public static class ResourceCacheTable extends BaseTable {
        /**
         * Values for the STATUS column. A row inserted without a STATUS gets 0, which is
         * STATUS_INIT, from the column default.
         */
        public static final int STATUS_INIT=0;
        public static final int STATUS_DOWNING=1;
        public static final int STATUS_DONE=2;
        public static final int STATUS_ERROR=3;

        /**
         * Values for RESOURCE_TYPE. The column default is 0, which equals TYPE_AUDIO, so a row
         * inserted without a type counts as audio.
         */
        public static final int TYPE_AUDIO=0;
        public static final int TYPE_PIC=1;
        public static final int TYPE_TEXT=2;
        public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";
        public static final String FILE_NAME = "FILE_NAME";
        public static final String FILE_PATH = "FILE_PATH";
        public static final String STATUS = "STATUS";
        public static final String ORIGINAL_URI = "ORIGINAL_URI";
        public static final String RESOURCE_TYPE = "RESOURCE_TYPE";
        public static final String RESOURCE_ID = "RESOURCE_ID";
        public static final String TABLE_NAME = "RESOURCE_CACHE_TABLE";

        /**
         * UNIQUE(RESOURCE_ID) ON CONFLICT REPLACE makes RESOURCE_ID the working key. Re-inserting
         * an existing RESOURCE_ID deletes the whole old row, so any field not supplied again
         * (FILE_PATH, for example) comes back null, and STATUS falls back to 0.
         */
        public static String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" ( "+
                _ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                RESOURCE_ID+" TEXT, "+
                RESOURCE_TYPE+" INTEGER DEFAULT 0, "+
                RESOURCE_TYPE_ID+" TEXT, "+
                FILE_NAME+" TEXT, "+
                FILE_PATH+" TEXT, "+
                STATUS+" INTEGER DEFAULT 0, "+
                ORIGINAL_URI+" TEXT, "+
                "CONSTRAINT UK_RESOURCE_CACHE UNIQUE ("+RESOURCE_ID+") ON CONFLICT REPLACE "+
                " ) ";

        private static final ResourceCacheTable sInstance ;

        static{
            sInstance = new ResourceCacheTable();
        }

        private ResourceCacheTable(){}

        public static ResourceCacheTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    public static final class CategoryTable extends BaseTable{
        public static String CATEGORY_ID="category_id";
        public static String CATEGORY_NAME="category_name";
        public static String CATEGORY_SCORE="category_score";

        public static String TABLE_NAME="category";

        /**
         * CATEGORY_NAME is unique with no ON CONFLICT clause, so SQLite's default ABORT applies.
         * An insert that repeats an existing name fails unless the statement names its own
         * conflict handling. Null names do not collide with each other.
         */
        public static String CREATE_SQL="create table "+TABLE_NAME+" ( "+
                _ID+" integer primary key autoincrement, "+
                CATEGORY_ID+" text ,"+
                USER_ID+" text , "+
                CATEGORY_NAME+" text unique,"+
                CATEGORY_SCORE+" integer"+
                ") ";

        private static final CategoryTable sInstance;
        static {
            sInstance = new CategoryTable();
        }
        private CategoryTable(){}

        public static CategoryTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    /**
     * Interest rows. This table has no unique constraint besides _ID, so duplicate interests for
     * the same user stay as separate rows.
     */
    public static final class MyInterestTable extends BaseTable{
        public static String INTEREST_CATEGORY="interest_category";
        public static String INTEREST_NAME="interest_name";
        public static String INTEREST_TYPE="interest_type";
        public static String IS_SELECT="is_select";
        public static String INTEREST_PRIORITY="interest_priority";

        public static String TABLE_NAME="my_interest";
        /**
         * INTEREST_PRIORITY is stored as text, so sorting on it compares strings: "10" sorts
         * before "9".
         */
        public static String CREATE_SQL="create table "+TABLE_NAME+" ( "+
                _ID+" integer primary key autoincrement, "+
                USER_ID+" text , "+
                INTEREST_CATEGORY+" text ,"+
                INTEREST_TYPE+" text ,"+
                INTEREST_PRIORITY+" text ,"+
                IS_SELECT+" integer ,"+
                INTEREST_NAME+" text "+
                " ) ";

        private static final MyInterestTable sInstance;
        static {
            sInstance = new MyInterestTable();
        }
        private MyInterestTable(){}

        public static MyInterestTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    public static final class MyPublicationTable extends BaseTable{
        public static String PUBLICATION_NAME="publication_name";
        public static String PUBLICATION_CODE="publication_code";
        public static String IS_SELECT="is_select";
        public static String PUBLICATION_PAID="paid";

        public static String TABLE_NAME="my_publication";
        /**
         * The unique key is the pair (PUBLICATION_CODE, PUBLICATION_NAME) with REPLACE. The same
         * code under a different name is a separate row, while repeating both values replaces the
         * earlier row. The paid column defaults to 0.
         */
        public static String CREATE_SQL="create table "+TABLE_NAME+" ( "+
                _ID+" integer primary key autoincrement, "+
                USER_ID+" text , "+
                IS_SELECT+" integer ,"+
                PUBLICATION_CODE+" text ,"+
                PUBLICATION_PAID+" integer default 0 ,"+
                PUBLICATION_NAME+" text, "+
                "CONSTRAINT UK_PUBLICATION UNIQUE ("+PUBLICATION_CODE+", "+ PUBLICATION_NAME+") ON CONFLICT REPLACE "+
                " ) ";

        private static final MyPublicationTable sInstance ;
        static {
            sInstance = new MyPublicationTable();
        }
        private MyPublicationTable(){}
        public static MyPublicationTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    /**
     * Notification settings. There are no column defaults and no seed row, so the table is empty
     * until something inserts into it.
     */
    public static final class SettingNotificationTable extends BaseTable {
        public static String GET_NEWS_IN_YOUR_EMAIL = "GET_NEWS_IN_YOUR_EMAIL";
        public static String FREQUENCY = "FREQUENCY";
        public static String EMAIL_ADDRESS = "EMAIL_ADDRESS";
        public static String GET_BREAKING_EMAIL = "GET_BREAKING_EMAIL";

        /**
         * Values for GET_NEWS_IN_YOUR_EMAIL, and below it GET_BREAKING_EMAIL: 1 means yes, 0 means
         * no. FREQUENCY takes 1 or 2.
         */
        public static final int GET_NEWS_IN_YOUR_EMAIL_Y = 1;
        public static final int GET_NEWS_IN_YOUR_EMAIL_N = 0;

        public static final int FREQUENCY_ONCE_A_WEEK = 1;
        public static final int FREQUENCY_ONCE_A_MONTH = 2;

        public static final int GET_BREAKING_EMAIL_Y = 1;
        public static final int GET_BREAKING_EMAIL_N = 0;
        public static String TABLE_NAME = "SETTING_NOTIFICATION_TABLE";

        public static String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" ( "+
                _ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                USER_ID+" TEXT, " +
                GET_NEWS_IN_YOUR_EMAIL+" INTEGER ,"+
                FREQUENCY+" INTEGER ,"+
                EMAIL_ADDRESS+" TEXT, "+
                GET_BREAKING_EMAIL+" INTEGER"+
                " ) ";

        private static final SettingNotificationTable sInstance ;
        static {
            sInstance = new SettingNotificationTable();
        }
        private SettingNotificationTable(){}
        public static SettingNotificationTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    public static final class SettingLeaguesTable extends BaseTable{
        public static String LEAGUE_NAME="league_name";
        public static String IS_CHECKED="is_checked";
        public static String TABLE_NAME="my_leagues";
        /**
         * LEAGUE_NAME is unique under the default ABORT rule, so a second insert of the same
         * league name fails unless the insert chooses another conflict action.
         */
        public static String CREATE_SQL="create table "+TABLE_NAME+" ( "+
                _ID+" integer primary key autoincrement, "+
                USER_ID+" text , "+
                LEAGUE_NAME+" text unique ,"+
                IS_CHECKED+" integer "+
                ") ";

        private static final SettingLeaguesTable sInstance ;
        static {
            sInstance = new SettingLeaguesTable();
        }
        private SettingLeaguesTable(){}
        public static SettingLeaguesTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }
    public static final class UserTable extends BaseTable{

        public static String USER_NAME ="user_name";
        public static String EXTERNAL_ID = "external_id";
        public static String PAID_SUBSCRIBER = "paidSubscriber";
        public static String SUBSCRIPTION_LEVEL = "subscriptionLevel";
        public static String LOGIN_EMAIL = "login_email";
        public static String IS_SKIP = "IS_SKIP";

        public static String TABLE_NAME = "user";

        /**
         * USER_ID is unique here, unlike in the other tables that carry it, and a duplicate insert
         * aborts by default. Column names mix snake case and camel case ("paidSubscriber",
         * "subscriptionLevel"), so queries should use these constants rather than retyping the
         * names.
         */
        public static String CREATE_SQL = "create table "+TABLE_NAME+" ( "+
                _ID+" integer primary key autoincrement, "+
                USER_ID+" text unique, "+USER_NAME+" text, "+
                PAID_SUBSCRIBER+" integer default 0, "+SUBSCRIPTION_LEVEL+" text, "+
                LOGIN_EMAIL+" text, "+IS_SKIP+" INTEGER DEFAULT 0, "+EXTERNAL_ID+" text "+
                ") ";

        private static final UserTable sInstance;

        static{
            sInstance = new UserTable();
        }
        private UserTable(){}
        public static UserTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    /**
     * Third-party login rows. There is no unique constraint, so several rows can share a USER_ID
     * or a THIRD_PARTY_TYPE.
     */
    public static final class ThirdPartyUserTable extends BaseTable {
        public static String THIRD_PARTY_USER_NAME = "third_party_user_name";
        public static String THIRD_PARTY_MESSAGE = "third_party_message";
        public static String THIRD_PARTY_PASSWORD = "third_party_password";
        public static String THIRD_PARTY_TYPE = "third_party_type";
        public static String OKLAHOMAN_PROFILE_ID = "oklahoman_profile_id";
        public static String OKLAHOMAN_E_ID = "oklahoman_e_id";

        public static String TABLE_NAME = "third_party_user";
        /**
         * Unlike the constants around it, this is a value rather than a column name, and it does
         * not appear in CREATE_SQL.
         */
        public static String OKLAHOMAN_TYPE = "oklahoman";
        public static String CREATE_SQL = "create table "+TABLE_NAME+" ( "+
                _ID+" integer primary key autoincrement, "+
                USER_ID+" text ,"+
                THIRD_PARTY_USER_NAME +" text ,"+
                THIRD_PARTY_PASSWORD +" text ,"+
                THIRD_PARTY_MESSAGE +" text ,"+
                THIRD_PARTY_TYPE +" text ,"+
                OKLAHOMAN_E_ID +" text ,"+
                OKLAHOMAN_PROFILE_ID +" text ) ";

        private static final ThirdPartyUserTable sInstance;

        static{
            sInstance = new ThirdPartyUserTable();
        }
        private ThirdPartyUserTable(){}
        public static ThirdPartyUserTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    public static final class MyLocationsTable extends BaseTable{

        public static String LOCATION_NAME="location_name";
        public static String LOCATION_LAT_LONG="location_lat_long";
        public static String LOCATION_COMPLETE_ADDR = "complete_address";
        public static String LOCATION_LAT="location_lat";
        public static String LOCATION_LONG="location_long";
        public static String LOCATION_TIME="location_time";
        public static String LOCATION_STREET = "location_street";
        public static String LOCATION_CITY = "location_city";
        public static String LOCATION_STATE = "location_state";
        public static String LOCATION_COUNTRY = "location_country";
        public static String LOCATION_ZIPCODE = "location_zipCode";
        public static String LOCATION_FREQUENCE = "location_frequency";

        public static String TABLE_NAME="my_locations";
        /**
         * Declared above CREATE_SQL, but assigned in the static block below it. Static
         * initialisers run in source order, so CREATE_SQL is already built when the instance is
         * created.
         */
        private static final MyLocationsTable sInstance ;

        /**
         * LOCATION_NAME is unique with the default ABORT behaviour. Latitude and longitude are
         * stored as text, both separately and combined in LOCATION_LAT_LONG, so numeric
         * comparisons on them need a cast in SQL.
         */
        public static String CREATE_SQL="create table "+TABLE_NAME+" ( "+
                _ID+" integer primary key autoincrement, "+
                USER_ID+" text , "+
                LOCATION_NAME+" text unique ,"+
                LOCATION_LAT_LONG+" text ," +
                LOCATION_COMPLETE_ADDR +" text ," +
                LOCATION_STREET +" text ," +
                LOCATION_CITY +" text ," +
                LOCATION_STATE +" text ," +
                LOCATION_COUNTRY +" text ," +
                LOCATION_ZIPCODE +" text ," +
                LOCATION_LAT +" text ,"+
                LOCATION_LONG +" text ,"+
                LOCATION_TIME +" integer ,"+
                LOCATION_FREQUENCE +" integer ) ";

        static{
            sInstance= new MyLocationsTable();
        }
        private MyLocationsTable(){}
        public static MyLocationsTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    public static final class SettingsHumanNarrationTable extends BaseTable{

        public static String HUMAN_NARRATION_ONLY = "human_narration_only";
        public static String NARRATE_FULL_STORIES = "narrate_full_stories";
        public static String TABLE_NAME = "SETTING_HUMAN_NARRATION";

        public static String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" ( "+
                _ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                HUMAN_NARRATION_ONLY+" INTEGER, "+
                NARRATE_FULL_STORIES+" INTEGER "+
                " ) ";

        /**
         * Seed row: HUMAN_NARRATION_ONLY starts at 1 and NARRATE_FULL_STORIES at 0. onCreate runs
         * this right after the CREATE.
         */
        public static String INSERT_SQL = "INSERT INTO "+TABLE_NAME+
                " ("+HUMAN_NARRATION_ONLY+", "+ NARRATE_FULL_STORIES+") VALUES ( 1, 0 )";

        private static final SettingsHumanNarrationTable sInstance ;
        static {
            sInstance = new SettingsHumanNarrationTable();
        }
        private SettingsHumanNarrationTable(){}
        public static SettingsHumanNarrationTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
            db.execSQL(INSERT_SQL);
        }
    }
    public static final class SettingsAlarmTable extends BaseTable {
        public static final String WAKE_UP_ALARM_STATUS = "WAKE_UP_ALARM_STATUS";
        public static final String ALARM_TIME_HOUR_OF_DAY = "ALARM_TIME_HOUR_OF_DAY";
        public static final String ALARM_TIME_MINUTE = "ALARM_TIME_MINUTE";
        public static final String ALARM_REPEAT = "ALARM_REPEAT";
        public static final String ALARM_SNOOZE_TYPE = "ALARM_SNOOZE_TYPE";
        public static final String ALARM_VOLUME = "ALARM_VOLUME";
        public static final String SLEEP_TIMER_TYPE = "SLEEP_TIMER_TYPE";
        public static final String SLEEP_REMAINING_TIME = "SLEEP_REMAINING_TIME";


        public static String TABLE_NAME = "SETTING_ALARM";

        /**
         * The only table without an _ID column, so rows are addressed by SQLite's implicit rowid.
         * None of its columns has a default, so the seed row below is the only source of starting
         * values.
         */
        public static String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" ( "+
                WAKE_UP_ALARM_STATUS+" INTEGER, " +
                ALARM_TIME_HOUR_OF_DAY+" INTEGER, "+
                ALARM_TIME_MINUTE+" INTEGER, "+
                ALARM_REPEAT+" TEXT, "+
                ALARM_SNOOZE_TYPE+" INTEGER, "+
                ALARM_VOLUME+" INTEGER, "+
                SLEEP_TIMER_TYPE+" INTEGER, "+
                SLEEP_REMAINING_TIME+" INTEGER "+
                "  ) ";

        /**
         * The quotes around 0000000 make it a text literal that keeps all seven characters.
         * Unquoted, SQLite would parse it as the integer 0, and the TEXT column would store "0".
         */
        public static String INSERT_SQL = "INSERT INTO "+TABLE_NAME+
                " (" +
                WAKE_UP_ALARM_STATUS +", "+
                ALARM_TIME_HOUR_OF_DAY +", "+
                ALARM_TIME_MINUTE +", "+
                ALARM_REPEAT +", "+
                ALARM_SNOOZE_TYPE +", "+
                ALARM_VOLUME +", "+
                SLEEP_TIMER_TYPE +", "+
                SLEEP_REMAINING_TIME+
                ") VALUES ( "+
                0 +", "+ //WAKE_UP_ALARM_STATUS, false
                -1 +", "+ //ALARM_TIME_HOUR_OF_DAY,
                -1 +", "+ //ALARM_TIME_MINUTE,
                "'0000000'" +", "+ //ALARM_REPEAT,
                2 +", "+ //ALARM_SNOOZE_TYPE
                -1 +", "+ //ALARM_VOLUME
                0 +", "+ //SLEEP_TIMER_TYPE
                0 +//SLEEP_REMAINING_TIME
                ")";

        private static final SettingsAlarmTable sInstance ;
        static {
            sInstance = new SettingsAlarmTable();
        }
        private SettingsAlarmTable(){}
        public static SettingsAlarmTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
            // Inserts the seed row once the table exists. As with the other seeded tables,
            // onUpgrade deletes it again before the old rows are copied in.
            db.execSQL(INSERT_SQL);
        }
    }

    public static final class DeviceAttribTable extends BaseTable{

        public static final String PARSE_DEVICE_TOKEN = "PARSE_DEVICE_TOKEN";
        public static final String APP_VERSION = "APP_VERSION";
        public static final String TABLE_NAME = "TB_DEVICE_ATTRIB";

        /**
         * The only CREATE here with IF NOT EXISTS. If onCreate runs against a database that
         * already has the table, the CREATE is skipped but the INSERT below still runs, adding a
         * second row.
         */
        public static final String CREATE_TABLE_STMT ="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
                _ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                APP_VERSION+" INTEGER DEFAULT 0, "+
                PARSE_DEVICE_TOKEN+" TEXT "+
                ");";

        /**
         * Seed row with APP_VERSION 0 and an empty PARSE_DEVICE_TOKEN.
         */
        public static final String INIT_TABLE_STMT = "INSERT INTO " + TABLE_NAME + " (" +
                APP_VERSION + ", " +
                PARSE_DEVICE_TOKEN +
                ") VALUES (0, '')";

        private static final DeviceAttribTable sInstance;
        static {
            sInstance = new DeviceAttribTable();
        }

        private DeviceAttribTable(){}

        public static DeviceAttribTable getInstance(){
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_STMT);
            db.execSQL(INIT_TABLE_STMT);
        }

    }

    static{
        // Each getInstance call here triggers the nested class's static initialisation on first
        // use, which builds its CREATE strings and fixes the timestamp defaults. All sixteen names
        // are distinct, so each put adds a new entry. Note that ThirdPartyUserTable is registered
        // after SettingsAlarmTable, not in the order the classes are declared.
        sDbTables = new LinkedHashMap<String,BaseTable>();
        sDbTables.put(WeatherTable.getInstance().getName(), WeatherTable.getInstance());
        sDbTables.put(NewsTable.getInstance().getName(), NewsTable.getInstance());
        sDbTables.put(SequenceTokenTable.getInstance().getName(), SequenceTokenTable.getInstance());
        sDbTables.put(NewsReloadTimeTable.getInstance().getName(), NewsReloadTimeTable.getInstance());
        sDbTables.put(ResourceCacheTable.getInstance().getName(), ResourceCacheTable.getInstance());
        sDbTables.put(CategoryTable.getInstance().getName(), CategoryTable.getInstance());
        sDbTables.put(MyInterestTable.getInstance().getName(), MyInterestTable.getInstance());
        sDbTables.put(MyPublicationTable.getInstance().getName(), MyPublicationTable.getInstance());
        sDbTables.put(SettingNotificationTable.getInstance().getName(), SettingNotificationTable.getInstance());
        sDbTables.put(SettingLeaguesTable.getInstance().getName(), SettingLeaguesTable.getInstance());
        sDbTables.put(UserTable.getInstance().getName(), UserTable.getInstance());
        sDbTables.put(MyLocationsTable.getInstance().getName(), MyLocationsTable.getInstance());
        sDbTables.put(SettingsHumanNarrationTable.getInstance().getName(), SettingsHumanNarrationTable.getInstance());
        sDbTables.put(SettingsAlarmTable.getInstance().getName(), SettingsAlarmTable.getInstance());
        sDbTables.put(ThirdPartyUserTable.getInstance().getName(), ThirdPartyUserTable.getInstance());
        sDbTables.put(DeviceAttribTable.getInstance().getName(), DeviceAttribTable.getInstance());
    }

}
