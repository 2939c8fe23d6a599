/*
 * Builds the XML declaration and the opening lt-mobile root tag with its namespace attributes. The
 * root is left open, so callers append their content and a closing "</lt-mobile>", as
 * ListenerBurstRequest.buildPostBody does.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

public class ListenerRequestsHelper {
        /**
         * Builds a new string on each call, so callers can append it to their own builder.
         */
        public static String staticTagsBuilder() {
            StringBuilder staticTags = new StringBuilder();
            staticTags.append("<?xml version=");
            staticTags.append("\"1.0\"");
            staticTags.append(" encoding=");
            staticTags.append("\"UTF-8\"");
            staticTags.append("?>");
            staticTags.append("<lt-mobile xmlns=");
            staticTags
                    .append("\"http://schemas.tritondigital.com/lt-mobile-1.0\"");
            staticTags.append(" xmlns-xsi=");
            staticTags.append("\"http://www.w3.org/2001/XMLSchema-instance\"");
            staticTags.append(">");
            return staticTags.toString();
        }
}
