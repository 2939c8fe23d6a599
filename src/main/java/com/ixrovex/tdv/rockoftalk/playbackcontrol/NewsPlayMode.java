/*
 * Lists the playback modes a news player can run in.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

/**
 * 播放的模式
 */
public enum NewsPlayMode {
    SEQUENCE,               // 顺序
    RANDOM_ALL_CATEGORY,    // 随机播放全部分类
    RANDOM_ONE_CATEGORY,    // 随机播放一个分类
    CIRCULATION_SINGLE,     // 单个循环
    CIRCULATION_LIST,
    SINGLE_ONE,
}
