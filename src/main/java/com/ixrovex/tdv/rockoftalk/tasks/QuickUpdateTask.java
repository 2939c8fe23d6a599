/*
 * Fetches the signed-in user's list of quick updates from the server and turns each item into
 * playable state. On the first run, while the play manager's weather flag is still false, it skips
 * the network and uses a built-in single Weather item instead. Each item goes through category
 * handling (sponsored unit, ad, weather, breaking news), then its headline and summary audio are
 * downloaded into the external cache, and the files, ids and background images are registered with
 * the QuickUpdateManager. Static readiness flags on NewsPlayApplication and the caller's callback
 * report the outcome, and onPostExecute sets the quick-update flag again on the main thread.
 */
package com.ixrovex.tdv.rockoftalk.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.httpclient.HttpMethodHelper;
import com.ixrovex.tdv.rockoftalk.json.NewsJsonObject;
import com.ixrovex.tdv.rockoftalk.jsonparser.NewsJsonParser;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.model.QuickUpdateCard;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.rockoftalk.services.LocationService;
import com.ixrovex.tdv.rockoftalk.tools.HttpUtils;
import com.ixrovex.tdv.rockoftalk.utils.CurrentLocationHelper;
import com.ixrovex.tdv.rockoftalk.utils.FileUtils;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.TDVService;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;
import com.ixrovex.tdv.rockoftalk.weatherology.WeatherologyJason;
import com.ixrovex.tdv.rockoftalk.weatherology.WeatherologyUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task whose only argument is an optional callback; it reports no progress and returns
 * no result, so all output goes through shared managers, static fields and the callback.
 */
public class QuickUpdateTask extends AsyncTask<TDVService.QuickUpdateCallback, Void, Void> {

    /**
     * Log tag built from the class's simple name, so it follows any rename of the class.
     */
    private static final String TAG = QuickUpdateTask.class.getSimpleName();
    /**
     * Always true, so the quick-update id of each downloaded item is logged.
     */
    private static final boolean DEBUG_LOG = true;
    private Context context;
    /**
     * Sent to the server as the appResumed query value.
     */
    private boolean appResumed = false;
    /**
     * Sent unchanged as timeSinceSessionStart.
     */
    private int startTime;
    /**
     * Milliseconds per minute; divides the zone offset from TimeZone into minutes for the query.
     */
    private static final int ONEMINUTE = 1000 * 60; // 1 min
    /**
     * Fetched from the play manager only after a response parses; it may be null, so every use is
     * guarded.
     */
    private QuickUpdateManager quickUpdateManager;
    /**
     * Static and replaced by a new empty list each time a task is constructed, so all readers
     * share whichever list the newest task created.
     */
    public static ArrayList<String> quickUpdateFiles;
    /**
     * Static like the file list and reset by the same constructor.
     */
    public static ArrayList<String> quickUpdateIds;
    private NewsPlayManager newsPlayManager;

    /**
     * Maps an item's category to its background drawable; a category not in the map falls back to
     * the Tips drawable at each lookup below. The double-brace form fills an anonymous HashMap
     * subclass once per task.
     */
    private HashMap<String, Integer> mBoschImageMap = new HashMap<String, Integer>() {{
        put("Tips", R.drawable.bosch_bkg_tip);
        put("breakingNews", R.drawable.bosch_bkg_breakingnews);
        put("JokeOfTheDay", R.drawable.bosch_bkg_joke);
        put("Weather", R.drawable.bosch_bkg_weather);
    }};

    /**
     * Local broadcast action sent after the static weather fields below are filled, so receivers
     * can read them when it arrives.
     */
    public static final String WEATHER_NOTIFICATION = "com.ixrovex.tdv.rockoftalk.tasks.QuickUpdateTask.Weather";

    /**
     * Static weather values for the notification; they are written only on runs after the first,
     * before WEATHER_NOTIFICATION goes out.
     */
    public static String iconCode;
    public static String iconUrl;
    public static String temperature;
    public static String city;

    private String mCategory = "";

    /**
     * Holds the sponsoredUnit object of the latest SponsoredUnit item seen in the result loop.
     */
    private JSONObject sponsoredUnitJson ;

    /**
     * Clears the static file and id lists for everyone at construction time, before execute is
     * called.
     */
    public QuickUpdateTask(Context context, boolean appResume, int startTime) {
        this.context = context;
        this.appResumed = appResume;
        this.startTime = startTime;
        quickUpdateFiles = new ArrayList<>();
        quickUpdateIds = new ArrayList<>();
    }

    /**
     * Does all the work on the background thread, including callbacks, so a callback runs off the
     * main thread. If there is no current user, nothing is fetched and no callback is made; only
     * onPostExecute still adjusts the flag.
     */
    @Override
    protected Void doInBackground(TDVService.QuickUpdateCallback... params) {

        User user = UserHelper.getCurrentUser(context);
        if (user == null) {
	        Log.d(TAG, "Current user is null");
        }
        else {

	        JSONObject jsonObject;
	        // Query string with location, session time, zone offset and resume state; it is built
	        // before the request so the current location is read at run time.
	        String params1 = buildQuickUpdateUrl();
	        String quickUpdate = "/pfn/v3/news/quickUpdates/";
	        // A new client is made per run and its connection manager is shut down in the finally
	        // block, so connections are released even when the request throws.
	        HttpClient httpClient = new DefaultHttpClient();
	        // Path is the quickUpdates endpoint plus the user id, with the query string from
	        // buildQuickUpdateUrl.
	        HttpGet quickUpdateRequest = HttpMethodHelper.getHttpGet(quickUpdate + user.userId, params1);

	        StringBuilder sb = new StringBuilder();
	        try {
		        // Placeholder response with one Weather item whose links and details are empty,
		        // shaped like a server reply so the same parsing path handles it.
		        String hardCodeWeatherString = "{\"result\":[{\"item\":{\"contentId\": \"weather\", \"category\": \"Weather\", \"narrative\": \"\", \"thumbnail\": \"\", \"audioLink\": \"\", \"timeStamp\": \"\", \"quickUpdateId\": \"\", \"backgroundImages\": [], \"summaryLink\": \"\", \"contentDetails\": {\"iconCode\":\"\", \"iconUrl\":\"\", \"temperature\":\"\", \"dayNight\":\"\", \"cityName\":\"\"}}, \"itemType\": \"QUICKUPDATE\"}],\"sequenceToken\":null,\"market\":null}";

		        int resCode = 0;
		        newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		        // While the weather flag is false no request is sent and the placeholder stands in
		        // as a 200 response; the flag is set true when a Weather item is handled below, so
		        // the next run goes to the server.
		        if(!newsPlayManager.playedWeatherInitially){
			        //first launch dont fetch weather
			        sb.append(hardCodeWeatherString);
			        resCode = 200;

		        }else{
			        HttpResponse response = httpClient.execute(quickUpdateRequest);
			        StatusLine statusLine = response.getStatusLine();
			        int statusCode = statusLine.getStatusCode();
			        resCode = statusCode;
			        // Only a 200 body is kept; any other status leaves sb empty, and only the code
			        // is logged.
			        if (statusCode == 200) {
				        HttpEntity entity = response.getEntity();
				        sb.append(EntityUtils.toString(entity, "utf-8"));
			        }
		        }
		        // Chunk size for logging; long bodies are split so each log line holds at most
		        // 1000 characters.
		        int logLevel = 1000;
		        Log.d(TAG, "resCode = " + resCode);
		        // log the response in chunks
		        for ( int i = 0; i <= sb.toString().length() / logLevel; i++) {
			        // For a 2500-character body the loop runs i = 0..2, logging ranges 0-1000,
			        // 1000-2000 and 2000-2500; end is clipped to the length.
			        int start = i * logLevel;
			        int end = (i+1) * logLevel;
			        end = end > sb.toString().length() ? sb.toString().length() : end;
			        Log.d(TAG, sb.toString().substring(start, end));
		        }


	        } catch (Exception e) {
		        // Any failure in the request is logged and sb keeps what it had, often nothing;
		        // the parse below then decides between processing and onError.
		        Log.e(TAG, "doInBackground() 1, " + e.toString());
	        } finally {
		        httpClient.getConnectionManager().shutdown();
	        }

	        // Parses whatever sb holds; a null result sends the callback's onError at the end.
	        jsonObject = HttpUtils.parseJson(sb.toString());

	        if (jsonObject != null) {
		        quickUpdateManager = newsPlayManager.getQuickUpdateManager();
		        try {

			        // A missing result array throws JSONException, handled below by logging and
			        // onError.
			        JSONArray resultArray = jsonObject.getJSONArray("result");

			        if (resultArray.length() > 0) {
				        for (int i = 0; i < resultArray.length(); i++) {
					        // An item missing category throws here or in a later getString, and
					        // that ends the whole loop through the JSONException handler, so later
					        // items are not processed.
					        JSONObject result = (JSONObject) resultArray.get(i);
					        JSONObject item = result.getJSONObject("item");
					        String audioFilePath = "";

                            if(TextUtils.equals(item.getString("category"), "SponsoredUnit"))
                            {
                                mCategory = "Sponsored";
                                JSONObject details = item.getJSONObject("contentDetails");
                                // contentDetails and sponsoredUnit must both exist; otherwise
                                // JSONException ends processing.
                                sponsoredUnitJson = details.getJSONObject("sponsoredUnit");
                                Log.d(TAG, "Got a sponsored unit");
                                mCategory = "SponsoredUnit";
                                if(sponsoredUnitJson != null)
                                {
                                    // Parses the unit into a news item, downloads its audio and
                                    // queues it next in the play manager.
                                    insertSponsoredUnit(sponsoredUnitJson);
                                }
                                if(item.has("quickUpdateId") && quickUpdateManager != null)
                                {
                                    // Records the sponsored id under the "Sponsored" key, only
                                    // when the item has an id and the manager exists.
                                    quickUpdateManager.insertIntoQuickUpdateMap("Sponsored", item.getString("quickUpdateId") );
                                }
                            }

                            if (TextUtils.equals(item.getString("category"), "Ad")) {
                                mCategory = "Ad";
                                // An Ad item first sends the local adTimerExpired broadcast, then
                                // records its id under the "Ad" key.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NewsPlayApplication.adTimerExpired));
                                if (item.has("quickUpdateId") && quickUpdateManager != null) {
                                    quickUpdateManager.insertIntoQuickUpdateMap("Ad", item.getString("quickUpdateId"));
                                }
                            }
                            if(TextUtils.equals(item.getString("category"), "Weather")){
                                // On the first run the placeholder has empty details, so the
                                // notification fields and broadcast are skipped until real server
                                // data arrives.
                                if (newsPlayManager.playedWeatherInitially) {
                                    //for notification
                                    JSONObject contentDetails = item.getJSONObject("contentDetails");
                                    Intent intent1 = new Intent(WEATHER_NOTIFICATION);
                                    iconCode = contentDetails.getString("iconCode");
                                    temperature = contentDetails.getString("temperature");
                                    // Keeps only the whole part, so "72.5" becomes "72". A value
                                    // with no decimal point is kept as is.
                                    int decimalPoint = temperature.lastIndexOf(".");
                                    if(decimalPoint >= 0){
                                        temperature = TextUtils.substring(temperature,0,decimalPoint);
                                    }
                                    city = contentDetails.getString("cityName");
                                    iconUrl = contentDetails.getString("iconUrl");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                    Log.d(TAG,"Weather broadcast sent");
                                }
                                // Set after every Weather item, placeholder included, which
                                // switches later runs to the network.
                                newsPlayManager.playedWeatherInitially = true;

                                // When the brand allows it, a forecast for the current location
                                // may replace the item's audioLink, which then flows into the
                                // download step below as the audio path.
                                if (BrandPermission.playWeathology()){
                                    try
                                    {
                                        // An empty uri, a null weather object or an empty forecast
                                        // each keep the server's audioLink.
                                        String uri = WeatherologyUtil.getWeatherURI(LocationService.getCurrLocation(NewsPlayApplication.getInstance()));
                                        Log.e("WEATHER>" , "uri " +uri);
                                        if (!TextUtils.isEmpty(uri)){
                                            //use uri to get weatherObject
                                            WeatherologyJason weatherObject = WeatherologyUtil.getWeatherObject(uri);
                                            if (weatherObject != null && !TextUtils.isEmpty(weatherObject.forecast)){
                                                //use the string in weatherObject.forecast to replace weather's audioLink.
                                                if (item.has("audioLink")){
                                                    item.remove("audioLink");
                                                }
                                                item.put("audioLink",weatherObject.forecast);
                                                Log.i(TAG,"use weatherology weather ,weather =" + weatherObject.forecast);
                                            }else {
                                                Log.i(TAG,"weatherObject is null or weatherObject.forecast is null ,use tts weather");
                                            }
                                        }else {
                                            Log.i(TAG,"weatherology uri is null,use tts weather");
                                        }
                                    } catch (Exception e){
                                        if (e != null){
                                            Log.e(TAG, String.valueOf(e.getMessage()));
                                        }
                                        // Any exception in the lookup keeps the server audio; the
                                        // item continues through the normal path.
                                        Log.i(TAG,"weatherology unavailable,use tts weather");//fall back to tts weather on any failure
                                    }
                                }
                            }


					        // category is read with getString, which throws rather than returning
					        // null, so equals is called on a real string here.
					        if (item.getString("category").equals("breakingNews")) {
						        // A breaking-news item whose id matches the stored push
						        // notification id is skipped whole: no audio, images or flag.
						        // Otherwise, including when it has no id, the breaking-news flag
						        // is raised.
						        if (!item.has("quickUpdateId") || !TextUtils.equals(item.getString("quickUpdateId"),
								        SharedPreferenceHelper.getPushNotificationId(context))) {
							        NewsPlayApplication.readyToPlayBreakingNews = true;
						        } else {
							        continue;
						        }
					        }

					        // Items without an audioLink, or with an empty one such as the
					        // placeholder's, skip all downloads and background images.
					        if (item.has("audioLink")) {
						        audioFilePath = item.getString("audioLink");
					        }

					        if(!TextUtils.isEmpty(audioFilePath)){
						        // File names carry the item index; item 3 gives
						        // quickUpdateFile3.mp3, or joke_heading3.mp3 for JokeOfTheDay, so
						        // items in one response never collide while later runs reuse the
						        // same names.
						        String quickUpdFileName = "quickUpdateFile";

						        if(TextUtils.equals(item.getString("category"), "JokeOfTheDay"))
						        {
						            quickUpdFileName = "joke_heading";
						        }

						        StringBuilder sb1 = new StringBuilder();
						        // Without an external cache dir the folder becomes the separator
						        // followed by tdv_audio.
						        if(context.getExternalCacheDir() != null){
						            sb1.append(context.getExternalCacheDir());
						        }
						        sb1.append(File.separator);
						        sb1.append("tdv_audio");
						        sb1.append(File.separator);

						        boolean didDownloadAudio = FileUtils.downloadAndSave(context, sb1.toString(), quickUpdFileName+String.valueOf(i)+".mp3", audioFilePath, null);

						        if (DEBUG_LOG)
							        Log.d(TAG, "Quickupdate id is:"+item.getString("quickUpdateId"));

						        // Only a completed download is registered, id first and then the
						        // full file path with the category's drawable.
						        if (quickUpdateManager != null && didDownloadAudio)
						        {
					                quickUpdateManager.insertIntoGenericQuickUpdateIdList(item.getString("quickUpdateId"));
					                String category = item.getString("category");
					                Log.d(TAG, "category: " + category);
					                // Tips drawable is the default for categories missing from the
					                // map, such as Ad or SponsoredUnit.
					                int imageResource = R.drawable.bosch_bkg_tip;
					                if(mBoschImageMap.containsKey(category))
					                {
					                	imageResource = mBoschImageMap.get(category);
					                }

					                printQuickUpdateDrawable(imageResource);

					                quickUpdateManager.insertIntoGenericQuickUpdateFilesList(   sb1.toString() +
							                                                                quickUpdFileName +
							                                                                String.valueOf(i) +
							                                                                ".mp3",
							                imageResource);

                                }

						        // Summary audio is tried only after a non-empty headline link and
						        // lands in the same folder with the same index, for example
						        // summaryFile3.mp3 or joke_summary3.mp3.
						        if(item.has("summaryLink"))
						        {
                                    String quickUpdSummaryFileName = "summaryFile";

							        if(TextUtils.equals(item.getString("category"), "JokeOfTheDay"))
							        {
								        quickUpdSummaryFileName = "joke_summary";
							        }

							        String summaryAudioFilePath = "";
							        // A JSON null is compared by identity with JSONObject.NULL
							        // because getString would turn it into the text "null" rather
							        // than an empty path.
							        if(item.get("summaryLink") == JSONObject.NULL)
							        {
							            // a null summary link is ignored
							        }
							        else
							        {
							            summaryAudioFilePath = item.getString("summaryLink");
							        }

							        if(!TextUtils.isEmpty(summaryAudioFilePath))
							        {
								        boolean didDownload = FileUtils.downloadAndSave(context, sb1.toString(), quickUpdSummaryFileName+String.valueOf(i)+".mp3", summaryAudioFilePath, null);
								        // A failed summary download asks the manager to delete by
								        // the headline base name, for example quickUpdateFile, not
								        // by a full path.
								        if(!didDownload)
								        {
									        if(quickUpdateManager != null)
									        {
										        quickUpdateManager.deleteFromGenericQuickUpdateFilesList(quickUpdFileName);
									        }
								        }
								        else
								        {
									        if(quickUpdateManager != null)
									        {

                                                String category = item.getString("category");
                                                Log.d(TAG, "category: " + category);
                                                int imageResource = R.drawable.bosch_bkg_tip;
                                                if(mBoschImageMap.containsKey(category))
                                                {
                                                	imageResource = mBoschImageMap.get(category);
                                                }

                                                printQuickUpdateDrawable(imageResource);

                                                quickUpdateManager.insertIntoGenericQuickUpdateFilesList
										        (
												        sb1.toString() +
														quickUpdSummaryFileName +
														String.valueOf(i) +
														".mp3",
												        imageResource
										        );
									        }
								        }
							        }
						        }
						        // Background images are handled only for items that got this far,
						        // meaning a non-empty audio link, and never for Ad items.
						        String category = item.getString("category");
                                if ( item.has( "backgroundImages" ) && !TextUtils.equals(category, "Ad") ) {
                                    JSONArray reqbackgroundImagesJSON = item.getJSONArray("backgroundImages");
                                    if ( reqbackgroundImagesJSON != null && reqbackgroundImagesJSON.length() > 0 ) {
                                        // Index 2 is preferred and index 1 is the fallback; index
                                        // 0 is never used. isNull returns true for an index past
                                        // the end, so a two-element array uses index 1 and a
                                        // one-element array sets no image.
                                        if ( !reqbackgroundImagesJSON.isNull( 2 ) ) {
	                                        // The card is a shared singleton, so after the loop it
	                                        // holds the URL of the last item that set one.
	                                        QuickUpdateCard.getInstance().mBgImageUrl = reqbackgroundImagesJSON.getString( 2 );

	                                        if(quickUpdateManager != null)
	                                        {
		                                        int imageResource = R.drawable.bosch_bkg_tip;
		                                        if(mBoschImageMap.containsKey(category))
		                                        {
		                                            imageResource = mBoschImageMap.get(category);
		                                        }

		                                        quickUpdateManager.insertIntoGenericQuickUpdateImageList(reqbackgroundImagesJSON.getString(2), imageResource);
	                                        }
                                        } else if ( !reqbackgroundImagesJSON.isNull( 1 ) ) {
	                                        QuickUpdateCard.getInstance().mBgImageUrl = reqbackgroundImagesJSON.getString( 1 );

	                                        if(quickUpdateManager != null)
	                                        {
		                                        int imageResource = R.drawable.bosch_bkg_tip;
		                                        if(mBoschImageMap.containsKey(category))
		                                        {
			                                        imageResource = mBoschImageMap.get(category);
		                                        }
		                                        quickUpdateManager.insertIntoGenericQuickUpdateImageList(reqbackgroundImagesJSON.getString(1), imageResource);
	                                        }
                                        }
                                    }

                                    Log.d(  TAG , "QuickUpdateCard: "+ QuickUpdateCard.getInstance().toString() );
                                }
					        }
				        }

				        // Breaking news takes priority: if any item raised the flag, quick updates
				        // are marked not ready and no callback is made. The flag is static and
				        // this task never clears it, so a value from an earlier run also counts.
				        if (NewsPlayApplication.readyToPlayBreakingNews) {
					        NewsPlayApplication.readyToPlayQuickUpdate = false;
				        } else {
					        NewsPlayApplication.readyToPlayQuickUpdate = true;
					        if(params != null && params.length > 0 && params[0] != null)
					        {
						        // The callback gets the push notification file path from
						        // FileUtils, not a quick-update file.
						        params[0].callback(FileUtils.getPushNotificationFilePath(context));
					        }
				        }

			        } else {
				        // An empty result array counts as an error for the caller.
				        if(params != null && params.length > 0 && params[0] != null)
				        {
					        params[0].onError();
				        }
			        }
		        } catch (JSONException je) {
			        Log.e(TAG, "doInBackground() 2, " + je.toString());
			        if(params != null && params.length > 0 && params[0] != null)
			        {
				        params[0].onError();
			        }
		        }
	        } else {
		        if(params != null && params.length > 0 && params[0] != null)
		        {
			        params[0].onError();
		        }
	        }

        }
        return null;
    }

    /**
     * Logs which category a drawable id belongs to; it can switch on R.drawable ids because they
     * are constants in the app module. An id outside the four cases logs nothing.
     */
    private void printQuickUpdateDrawable(int imageResource)
    {
    	switch(imageResource)
	    {
		    case R.drawable.bosch_bkg_tip:Log.d(TAG, "drawable: " + "Tips");break;
		    case R.drawable.bosch_bkg_breakingnews:Log.d(TAG, "drawable: " + "breakingNews");break;
		    case R.drawable.bosch_bkg_joke:Log.d(TAG, "drawable: " + "JokeOfTheDay");break;
		    case R.drawable.bosch_bkg_weather:Log.d(TAG, "drawable: " + "Weather");break;
	    }
    }

    /**
     * Runs on the main thread after every run, including the no-user and failure paths, and sets
     * the quick-update flag to the opposite of the breaking-news flag.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        NewsPlayApplication.readyToPlayQuickUpdate = !NewsPlayApplication.readyToPlayBreakingNews;
    }

    /**
     * Builds the query string; for example
     * "?location=<encoded>&timeSinceSessionStart=12&timezoneOffset=-300&appResumed=false".
     */
    private String buildQuickUpdateUrl() {

        StringBuilder sb = new StringBuilder();
        CurrentLocationHelper currentLocationHelper = new CurrentLocationHelper();

        // The location string is URL-encoded as UTF-8; an empty location or an encoding failure
        // leaves the location value empty but keeps the key.
        String locationJson = currentLocationHelper.getCurrLocation(context);
        sb.append("?location=");
        if (!TextUtils.isEmpty(locationJson)) {
            try {
                sb.append(URLEncoder.encode(locationJson, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Encoding exception in location");
            }
        } else {
            sb.append("");
        }
        sb.append("&timeSinceSessionStart=");
        sb.append(startTime);
        // Uses the offset in effect now, daylight saving included, in whole minutes; UTC+5:30
        // gives 19800000 / 60000 = 330, and UTC-5 gives -300.
        int timeZoneOffset = (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / ONEMINUTE);
        sb.append("&timezoneOffset=");
        sb.append(timeZoneOffset);
        sb.append("&appResumed=");
        sb.append(appResumed);

        return sb.toString();
    }


    /**
     * Parses the unit as a sponsored article, downloads its audio first so the files are stored
     * before it is queued, then inserts it next in the play manager.
     */
    private void insertSponsoredUnit(JSONObject jsonObject)
    {
        if(jsonObject != null)
        {
            NewsJsonObject jsonObj = NewsJsonParser.parseSponsoredArticleJson(jsonObject.toString());

            if(jsonObj != null)
            {
                News newsObject = jsonObj.castToNews();
                downloadNewsAudio(newsObject);
                // The news item is added to the manager's map only when insertion succeeds.
                boolean success = NewsPlayApplication.getInstance().getNewsPlayManager().insertToNext(newsObject);
                if(success)
                {
                    NewsPlayApplication.getInstance().getNewsPlayManager().addNewsToMap(newsObject);
                }
            }
        }
    }

    /**
     * Downloads News Audio related to a news object
     */
    private void downloadNewsAudio(News newsObject) {

        /**
         * Download the headline audio file
         */
        if(newsObject.headlineAudioLink != null) {
            String headlineAudio = "";
            try {
                // If the name cannot be derived, the stack trace is printed, the name stays empty
                // and the download is still attempted.
                headlineAudio = FileUtils.encryption(newsObject.headlineAudioLink, "mp3");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            FileUtils.downloadAndSave(context, FileUtils.getAudioPath(context),
                    headlineAudio, newsObject.headlineAudioLink, null);
        }

        /**
         * Download the headline audio r file
         */
        if(newsObject.headlineAudioLink_r != null) {
            String headlineAudio_r = "";
            try {
                // Same naming and download for the alternate headline link.
                headlineAudio_r = FileUtils.encryption(newsObject.headlineAudioLink_r, "mp3");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            FileUtils.downloadAndSave(context, FileUtils.getAudioPath(context),
                    headlineAudio_r, newsObject.headlineAudioLink_r, null);
        }

        /**
         * Download the summary audio file
         */
        if(newsObject.summaryAudioLink != null) {
            String summaryAudio = "";

            try {
                // Same naming and download for the summary link; the three downloads run one after
                // another on this background thread.
                summaryAudio = FileUtils.encryption(newsObject.summaryAudioLink, "mp3");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            FileUtils.downloadAndSave(context, FileUtils.getAudioPath(context),
                    summaryAudio, newsObject.summaryAudioLink, null);
        }
    }
}
