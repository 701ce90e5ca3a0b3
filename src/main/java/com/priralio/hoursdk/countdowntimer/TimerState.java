package com.priralio.hoursdk.countdowntimer;

public enum TimerState {
    //开始播放
    START,
    //暂停播放
    PAUSE,
    //完成
    FINISH
}
