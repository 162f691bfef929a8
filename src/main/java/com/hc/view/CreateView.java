package com.hc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/** Builds the cell map: one numbered square a battery cell. */
public class CreateView {

    private final Context mContext;

    public CreateView(Context context) {
        mContext = context;
    }

    /** Clears the map and adds cells numbered 1 to cells, all neutral grey; returns them in order. */
    public ArrayList<TextView> initCellMap(FlowLayout layout, int cells) {
        layout.removeAllViews();
        int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
        ArrayList<TextView> cellViews = new ArrayList<TextView>();
        for (int i = 0; i < cells; i++) {
            TextView tvCell = new TextView(mContext);
            tvCell.setText(String.valueOf(i + 1));
            tvCell.setGravity(Gravity.CENTER);
            tvCell.setTypeface(Typeface.DEFAULT_BOLD);
            // white with a dark shadow stays readable on every state's colour, yellow included
            tvCell.setTextColor(Color.WHITE);
            tvCell.setShadowLayer(3, 1, 1, Color.BLACK);
            tvCell.setBackgroundColor(Color.parseColor("#757575"));
            layout.addView(tvCell, new ViewGroup.LayoutParams(size, size));
            cellViews.add(tvCell);
        }
        return cellViews;
    }
}
