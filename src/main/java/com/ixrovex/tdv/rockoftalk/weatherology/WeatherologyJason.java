/*
 * Holds the status and forecast strings read from a weather reply.
 */
package com.ixrovex.tdv.rockoftalk.weatherology;

public class WeatherologyJason {
    
    public String status;
    public String forecast;
    
}
