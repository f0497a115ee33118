/*
 * A camera channel passed to the player as an Intent extra, hence Serializable; its fields are
 * fixed at construction, and the nested enum names the moves operatePTZ accepts.
 */
package com.android.business.entity;

import java.io.Serializable;

/**
 * A camera channel: its id ("equipment$1$0$network"), name and stream url.
 */
public class ChannelInfo implements Serializable {

    public enum PtzOperation {
        up, down, left, right, leftUp, leftDown, rightUp, rightDown, Cruise,
        zoomAdd, zoomReduce, focusAdd, focusReduce, apertureAdd, apertureReduce
    }

    public final String id;
    public final String name;
    public final String url;

    public ChannelInfo(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }
}
