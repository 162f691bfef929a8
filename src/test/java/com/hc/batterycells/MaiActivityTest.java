package com.hc.batterycells;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.hc.ultils.SaveShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MaiActivityTest {

    private static void saveCells(int cells) {
        RuntimeEnvironment.getApplication().getSharedPreferences("celdas", Context.MODE_PRIVATE)
                .edit().putInt("celdas", cells).commit();
    }

    /** Starts the app with a map of cells whose low and inactive cells are the given ones. */
    private static MaiActivity startWithMap(int cells, Integer[] low, Integer[] inactive) throws Exception {
        saveCells(cells);
        MaiActivity activity = Launch.start();
        ReflectionHelpers.setField(activity, "mCellLow", new ArrayList<Integer>(Arrays.asList(low)));
        ReflectionHelpers.setField(activity, "mCellInactive", new ArrayList<Integer>(Arrays.asList(inactive)));
        return activity;
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static int colour(MaiActivity activity, int cell) {
        View view = ((ViewGroup) activity.findViewById(R.id.flCellMap)).getChildAt(cell);
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Lets every animation end: nineoldandroids keeps running animations in static lists that
     * outlive a test, and while they hold one it schedules no frames for the next test's.
     */
    @After
    public void endAnimations() {
        idle(3);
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

    @Test
    public void scanPaintsEachCellInItsOwnStateAndFlagsItOnce() throws Exception {
        MaiActivity activity = startWithMap(6, new Integer[]{0, 2}, new Integer[]{5});
        activity.findViewById(R.id.btnStart).performClick();
        idle(10);
        int[] expected = {0xffda6303, 0xff28d016, 0xffda6303, 0xff28d016, 0xff28d016, 0xffb30819};
        for (int cell = 0; cell < expected.length; cell++)
            assertEquals("cell " + cell, expected[cell], colour(activity, cell));
        assertEquals(Arrays.asList(0, 2, 5), ReflectionHelpers.getField(activity, "arrCheck"));
    }

    @Test
    public void backAfterRatingShowsTheToastThenLeaves() throws Exception {
        SaveShare.addRateApp(RuntimeEnvironment.getApplication(), true);
        MaiActivity activity = Launch.start();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.question_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
