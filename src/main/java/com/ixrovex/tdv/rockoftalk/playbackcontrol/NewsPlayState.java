package com.ixrovex.tdv.rockoftalk.playbackcontrol;

/**
 * Playback state shared by the news controls.
 */
public enum NewsPlayState {
    PLAY,               //播放中
    STOP,               //停止
    NONE,
    PAUSE,          //暂停
    INIT   //初始化
}
