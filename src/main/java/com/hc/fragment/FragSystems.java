/*
 * Fills the same frag_info layout as the battery tab with the device's maker, model, Android
 * release and API level, its available and total memory, and its screen size and density. All
 * values are read once, when the view is created.
 */
package com.hc.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.batterycells.R;

/** The System tab: the device, its Android version, memory and screen. */
public class FragSystems extends Fragment {

    public static FragSystems newInstance() {
        return new FragSystems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_info, container, false);
        // getMemoryInfo fills this object in place; shifting the byte counts right by 20 divides
        // them by 1,048,576, so 3,221,225,472 bytes shows as 3072 (MiB).
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ((TextView) view.findViewById(R.id.tvInfo)).setText(getString(R.string.system_info,
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                memory.availMem >> 20, memory.totalMem >> 20,
                metrics.widthPixels, metrics.heightPixels, metrics.densityDpi));
        return view;
    }
}
