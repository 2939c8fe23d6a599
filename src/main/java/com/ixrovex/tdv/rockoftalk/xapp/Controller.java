package com.ixrovex.tdv.rockoftalk.xapp;

/**
 * Controller defines the interface which must  be implemented by all  
 * controller classes used to support views.
 */
public interface Controller {
    /**
     * Receives the action for a button click from the view this controller supports.
     */
    void handleButtonClick(XappActivity.Action action );
}
