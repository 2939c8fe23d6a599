package com.ixrovex.tdv.rockoftalk.model;

/**
 * The values of the SETTING_ALARM row: wake-up alarm on (1) or off (0), its time, the days it
 * repeats on (seven '0'/'1' characters), snooze, and the sleep timer.
 */
public class SettingsAlarmPO {
    public int alarmEnable;
    public int hourOfDay;
    public int minute;
    public String repeatType;
    public int snoozeType;
    public int sleepType;
    public int sleepRemainingTime;
}
