package com.ixrovex.tdv.rockoftalk;

/**
 * The build this apk was made from. "e2053db" marks the standard build: the version label cuts it
 * from the version name and the feedback mail leaves it out.
 */
public class BuildVersion {

    public static String buildVersion = "e2053db";
}
