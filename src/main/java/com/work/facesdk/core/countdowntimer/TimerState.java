/*
 * Names three timer states: started, paused and finished. Nothing here moves between them.
 */
package com.work.facesdk.core.countdowntimer;

// 枚举计时器状态——START,PAUSE,FINISH,
public enum TimerState {
    START,
    PAUSE,
    FINISH
}
