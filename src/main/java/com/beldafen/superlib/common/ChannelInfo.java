/*
 * A JSON-bound bean with an implicit no-argument constructor and one string property, filled
 * through setChannelClass.
 */
package com.beldafen.superlib.common;

/**
 * Parsed by fastjson from the asset channel_info: the channel implementation's class name.
 */
public class ChannelInfo {
    private String channelClass;

    public String getChannelClass() {
        return channelClass;
    }

    public void setChannelClass(String channelClass) {
        this.channelClass = channelClass;
    }
}
