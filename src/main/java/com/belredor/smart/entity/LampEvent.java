/*
 * Carries one lamp command or reply as plain fields, with cmd deciding which of the others are
 * meaningful. Every field keeps its Java default until set, so an unset int reads 0 and an unset
 * message reads null. A reader therefore can't tell an unset field from one set to 0.
 */
package com.belredor.smart.entity;

/**
 * 灯具指令 / 回复. cmd: 0 查询, 1 开关与亮度, 2 定时, 3 闪烁, 4 传感器, 110 安防报警, 404 离开.
 * Times: correctTime, openTime, closeTime in s; brightTime, intervalTime in ms.
 */
public class LampEvent {
    private int cmd;
    private String message;
    private int power;
    private int brightness;
    private int repeat;
    private long correctTime;
    /**
     * These times are in seconds here, but LampTimingEvent keeps its open and close times in ms.
     * Moving between the two needs a factor of 1000: 3600 here is 3600000 there.
     */
    private long openTime;
    private long closeTime;
    /**
     * These two are ints of ms. An int holds up to 2147483647 ms, about 24.8 days.
     */
    private int brightTime;
    private int intervalTime;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public long getCorrectTime() {
        return correctTime;
    }

    public void setCorrectTime(long correctTime) {
        this.correctTime = correctTime;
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

    public int getBrightTime() {
        return brightTime;
    }

    public void setBrightTime(int brightTime) {
        this.brightTime = brightTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }
}
