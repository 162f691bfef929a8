package com.hc.batterycells;

import android.app.Application;
import android.graphics.Typeface;

public class SpotTheCatApp extends Application {

    /** The system's light sans-serif, for the legend of the cell map. */
    public static Typeface light;

    @Override
    public void onCreate() {
        super.onCreate();
        light = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
