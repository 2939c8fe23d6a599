/*
 * Bean holding a list of user actions.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import java.util.ArrayList;

public class UserActionArrayBean {

    /**
     * Starts empty, so it is never null unless reassigned.
     */
    public ArrayList<UserActionBean> userActions = new ArrayList<UserActionBean>();
}
