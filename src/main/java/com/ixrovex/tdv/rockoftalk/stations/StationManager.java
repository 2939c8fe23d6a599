/*
 * Builds and holds a brand-specific list of Station entries, tracks which one is current, and
 * announces station changes to the rest of the app. initStation fills stationList according to the
 * BrandUtils checks and marks as current the news entry whose display text matches the now-playing
 * value stored through SharedPreferenceHelper. setCurrentStation is the central path: it flips
 * isCurrentStation flags across the list, writes that now-playing text for news-selectable
 * stations, then sends a broadcast and analytics hits. The text written by setCurrentStation is
 * the same text initStation reads back, so the two mappings must stay in step.
 */
package com.ixrovex.tdv.rockoftalk.stations;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.MyPublication;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.statistics.TrackerUtil;
import com.ixrovex.tdv.rockoftalk.utils.MyPublicationHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;
import com.ixrovex.tdv.rockoftalk.utils.TDVService;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manager all radio stations data and operation
 */
public class StationManager {

	private final static String TAG = StationManager.class.getSimpleName();

	/**
	 * Null until initStation runs. Each initStation call replaces it with a new list, while
	 * addSourceStation and removeSourceStation edit it in place.
	 */
	private List<Station> stationList;
	/**
	 * Null until the first successful setCurrentStation. The null state is what sends
	 * setCurrentStation down its first-time branch, and releaseCurrentStation can put it back to
	 * null.
	 */
	private Station currentStation;
	
	/**
	 * Set only by the one-argument constructor. It is used for preferences, database reads,
	 * broadcasts and analytics. While it is null, setCurrentStation logs and returns without doing
	 * anything.
	 */
	private Context context;

	/**
	 * Builds the list at once but does not pick a current station; only the isCurrentStation flags
	 * derived from the stored preference are set.
	 */
	public StationManager(Context ctx) {
		context = ctx;
		initStation();
	}

	/**
	 * Leaves both context and stationList null, so the first getStationsList call runs initStation
	 * with a null context.
	 */
	public StationManager() {
	}

	public Station getCurrentStation() {
		return currentStation;
	}
	
	/**
	 * Matching ignores case and stops at the first hit. A name that matches no entry changes
	 * nothing and logs nothing.
	 */
	public void setCurrentStationByUniqueName(String uniqueName) {
		if (!TextUtils.isEmpty(uniqueName)) {
			// make sure station list is loaded
			if (stationList == null || stationList.isEmpty()) {
				initStation();
			}
			// For example, "CPNEWS" matches the entry whose uniqueName is "cpNews" and hands that
			// object to setCurrentStation.
			for (Station s : stationList) {
				if (uniqueName.equalsIgnoreCase(s.uniqueName)) {
					setCurrentStation(s);
					break;
				}
			}
		}
		else {
			Log.e(TAG, "setCurrentStationByUniqueName(), The uniqueName is empty");
		}
	}
	
	/**
	 * Each call builds a fresh list and drops every earlier entry, including any "mySources" entry
	 * added afterwards. currentStation is not touched, so it can still point at an object from the
	 * previous list.
	 */
	public void initStation() {
		stationList = new ArrayList<Station>();
		// This is the display text saved by setCurrentStation, not a uniqueName. The value "brand"
		// selects each brand's default news entry.
		String mPlayingFm = SharedPreferenceHelper.getNowPlayingPreference(context);
			// The brand checks run in order and only the first matching branch fills the list. If
			// none matches, the list stays empty, and getStationsList rebuilds it on every call.
			if (BrandUtils.isNewsABQ()) {
				Station cpNews = new Station();
				cpNews.imageResource = R.drawable.icon_playlist;
				cpNews.stationName = "Conservative Politics News";
				cpNews.stationUrl = "cpNews";
				// This entry is the default for this brand, so it becomes current when the stored
				// value is "brand" as well as when it is its own display text.
				if(mPlayingFm.equals("brand") || mPlayingFm.equals("Conservative Politics News")){
					cpNews.isCurrentStation = true;
				}
				// For news entries stationUrl is a key rather than a web address, and it doubles
				// as the uniqueName that setCurrentStation maps to a preference text.
				cpNews.uniqueName = cpNews.stationUrl;
				// NEWS_SELECTABLE routes the entry through the news path of setCurrentStation.
				// Entries without it take the live-radio path.
				cpNews.selectableState = Station.NEWS_SELECTABLE;
				stationList.add(cpNews);
				
				Station apNews = new Station();
				apNews.imageResource = R.drawable.icon_playlist;
				apNews.stationName = "Associated Press Updates";
				apNews.stationUrl = "apUpdates";
				apNews.uniqueName = apNews.stationUrl;
				if(mPlayingFm.equals("Associated Press Updates"))
					apNews.isCurrentStation = true;
				apNews.selectableState = Station.NEWS_SELECTABLE;
				stationList.add(apNews);
				
				// Stream entries from here on get no selectableState and no preference check, so
				// they are never marked current while the list is built.
				Station kiva = new Station();
				kiva.imageResource = R.drawable.liveradio;
				kiva.stationName = "LIVE : 95.9 FM/AM 1600\nFox News ABQ.FM";
				kiva.stationUrl = "http://uk1.internet-radio.com:15889/stream";
				// setCurrentStationByUniqueName looks entries up by this uniqueName, which differs
				// from the display name.
				kiva.uniqueName = "rockoftalk";
				stationList.add(kiva);

				Station rockOfTalk = new Station();
				rockOfTalk.imageResource = R.drawable.logo_setting;
				rockOfTalk.stationName = "The Rock of Talk";
				rockOfTalk.stationUrl = "http://uk1.internet-radio.com:15889/stream ";
				rockOfTalk.uniqueName = "therockoftalk.2";
				stationList.add(rockOfTalk);
				
				Station realEstate = new Station();
				realEstate.imageResource = R.drawable.logo_setting;
				realEstate.stationName = "ABQ Real Estate";
				realEstate.stationUrl ="http://us1.internet-radio.com:8153";
				realEstate.uniqueName = "venturiteam";
				stationList.add(realEstate);

				Station kilmeade = new Station();
				kilmeade.imageResource = R.drawable.logo_setting;
				kilmeade.stationName = "Kilmeade and Friends";
				kilmeade.stationUrl = "http://us1.internet-radio.com:8124/autodj";
				kilmeade.uniqueName = "kilmeade";
				stationList.add(kilmeade);
				
				Station infoWars = new Station();
				infoWars.imageResource = R.drawable.logo_setting;
				infoWars.stationName = "Infowars";
				infoWars.stationUrl = "http://stream4.nfowars.net/";
				infoWars.uniqueName = "RealAlexJones";
				stationList.add(infoWars);
				
				Station danaLoesch = new Station();
				danaLoesch.imageResource = R.drawable.logo_setting;
				danaLoesch.stationName = "Dana Loesch";
				danaLoesch.stationUrl = "http://us1.internet-radio.com:8176";
				danaLoesch.uniqueName = "DLoesch";
				stationList.add(danaLoesch);
				
				Station daveRamsey = new Station();
				daveRamsey.imageResource = R.drawable.logo_setting;
				daveRamsey.stationName = "Dave Ramsey";
				daveRamsey.stationUrl = "http://us1.internet-radio.com:8206";
				daveRamsey.uniqueName = "DaveRamsey";
				stationList.add(daveRamsey);
				
				Station seanhannity = new Station();
				seanhannity.imageResource = R.drawable.logo_setting;
				seanhannity.stationName = "Sean Hannity";
				seanhannity.stationUrl = "http://us1.internet-radio.com:8195";
				seanhannity.uniqueName = "SeanHannity";
				stationList.add(seanhannity);
				
				Station laurainGraham = new Station();
				laurainGraham.imageResource = R.drawable.logo_setting;
				laurainGraham.stationName = "Laura Ingraham";
				laurainGraham.stationUrl = "http://us1.internet-radio.com:8193";
				laurainGraham.uniqueName = "IngrahamAngle";
				stationList.add(laurainGraham);
				
				Station steveSanchez = new Station();
				steveSanchez.imageResource = R.drawable.logo_setting;
				steveSanchez.stationName = "Steve Sanchez";
				steveSanchez.stationUrl = "http://us1.internet-radio.com:8187";
				steveSanchez.uniqueName = "Realrawtalk";
				stationList.add(steveSanchez);
				
				Station groundZero = new Station();
				groundZero.imageResource = R.drawable.logo_setting;
				groundZero.stationName = "Ground Zero";
				groundZero.stationUrl = "http://us1.internet-radio.com:8199";
				groundZero.uniqueName = "ClydeLewis";
				stationList.add(groundZero);
								    
				Station coasttocoastam= new Station();
				coasttocoastam.imageResource = R.drawable.logo_setting;
				coasttocoastam.stationName = "Coast to Coast AM";
				coasttocoastam.stationUrl = "http://us1.internet-radio.com:8279/";
				coasttocoastam.uniqueName = "coasttocoastam";
				stationList.add(coasttocoastam);
																				
				Station freeTalkLive = new Station();
				freeTalkLive.imageResource = R.drawable.logo_setting;
				freeTalkLive.stationName = "Free Talk Live";
				freeTalkLive.stationUrl = "http://streams.freetalklive.com:8000/";
				freeTalkLive.uniqueName = "FreeTalkLive";
				stationList.add(freeTalkLive);

				
			}else if (BrandUtils.isNewsbeatIndia()) {
		
				// Feed-based news entries for this brand. Their stationUrl holds a feed query, and
				// each one is marked current when the stored text equals its display name.
				Station topstories = new Station();
				topstories.imageResource = R.drawable.logo_setting;
				topstories.stationName = "Top Stories";
				topstories.stationUrl = "http://www.feeds.example/rss/rss?textOnly=true&affiliate=TRP_R&limit=200";
				topstories.uniqueName =  "Top Stories";
				// Top Stories is this brand's default entry, so the value "brand" also selects it.
				if(mPlayingFm.equals("brand") || mPlayingFm.equals("Top Stories")){
					 topstories.isCurrentStation = true;
				}
				topstories.selectableState =  Station.NEWS_SELECTABLE;
				stationList.add(topstories); 
				
				Station newsminute = new Station();
				newsminute.imageResource = R.drawable.logo_setting;
				newsminute.stationName = "The News Minute";
				newsminute.stationUrl = "http://www.feeds.example/rss/rss?textOnly=true&affiliate=GO_R&limit=200";
				newsminute.uniqueName =  "Newsminute";
				// setCurrentStation saves "The News Minute" for uniqueName "Newsminute", which is
				// why the display name is compared here rather than the uniqueName.
				if(mPlayingFm.equals("The News Minute"))
					newsminute.isCurrentStation = true;
				newsminute.selectableState =  Station.NEWS_SELECTABLE;
				
				stationList.add(newsminute);
				
				Station indianExpress = new Station();
				indianExpress.imageResource = R.drawable.logo_setting;
				indianExpress.stationName = "Indian Express";
				indianExpress.stationUrl = "http://www.feeds.example/rss/rss?textOnly=true&affiliate=IE_R&limit=200";
				indianExpress.uniqueName =  "Indian Express";
				if(mPlayingFm.equals("Indian Express"))
					indianExpress.isCurrentStation = true;
				indianExpress.selectableState =  Station.NEWS_SELECTABLE;
				
				stationList.add(indianExpress);
				
				
				Station indianExpressHL = new Station();
				indianExpressHL.imageResource = R.drawable.logo_setting;
				indianExpressHL.stationName = "IndianExpress Health & Lifestyle";
				indianExpressHL.stationUrl = "http://www.feeds.example/rss/rss?textOnly=true&affiliate=1PL&limit=200";
				indianExpressHL.uniqueName =  "IndianExpressHL";
				if(mPlayingFm.equals("IndianExpress Health & Lifestyle"))
					indianExpressHL.isCurrentStation = true;
				indianExpressHL.selectableState =  Station.NEWS_SELECTABLE;
				
				stationList.add(indianExpressHL);
				
				Station indianExpressES = new Station();
				indianExpressES.imageResource = R.drawable.logo_setting;
				indianExpressES.stationName = "IndianExpress Entertainment & Sports";
				indianExpressES.stationUrl = "http://www.feeds.example/rss/rss?textOnly=true&affiliate=EMS_R&limit=200";
				indianExpressES.uniqueName =  "IndianExpressES";
				if(mPlayingFm.equals("IndianExpress Entertainment & Sports"))
					indianExpressES.isCurrentStation = true;
				indianExpressES.selectableState =  Station.NEWS_SELECTABLE;
				
				stationList.add(indianExpressES);

				Station midDay = new Station();
				midDay.imageResource = R.drawable.logo_setting;
				midDay.stationName = "Mid-Day";
				midDay.stationUrl = "http://www.feeds.example/rss/rss?textOnly=true&affiliate=MD_R&limit=200";
				midDay.uniqueName =  "MidDay";
				if(mPlayingFm.equals("Mid-Day"))
					midDay.isCurrentStation = true;
				midDay.selectableState =  Station.NEWS_SELECTABLE;
				
				stationList.add(midDay);

				Station financialExpress = new Station();
				financialExpress.imageResource = R.drawable.logo_setting;
				financialExpress.stationName = "The Financial Express";
				financialExpress.stationUrl = "http://www.feeds.example/rss/rss?textOnly=true&affiliate=ADG&limit=200";
				financialExpress.uniqueName =  "FinancialExpress";
				if(mPlayingFm.equals("The Financial Express"))
					financialExpress.isCurrentStation = true;
				financialExpress.selectableState =  Station.NEWS_SELECTABLE;
				
				stationList.add(financialExpress);
				
				Station huffingtonPostIndia = new Station();
				huffingtonPostIndia.imageResource = R.drawable.logo_setting;
				huffingtonPostIndia.stationName = "Huffington Post India";
				huffingtonPostIndia.stationUrl = "http://www.feeds.example/rss/rss?textOnly=true&affiliate=UZ&limit=200";
				huffingtonPostIndia.uniqueName =  "Huffington Post India";
				if(mPlayingFm.equals("Huffington Post India"))
					huffingtonPostIndia.isCurrentStation = true;
				huffingtonPostIndia.selectableState =  Station.NEWS_SELECTABLE;
				
				stationList.add(huffingtonPostIndia);
				
				Station newsLaundry = new Station();
				newsLaundry.imageResource = R.drawable.logo_setting;
				newsLaundry.stationName = "News Laundry";
				newsLaundry.stationUrl = "http://www.feeds.example/rss/rss?textOnly=true&affiliate=ZH&limit=200";
				newsLaundry.uniqueName =  "News Laundry";
				if(mPlayingFm.equals("News Laundry"))
					newsLaundry.isCurrentStation = true;
				newsLaundry.selectableState =  Station.NEWS_SELECTABLE;
				
				stationList.add(newsLaundry);
				
				// Live stream entries follow, with no selectableState and no current-station
				// check.
				Station vividhBharti = new Station();
				vividhBharti.imageResource = R.drawable.logo_setting;
				vividhBharti.stationName = "Vividh Bharti";
				vividhBharti.stationUrl = "http://airlive.nic.in/hls-live/livepkgr/_definst_/vividhbharti.m3u8";
				vividhBharti.uniqueName = "VividhBharathi";
				stationList.add(vividhBharti);
				
				Station radioCity = new Station();
				radioCity.imageResource = R.drawable.logo_setting;
				radioCity.stationName = "Radio City";
				radioCity.stationUrl = "http://prclive1.listenon.in:9998";
				radioCity.uniqueName = "RadioCity";
				stationList.add(radioCity);
				
				Station radioMirchiTelugu = new Station();
				radioMirchiTelugu.imageResource = R.drawable.logo_setting;
				radioMirchiTelugu.stationName = "Radio Mirchi Telugu";
				radioMirchiTelugu.stationUrl = "http://123.176.41.8:8356/;listen.mp3";
				radioMirchiTelugu.uniqueName = "Radio Mirchi Telugu";
				stationList.add(radioMirchiTelugu);
				
				Station radioMirchiHindi = new Station();
				radioMirchiHindi.imageResource = R.drawable.logo_setting;
				radioMirchiHindi.stationName = "Radio Mirchi Hindi Classics";
				radioMirchiHindi.stationUrl = "http://50.7.77.114:8296/;listen.mp3";
				radioMirchiHindi.uniqueName = "Radio Mirchi Hindi";
				stationList.add(radioMirchiHindi);
				
				
				
				// The display name differs from the checked text: setCurrentStation saves
				// "Newsbeat Now" for uniqueName "newsbeatNow", so that text is the one compared
				// below.
				Station newsbeatNow = new Station();
				newsbeatNow.imageResource = R.drawable.icon_playlist;
				newsbeatNow.stationName = "Newsbeat USA";
				newsbeatNow.stationUrl = "newsbeatNow";
				newsbeatNow.uniqueName = newsbeatNow.stationUrl;
				if(mPlayingFm.equals("Newsbeat Now"))
					newsbeatNow.isCurrentStation = true;
				newsbeatNow.selectableState =  Station.NEWS_SELECTABLE;
				stationList.add(newsbeatNow);
				
				
				
				Station myListenList = new Station();
				myListenList.imageResource = R.drawable.icon_playlist;
				myListenList.stationName = "My Listen List";
				myListenList.stationUrl = "myListenList";
				myListenList.uniqueName = myListenList.stationUrl;
				// "My Bookmarks" is the text setCurrentStation stores for uniqueName
				// "myListenList".
				if(mPlayingFm.equals("My Bookmarks"))
					myListenList.isCurrentStation = true;
				myListenList.selectableState =  Station.NEWS_SELECTABLE;
				stationList.add(myListenList);

			} else if (BrandUtils.isNewsbeat() || BrandUtils.isNewsp()) {

				// In this branch Newsbeat Now is the default entry, selected by "brand" or by its
				// own saved text.
				Station newsbeatNow = new Station();
				newsbeatNow.imageResource = R.drawable.icon_playlist;
				newsbeatNow.stationName = "Newsbeat Now";
				newsbeatNow.stationUrl = "newsbeatNow";
				newsbeatNow.uniqueName = newsbeatNow.stationUrl;
				if(mPlayingFm.equals("brand") || mPlayingFm.equals("Newsbeat Now"))
					newsbeatNow.isCurrentStation = true;
				newsbeatNow.selectableState =  Station.NEWS_SELECTABLE;
				stationList.add(newsbeatNow);

				
				Station myListenList = new Station();
				myListenList.imageResource = R.drawable.icon_playlist;
				myListenList.stationName = "My Listen List";
				myListenList.stationUrl = "myListenList";
				myListenList.uniqueName = myListenList.stationUrl;
				if(mPlayingFm.equals("My Bookmarks"))
					myListenList.isCurrentStation = true;
				myListenList.selectableState =  Station.NEWS_SELECTABLE;
				stationList.add(myListenList);
				
				

				Station cpNews = new Station();
				cpNews.imageResource = R.drawable.icon_playlist;
				cpNews.stationName = "Conservative Politics News";
				cpNews.stationUrl = "cpNews";
				cpNews.uniqueName = cpNews.stationUrl;
				if(mPlayingFm.equals("Conservative Politics News"))
					cpNews.isCurrentStation = true;
				cpNews.selectableState =  Station.NEWS_SELECTABLE;
				stationList.add(cpNews);
				
				
				Station takePart = new Station();
				takePart.imageResource = R.drawable.icon_playlist;
				takePart.stationName = "Takepart - Social Impact";
				takePart.stationUrl = "takepart";
				takePart.uniqueName = takePart.stationUrl;
				// The compared text "Takepart - Social Action" differs from the display name
				// because it is what setCurrentStation stores for uniqueName "takepart".
				if(mPlayingFm.equals("Takepart - Social Action"))
					takePart.isCurrentStation = true;
				takePart.selectableState =  Station.NEWS_SELECTABLE;
				stationList.add(takePart);
				
				Station apNews = new Station();
				apNews.imageResource = R.drawable.icon_playlist;
				apNews.stationName = "Associated Press Updates";
				apNews.stationUrl = "apUpdates";
				apNews.uniqueName = apNews.stationUrl;
				if(mPlayingFm.equals("Associated Press Updates"))
					apNews.isCurrentStation = true;
				apNews.selectableState =  Station.NEWS_SELECTABLE;
				stationList.add(apNews);
				
				// Reads only the publications whose IS_SELECT column is 1. The source station is
				// added only when at least one such row exists.
				List<MyPublication> publicationsList = MyPublicationHelper
						.getMyPublications(
								context, NewsPlayDBStore.MyPublicationTable.IS_SELECT+ " = 1");
				 // Five news entries are in the list here: newsbeatNow, myListenList, cpNews,
				 // takepart and apUpdates. addSourceStation sees size 5 with "apUpdates" at index
				 // 4, so "mySources" is inserted at index 4, ahead of apUpdates.
				 int cnt= publicationsList.size();
				 if(cnt!= 0)
				addSourceStation(mPlayingFm);
				 
				// Live stream entries follow the news entries.
				Station mynewsbeat = new Station();
				mynewsbeat.imageResource = R.drawable.logo_setting;
				mynewsbeat.stationName = "Popular on Newsbeat";
				mynewsbeat.stationUrl = "http://streaming.radio.co/s970a9b9fa/listen";
				mynewsbeat.uniqueName = "MyNewsbeat";
				stationList.add(mynewsbeat);
				
				
				Station laurainGraham = new Station();
				laurainGraham.imageResource = R.drawable.logo_setting;
				laurainGraham.stationName = "Laura Ingraham";
				laurainGraham.stationUrl = "http://us1.internet-radio.com:8193";
				laurainGraham.uniqueName = "IngrahamAngle";
				stationList.add(laurainGraham);
				
				
				Station danaLoesch = new Station();
				danaLoesch.imageResource = R.drawable.logo_setting;
				danaLoesch.stationName = "Dana Loesch";
				danaLoesch.stationUrl = "http://us1.internet-radio.com:8176";
				danaLoesch.uniqueName = "DLoesch";
				stationList.add(danaLoesch);
				
				Station daveRamsey = new Station();
				daveRamsey.imageResource = R.drawable.logo_setting;
				daveRamsey.stationName = "Dave Ramsey";
				daveRamsey.stationUrl = "http://us1.internet-radio.com:8206";
				daveRamsey.uniqueName = "DaveRamsey";
				stationList.add(daveRamsey);
				
				Station seanhannity = new Station();
				seanhannity.imageResource = R.drawable.logo_setting;
				seanhannity.stationName = "Sean Hannity";
				seanhannity.stationUrl = "http://us1.internet-radio.com:8195";
				seanhannity.uniqueName = "SeanHannity";
				stationList.add(seanhannity);
			}
		
	}
	/**
	 * The first entry becomes current before any removal, during the first pass of the loop. Every
	 * entry whose uniqueName equals "mySources" (ignoring case) is then removed through the
	 * iterator, which avoids a ConcurrentModificationException. An empty list does nothing, and a
	 * null list throws.
	 */
	public void removeSourceStation(){
		
		// Counts positions so that only the first iteration calls setCurrentStation.
		int i=0;
		for (Iterator<Station> iterator = stationList.iterator(); iterator.hasNext();) {
			Station s = iterator.next();
			if (i == 0) {
				// When the first entry already equals currentStation this returns early. Otherwise
				// it writes the preference and sends broadcasts and analytics for that entry.
				setCurrentStation(s);
			}
			if (s.uniqueName.equalsIgnoreCase("mySources")) {
				iterator.remove();
			}
			i++;
		}
		
	}
	/**
	 * This applies only to the Newsbeat and Newsp brands. With 1 to 4 entries the station is
	 * appended; with 5 or more it is inserted at index 4, unless index 4 already holds an
	 * "mySources" entry. With an empty list nothing is added.
	 */
	public void addSourceStation(String mPlayingFm) {
		
		
		// The size is read before the brand check and decides between appending and inserting
		// below.
		int size = stationList.size();
		if (BrandUtils.isNewsbeat() || BrandUtils.isNewsp()) {
			// Worked cases: with size 3 the entry is appended at index 3. With size 7 and
			// "apUpdates" at index 4 it is inserted at index 4. With size 7 and "mySources"
			// already at index 4 nothing is added, so a repeat call does not insert a second copy
			// there.
			if(stationList != null && size != 0 &&  (size <= 4 || !stationList.get(4).uniqueName.equalsIgnoreCase("mySources"))){
	
				Station mnNews = new Station();
				mnNews.imageResource = R.drawable.icon_playlist;
				mnNews.stationName = "My News Sources";
				mnNews.stationUrl = "mySources";
				mnNews.uniqueName = mnNews.stationUrl;
				// The entry is marked current only when the saved display text matches, mirroring
				// how initStation treats other news entries.
				if(mPlayingFm.equals("My News Sources"))
					mnNews.isCurrentStation = true;
				mnNews.selectableState = Station.NEWS_SELECTABLE;
				// Index 4 keeps the entry right after the first four news entries built in
				// initStation.
				if(size<=4)
				stationList.add(mnNews);
				else
					stationList.add(4, mnNews);
				
	   }
	}
}

	/**
	 * Returns the manager's own list, not a copy, so changes made by callers show up here. A null
	 * or empty list is rebuilt first.
	 */
	public List<Station> getStationsList() {
		// make sure station list is loaded
		if (stationList == null || stationList.isEmpty()) {
			initStation();
		}
		return stationList;
	}

	/**
	 * With no current station yet, this sets up from scratch. Otherwise it switches stations,
	 * saves the now-playing text, sends a broadcast and reports analytics. An input equal to
	 * currentStation is ignored.
	 */
	public void setCurrentStation(Station input) {
		Log.d(TAG, "setCurrentStation()...");

		// Set to false for news-selectable input and to true for live radio. sendChangeBroadcast
		// copies it onto NewsPlayManager.
		boolean isLiveRadioMode;

		// A null input or a missing context stops the call before any state changes.
		if (input == null) {
			Log.e(TAG, "setCurrentStation failed, station is null");
			return;
		}

		if (context == null) {
			Log.e(TAG, "setCurrentStation failed, context is null");
			return;
		}

		Log.d(TAG, "station: " + input.toString());

		//═══════════════════════════════════════════════════════════════════════
		// Case 1: no current station yet
		if (currentStation == null) {
			
			//update stationList
			if (stationList != null) {
				for (Station s : stationList) {
					// Flags are recomputed with Station.equals, so exactly the matching entries
					// become current. An input that is not in the list leaves every flag false.
					s.isCurrentStation = s.equals(input);
				}
			}
			
			//change currentStation
			currentStation = input;
			
			String uniqueName = null;
			
			if (currentStation == null) {
				Log.e(TAG, input.stationName + " is not in the station list. Please check");
			}
			else if (currentStation.selectableState == Station.NEWS_SELECTABLE) {
				// Maps uniqueName to the display text that initStation compares. For example,
				// "newsbeatNow" is saved as "Newsbeat Now" and "myListenList" as "My Bookmarks".
				uniqueName = currentStation.uniqueName;
				//save uniqueName to SharedPreference
				if (uniqueName.equals("Top Stories")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Top Stories");
				} 	
				else if (uniqueName.equals("newsbeatNow")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Newsbeat Now");
				} 	
				else if (uniqueName.equals("myListenList")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "My Bookmarks");
				} 

				else if (uniqueName.equals("cpNews")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Conservative Politics News");
				} 
				
				else if (uniqueName.equals("takepart")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Takepart - Social Action");
				} 
				
				else if (uniqueName.equals("apUpdates")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Associated Press Updates");
				} 
				
				else if (uniqueName.equals("mySources")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "My News Sources");
				} 
				
				else if (uniqueName.equals("IndianExpressHL")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "IndianExpress Health & Lifestyle");
				}
				else if (uniqueName.equals("IndianExpressES")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "IndianExpress Entertainment & Sports");
				}
				else if (uniqueName.equals("MidDay")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Mid-Day");
				}
				else if (uniqueName.equals("FinancialExpress")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "The Financial Express");
				}
				else if (uniqueName.equals("Newsminute")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "The News Minute");
				}
				
				else if (uniqueName.equals("Huffington Post India")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Huffington Post India");
				}
				
				else if (uniqueName.equals("News Laundry")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "News Laundry");
				}
				
				else {
					// Any uniqueName not listed is stored unchanged. For example, "Indian Express"
					// is saved as "Indian Express", which matches what initStation compares for
					// that entry.
					SharedPreferenceHelper.setNowPlayingPreference(context, currentStation.uniqueName);
				}
				
				// News mode: a manual service update is scheduled and a CHANGE broadcast carries
				// live mode false.
				isLiveRadioMode = false;
				//schedule a manual service update
				TDVService.scheduleUpdateManual(context, TDVService.class);
				//send BroadcastReceiver update
				sendChangeBroadcast(isLiveRadioMode);
				//send Analytics
				sendGoogleAnalyticsAboutStartListening();

			}
			else {
				// Live radio on first selection sends START_TO_PLAY instead of CHANGE. It writes
				// no preference and schedules no service update.
				isLiveRadioMode = true;
				// send "Start to play" message
				sendStartToPlayBroadcast();
				// send Analytics
				sendGoogleAnalyticsAboutStartListening();
			}
		}
		//═══════════════════════════════════════════════════════════════════════
		// Case 2: Need to switch station
		else {
		
			// ignore if input is the same with currentStation
			if (currentStation.equals(input)) {
				// this is ok, so use Log.i() level
				Log.i(TAG, "the station is the current station.");
				// An unchanged station sends no broadcast and no analytics.
				return;
			}

			// update currentStation

			if (input.selectableState == Station.NEWS_SELECTABLE) {
				
				// Unlike the first-time branch, this chain has no fallback, so a news uniqueName
				// that is not listed leaves the saved preference as it was.
				if (input.uniqueName.equals("Top Stories")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Top Stories");
					
				} 	
				else if (input.uniqueName.equals("newsbeatNow")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Newsbeat Now");
				} 	
				else if (input.uniqueName.equals("myListenList")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "My Bookmarks");
				} 
				else if (input.uniqueName.equals("cpNews")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Conservative Politics News");
				} 
				
				else if (input.uniqueName.equals("takepart")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Takepart - Social Action");
				} 
				else if (input.uniqueName.equals("apUpdates")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Associated Press Updates");
				} 
				else if (input.uniqueName.equals("Indian Express")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Indian Express");
				}
				else if (input.uniqueName.equals("IndianExpressHL")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "IndianExpress Health & Lifestyle");
				}
				else if (input.uniqueName.equals("IndianExpressES")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "IndianExpress Entertainment & Sports");
				}
				else if (input.uniqueName.equals("MidDay")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Mid-Day");
				}
				else if (input.uniqueName.equals("FinancialExpress")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "The Financial Express");
				}
				else if (input.uniqueName.equals("Newsminute")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "The News Minute");
				}
				else if (input.uniqueName.equals("mySources")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "My News Sources");
				}
				
				else if (input.uniqueName.equals("Huffington Post India")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "Huffington Post India");
				}
				else if (input.uniqueName.equals("News Laundry")) {
					SharedPreferenceHelper.setNowPlayingPreference(context, "News Laundry");
				}
				
		        // currentStation still holds the station being left, so custom dimension 12
		        // carries the previous station's name.
		        Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();
				HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
				screenViewBuilder.setCustomDimension(8, BrandPermission.partnerId);
				screenViewBuilder.setCustomDimension(11, BrandUtils.getBrandName());
				screenViewBuilder.setCustomDimension(12,currentStation.stationName);
				String userId =UserHelper.getCurrentUserID(context);
				  // The same hit is sent either way. Custom dimension 13 is attached only when a
				  // user id is present.
				  if(!TextUtils.isEmpty(userId)){
					  screenViewBuilder.setCustomDimension(13, userId);
					  mTracker.send(screenViewBuilder.build());
				  }else{
					  mTracker.send(screenViewBuilder.build());
				  }
					mTracker.enableAdvertisingIdCollection(true);
				isLiveRadioMode = false;
				String categoryName = "Station";
				String actionName = "Change";
				String label = currentStation.stationName;
				// The "Station"/"Change" event is labelled with the previous station's name,
				// because currentStation is reassigned only after it.
				TrackerUtil.onEvent(context, categoryName, actionName, label, null);
				// The reassignment comes after the change analytics and before
				// sendGoogleAnalyticsAboutStartListening, so the "Listen" event reports the new
				// station.
				currentStation = input;
				if(stationList != null){
					// The flags are recomputed the same way as in the first-time branch.
					for (Station s : stationList)
						s.isCurrentStation = s.equals(input);
				}
				
				//send Analytics
				sendGoogleAnalyticsAboutStartListening();
				//schedule a manual service update
				TDVService.scheduleUpdateManual(context,TDVService.class);
				//send BroadcastReceiver update 
				sendChangeBroadcast(isLiveRadioMode);
			} else {
				
				// analytics	
				Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();
				// The live-radio switch sends the same analytics as the news switch, again naming
				// the previous station.
				HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
				screenViewBuilder.setCustomDimension(8, BrandPermission.partnerId);
				screenViewBuilder.setCustomDimension(11, BrandUtils.getBrandName());
				screenViewBuilder.setCustomDimension(12,currentStation.stationName);
				String userId =UserHelper.getCurrentUserID(context);
				  if(!TextUtils.isEmpty(userId))
				   {
				    screenViewBuilder.setCustomDimension(13, userId);
				    mTracker.send(screenViewBuilder.build());
				   }
				   else{
				    mTracker.send(screenViewBuilder.build());
				   }
				mTracker.enableAdvertisingIdCollection(true);

				// No preference write and no service update happen for live radio, only the mode
				// flag carried by the broadcast.
				isLiveRadioMode = true;
				String categoryName = "Station";
				String actionName = "Change";
				String label = currentStation.stationName;
				TrackerUtil.onEvent(context, categoryName, actionName, label, null);
				// Reassigned after analytics, for the same reason as in the news branch.
				currentStation = input;
				if(stationList != null){
					for (Station s : stationList)
						s.isCurrentStation = s.equals(input);
				}

				if (currentStation == null) {
					Log.e(TAG, input.stationName + " is not in the station list. Please check");
					return;
				}
				//send BroadcastReceiver update 
				sendChangeBroadcast(isLiveRadioMode);
				//send Analytics
				sendGoogleAnalyticsAboutStartListening();
			}
		}
	}
	
	/**
	 * For a news station the list is rebuilt on the application-wide StationManager while
	 * currentStation stays set. For any other case currentStation becomes null, so the next
	 * setCurrentStation takes the first-time branch, and the player's live mode is cleared.
	 */
	public void releaseCurrentStation() {
		if (currentStation != null && currentStation.isNewsSelectable()) {
			NewsPlayApplication application = NewsPlayApplication.getInstance();
			final StationManager stationManager = application.getStationManager();
			stationManager.initStation();
			
		}else {
			if (currentStation != null) {
				// Clears the flag on the released entry so the list no longer shows it as current.
				currentStation.isCurrentStation = false;
			}
			currentStation = null;
			NewsPlayApplication application = NewsPlayApplication.getInstance();
			NewsPlayManager newsPlayerManager = application.getNewsPlayManager();
			if (newsPlayerManager != null) 
				newsPlayerManager.isLiveRadioMode = false;
		}
	}
	
	/**
	 * Any exception is caught and logged, so a failed broadcast never reaches the caller. The
	 * player's live-mode flag is set only after sendBroadcast returns.
	 */
	private void sendStartToPlayBroadcast() {
		Log.e(TAG, "sendStartToPlayBroadcast ...!");
		try {
			Intent intent = new Intent(TDVConstants.BROADCAST_NEWS_STATION);
			intent.putExtra(TDVConstants.BROADCAST_NEWS_STATION_ACTION_TYPE,
							TDVConstants.BROADCAST_NEWS_STATION_ACTION_START_TO_PLAY);
			context.sendBroadcast(intent);
			NewsPlayApplication application = NewsPlayApplication.getInstance();
			NewsPlayManager newsPlayerManager = application.getNewsPlayManager();
			if (newsPlayerManager != null) newsPlayerManager.isLiveRadioMode = true;
						
		} catch (Exception e) {
			Log.e(TAG, "sendStartToPlayBroadcast error!");
		}
		
	}

	/**
	 * Sends the CHANGE action, then copies the given mode onto NewsPlayManager when one exists.
	 * Exceptions are caught and logged.
	 */
	public void sendChangeBroadcast(boolean isLiveRadioMode) {
		Log.e(TAG, "sendChangeBroadcast ...");
		try {
			Intent intent = new Intent(TDVConstants.BROADCAST_NEWS_STATION);
			intent.putExtra(TDVConstants.BROADCAST_NEWS_STATION_ACTION_TYPE,
							TDVConstants.BROADCAST_NEWS_STATION_ACTION_CHANGE);
			context.sendBroadcast(intent);
			NewsPlayApplication application = NewsPlayApplication.getInstance();
			NewsPlayManager newsPlayerManager = application.getNewsPlayManager();
			if (newsPlayerManager != null) newsPlayerManager.isLiveRadioMode = isLiveRadioMode;
			
		} catch (Exception e) {
			Log.e(TAG, "sendChangeBroadcast error!");
		}
		
	}
	
	/**
	 * Reads currentStation.stationName, so it needs a non-null currentStation and must run after
	 * the new station is assigned. Unlike the switch hits, it never adds the user-id dimension 13.
	 */
	public void sendGoogleAnalyticsAboutStartListening() {
		
        Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();
		HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
		screenViewBuilder.setCustomDimension(8, BrandPermission.partnerId);
		screenViewBuilder.setCustomDimension(11, BrandUtils.getBrandName());
		screenViewBuilder.setCustomDimension(12,currentStation.stationName);
		mTracker.send(screenViewBuilder.build());
		// After the screen view it records a "Station"/"Listen" event labelled with the current
		// station name.
		mTracker.enableAdvertisingIdCollection(true);
		String categoryName = "Station";
		String actionName = "Listen";
		String label = currentStation.stationName;
		TrackerUtil.onEvent(context, categoryName, actionName, label, null);

	}
}
