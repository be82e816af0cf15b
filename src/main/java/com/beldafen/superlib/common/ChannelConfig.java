/*
 * Wraps the map of channel settings given at construction and reads the channel name from its
 * "channel" key.
 */
package com.beldafen.superlib.common;

import java.util.Map;

/**
 * The channel's settings, read from the asset channel_config.properties.
 */
public class ChannelConfig {
    private final Map<String, String> configData;

    public ChannelConfig(Map<String, String> configData) {
        this.configData = configData;
    }

    public String getChannel() {
        return configData.get("channel");
    }
}
