/*
 * Builds a forecast request URL for a location and fetches such a URL, reading the reply into a
 * WeatherologyJason. getWeatherURI joins API_URL, the location's lat and lon, brand client ids
 * from BrandUtils and a fixed set of flags into one query string. getWeatherObject takes a URL
 * like that, sends a GET over Apache HttpClient, and reads the top-level "status" and "forecast"
 * keys of the JSON body with a streaming reader. Every failure ends in a log line and a null
 * result rather than an exception.
 */
package com.ixrovex.tdv.rockoftalk.weatherology;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.json.LocationJsonObject;
import com.ixrovex.tdv.rockoftalk.utils.StringUtils;

import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WeatherologyUtil {
    private static final String TAG = WeatherologyUtil.class.getSimpleName();
    /**
     * Public and not final, so other code can point requests at another endpoint; getWeatherURI
     * reads it again on every call.
     */
    public static String API_URL = "http://weatherology.com/acs/api/1.1/json";

    public static String getWeatherURI(LocationJsonObject currLocation) {
        StringBuilder weatherURI = new StringBuilder();
        
        // A null location is swapped for a new LocationJsonObject with fixed coordinates, so a URL
        // is always produced and the caller's reference is left as it was.
        if(currLocation==null) {
            Log.e(TAG, "currLocation is null,no lat and lng");
            // fall back to a fixed default location
            currLocation = new LocationJsonObject();
            currLocation.lat = 37.354876;
            currLocation.lon = -120.410156;
        }
        
        StringBuilder weatherUrl = new StringBuilder();
        weatherUrl.append(API_URL)
                  .append("?user=api_user")
                  .append("&forecast_style=multi")
                  .append("&lat="+currLocation.lat).append("&lng="+currLocation.lon)
                  .append("&client="+BrandUtils.getWeatherologyClientID());
        // The subclient parameter is added only when BrandUtils gives a non-empty value, so the
        // request never carries an empty "subclient=".
        if(!StringUtils.isEmpty(BrandUtils.getWeatherologySubClient())) {
            weatherUrl.append("&subclient="+BrandUtils.getWeatherologySubClient());
        }  
        weatherUrl.append("&cur=false")
                  .append("&cur_time=true")
                  .append("&cur_only=false")
                  .append("&advisory_only=false")
                  .append("&incue=default")
                  .append("&outcue=none")
                  .append("&allow_ads=true");             
        
        Log.i(TAG, "weather url="+weatherUrl.toString());
        
        return weatherUrl.toString();      
    }
    
    /**
     * Returns null for an empty URI, a status other than 200, an empty body or any exception.
     * Otherwise it returns an object whose fields stay null for keys the reply lacks.
     */
    public static WeatherologyJason getWeatherObject(String weatheruri) {

        WeatherologyJason weatherologyJason = new WeatherologyJason();
      
        
      try {          
          if (!TextUtils.isEmpty(weatheruri)) {
              HttpGet httpRequest = new HttpGet(weatheruri);
              HttpClient httpclient = new DefaultHttpClient();
              // The finally block shuts the connection manager down on every way out of this
              // block, including the early null return and the normal return.
              try {
              HttpResponse httpResponse = httpclient.execute(httpRequest);
              // Any other status code skips parsing and falls through to the final return null.
              if (httpResponse.getStatusLine().getStatusCode() == 200) {
                  
                  String result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");                  
                  Log.i(TAG, "weatherology result="+result);
                  if(StringUtils.isEmpty(result)) {
                      Log.e(TAG, "weatherology result is empty!");
                      return null;
                  }                
                    
                  weatherologyJason = new WeatherologyJason();
                  JsonReader reader = new JsonReader(new StringReader(result));
                                    
                    // A body that is the JSON literal null still yields an object, with both
                    // fields null.
                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String tagName = reader.nextName();
                            // Key names match regardless of case, so "Status" also fills the
                            // field. A value that is an object or array makes nextString throw,
                            // which the outer catch turns into null.
                            if ("status".equalsIgnoreCase(tagName)) {
                                weatherologyJason.status = reader.nextString();
                            } else if ("forecast".equalsIgnoreCase(tagName)) {
                                weatherologyJason.forecast = reader.nextString();
                            } else {
                                // Unknown keys are skipped whole, nested objects and arrays
                                // included, so extra fields in the reply do no harm.
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    }
                    return weatherologyJason;                  
                  
              }
              } finally {
                  httpclient.getConnectionManager().shutdown();
              }
          } else {
              Log.e(TAG, "get weatherology error ,uri is null");
          }
      } catch (Exception e) {
          if(e != null) Log.e(TAG, e.getMessage());
      }

      return null;
    }

}
