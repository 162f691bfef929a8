package com.hc.batterycells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MaiActivityTest {

    private static void saveCells(int cells) {
        RuntimeEnvironment.getApplication().getSharedPreferences("celdas", Context.MODE_PRIVATE)
                .edit().putInt("celdas", cells).commit();
    }

    @Test
    public void startShowsFirstUseThenRebuildsTheSavedMap() throws Exception {
        MaiActivity first = Launch.start();
        assertEquals(View.VISIBLE, first.findViewById(R.id.llFirst).getVisibility());

        saveCells(22);
        MaiActivity later = Launch.start();
        assertEquals(View.GONE, later.findViewById(R.id.llFirst).getVisibility());
        assertEquals(22, ((ViewGroup) later.findViewById(R.id.flCellMap)).getChildCount());
    }
}
