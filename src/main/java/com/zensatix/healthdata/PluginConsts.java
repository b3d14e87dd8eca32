package com.zensatix.healthdata;

/** 插件功能用内定action */
public class PluginConsts {
    // action: 传递手环代理
    public final static String ACTION_BIND_HEALTH_BAND_SERVICE = "action.bind.health.band.service";
}
