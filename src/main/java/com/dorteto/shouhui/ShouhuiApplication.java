/*
 * Application entry point: passes itself to DalmerenUI.init before any activity is created.
 */
package com.dorteto.shouhui;

import android.app.Application;

import com.dalmeren.ui.DalmerenUI;

/**
 * 应用入口：启动时初始化组件（DalmerenUI.init会建立AppInitializer，初始化全部SDK）
 */
public class ShouhuiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DalmerenUI.init(this);
    }
}
