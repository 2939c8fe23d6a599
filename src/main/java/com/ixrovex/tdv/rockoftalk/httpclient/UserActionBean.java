/*
 * One user action record whose public fields Gson writes, by name, into the request JSON.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

/**
 * user action bean class
 */

public class UserActionBean {
    public String userId;
    public String actionType;
    public String itemId;
    public String itemType;
    public String actionValue;
    public String timeStamp;
}
