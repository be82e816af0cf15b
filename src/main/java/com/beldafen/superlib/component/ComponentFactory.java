/*
 * Decides which channel implementation to use and builds it. init stores the activity and parses
 * the channel_info asset into a static ChannelInfo, initComponent creates the named class through
 * its no-argument constructor, and getChannelConfigData reads channel_config.properties into a
 * ChannelConfig. init must run first, because both later calls depend on the stored context or the
 * parsed class name.
 */
package com.beldafen.superlib.component;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.beldafen.superlib.common.ChannelConfig;
import com.beldafen.superlib.common.ChannelInfo;
import com.beldafen.superlib.utils.SuperLibTools;

import java.util.Map;

public class ComponentFactory {
    private static ComponentFactory componentFactory = new ComponentFactory();
    /**
     * Static and shared through the singleton; only loadComponentInfo sets it, and initComponent
     * reads it.
     */
    private static ChannelInfo channelInfo = null;
    private Activity context;

    public static ComponentFactory getInstance(){
        return componentFactory;
    }

    public void init(Activity actContext){
        this.context =actContext;
        this.loadComponentInfo();
    }

    /**
     * Returns null instead of throwing when the class is missing or cannot be constructed, for
     * example when it has no accessible no-argument constructor, so the caller must expect null.
     */
    public Object initComponent(){
        Class selectedImpClass = null;
        try {
            selectedImpClass = Class.forName(channelInfo.getChannelClass());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            Object instance = selectedImpClass.getDeclaredConstructor().newInstance();
            Log.i("ComponentFactory","instance:"+instance.toString());
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void loadComponentInfo(){
        try {
            String jsonConfig = SuperLibTools.getAssetsConfig(this.context, "channel_info");
            // A missing or empty asset is only logged, not returned on; execution goes on to the
            // parse and the fallback below.
            if (jsonConfig == null || "".equals(jsonConfig)) {
                Log.e("ComponentFactory", "channel_info json config not found.");
            }
            channelInfo = JSON.parseObject(jsonConfig, ChannelInfo.class);
            if (channelInfo == null || channelInfo.getChannelClass() == null || "".equals(channelInfo.getChannelClass().trim())) {
                // Fall back to the demo implementation when no channel class is configured
                channelInfo = new ChannelInfo();
                channelInfo.setChannelClass("com.beldafen.superlib.demo.DemoImpl");
            }
        } catch (Exception e) {
            // If parsing throws, channelInfo keeps its earlier value (null on the first load) and
            // the fallback is skipped.
            Log.e("ComponentFactory", e.getMessage());
            e.printStackTrace();
        }
    }

    public ChannelConfig getChannelConfigData(){
        // Reads the properties file again on each call; FunThPackSdk calls this once during init.
        Map<String, String> map = SuperLibTools.getAssetPropConfig(this.context,"channel_config.properties");
        return new ChannelConfig(map);
    }
}
