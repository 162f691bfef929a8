package com.hc.ultils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Var {

    /** The day that lies days after today (before it when negative), as dd/MM/yyyy. */
    public static String getFormattedDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.getTime());
    }
}
