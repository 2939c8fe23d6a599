/*
 * Describes a market by id, city, country, name, status and timezone. Its toString prints the id
 * unquoted and every text field in single quotes.
 */
package com.ixrovex.tdv.rockoftalk.json;

public class GeoTrafficMarket {
    public int marketId;
    public String city;
    public String country;
    public String name;
    public String status;
    public String timezone;

    @Override
    public String toString() {
        return "GeoTrafficMarket{" +
                "marketId=" + marketId +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", timezone='" + timezone + '\'' +
                '}';
    }
}
