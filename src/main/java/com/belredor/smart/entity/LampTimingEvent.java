/*
 * Holds one lamp timer: a repeat value plus open and close times.
 */
package com.belredor.smart.entity;

/**
 * 定时开关灯 (times in ms)
 */
public class LampTimingEvent {
    private int repeat;
    /**
     * Same names as LampEvent's timer fields but in ms rather than seconds, so 60 there is 60000
     * here.
     */
    private long openTime;
    private long closeTime;

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }
}
