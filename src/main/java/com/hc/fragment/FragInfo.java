/*
 * Reads the latest battery broadcast without keeping a receiver. It formats the level, status,
 * health, temperature, voltage and technology into the one text view of the shared frag_info
 * layout. Nothing refreshes the text later, so it holds the values from the moment the view was
 * created.
 */
package com.hc.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.batterycells.R;

/** The Battery tab: the battery's state, from the sticky ACTION_BATTERY_CHANGED broadcast. */
public class FragInfo extends Fragment {

    public static FragInfo newInstance() {
        return new FragInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_info, container, false);
        // Registering a null receiver for this sticky action just returns the last broadcast
        // intent, or null when none has been sent; in that case the layout's own text is left
        // unchanged.
        Intent battery = getActivity().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            String[] status = getResources().getStringArray(R.array.battery_status);
            // The status and health codes index these arrays directly. The level becomes a
            // percentage: level 40 of scale 50 gives 40 * 100 / 50 = 80. Temperature arrives in
            // tenths of a degree, so 312 becomes 31.2, and voltage arrives in millivolts, so 4100
            // becomes 4.1.
            String[] health = getResources().getStringArray(R.array.battery_health);
            ((TextView) view.findViewById(R.id.tvInfo)).setText(getString(R.string.battery_info,
                    battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                            / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
                    status[battery.getIntExtra(BatteryManager.EXTRA_STATUS, 1)],
                    health[battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 1)],
                    battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f,
                    battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f,
                    battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)));
        }
        return view;
    }
}
