/*
 * Shows a plain list of app names taken from one string array. A tap opens the store page for the
 * package at the same index of a second array, so both arrays must stay in the same order and have
 * the same length. The list is built in code and set as the whole content view.
 */
package com.hc.batterycells;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** More apps: the maker's other apps; a tap opens the app's store page. */
public class OutrasAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final so the click listener below can read it; the tapped position indexes it
        // directly.
        final String[] packages = getResources().getStringArray(R.array.more_apps_packages);
        ListView lvApps = new ListView(this);
        lvApps.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.more_apps_names)));
        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The market: scheme is tried first; if no installed app handles it, the same
                // package is opened through the web store link instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packages[position])));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packages[position])));
                }
            }
        });
        setContentView(lvApps);
    }
}
