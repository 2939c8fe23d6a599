package com.ixrovex.tdv.rockoftalk.stations;

/**
 * One entry of the StationManager list: a news feed of the brand (NEWS_SELECTABLE) or a live
 * radio stream (the default, STATION_SELECTABLE), or a row shown only as a label.
 */
public class Station {
    /** A live radio station: picking it plays stationUrl as a stream. */
    public static final int STATION_SELECTABLE = 0;
    /** A news feed: picking it reloads the stories of that feed. */
    public static final int NEWS_SELECTABLE = 1;
    /** A label row that can't be picked. */
    public static final int NOT_VISIBLE_NOT_SELECTABLE = 2;

    public int imageResource;
    public String stationName;
    public String stationUrl;
    public String uniqueName;
    public boolean isCurrentStation;
    public int selectableState = STATION_SELECTABLE;

    public boolean isNewsSelectable() {
        return selectableState == NEWS_SELECTABLE;
    }

    public boolean isStationSelectable() {
        return selectableState != NOT_VISIBLE_NOT_SELECTABLE;
    }
}
