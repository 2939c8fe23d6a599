package com.ixrovex.tdv.rockoftalk.model;

/**
 * How the brand shows a story's body text: its size in dp.
 */
public class NewsStyle {
    public float fontSize;

    public NewsStyle(float fontSize) {
        this.fontSize = fontSize;
    }
}
