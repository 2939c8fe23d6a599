/*
 * Shared single holder for two public ints, width and height, read and written directly.
 */
package com.ixrovex.tdv.rockoftalk.utils;

public class Metrisc {
    private static Metrisc ourInstance = new Metrisc();

    public static Metrisc getInstance() {
        return ourInstance;
    }

    private Metrisc() {
    }


    public int width;
    public int height;

}
