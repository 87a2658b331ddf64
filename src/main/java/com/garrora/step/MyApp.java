/*
 * Starts the MapLibre map library once per process, before any activity builds a map.
 */
package com.garrora.step;

import android.app.Application;

import org.maplibre.android.MapLibre;

/**
 * 主应用类
 */
public class MyApp extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        /** 初始化地图 */
        MapLibre.getInstance(this);
    }
}
