package com.android.business.entity;

/**
 * A PTZ preset point of a channel.
 */
public class PtzPrePointInfo {

    public enum PtzPrePointOperation {add, delete, locate}

    public final String code;
    public final String name;

    public PtzPrePointInfo(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
