/*
 * Drives the launched app through Robolectric and checks its visible behaviour: the first-use
 * screen and buffer write, the scan that colours each cell and its result dialog, and the repair
 * that turns flagged cells green one at a time. It also covers the Battery and System tabs, the
 * menu, the Back and rating flow, the more-apps list and the random cell lists. Most tests start
 * the activity with Launch.start, then plant fixed low and inactive lists by reflection so that
 * colours and counts can be asserted exactly. Time is advanced by idling the main looper.
 */
package com.hc.batterycells;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hc.asynctask.WriteSdcard;
import com.hc.fragment.FragInfo;
import com.hc.fragment.FragSystems;
import com.hc.ultils.CheckCell;
import com.hc.ultils.SaveShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaiActivityTest {

    /**
     * Cell background colours the tests expect: green for a healthy or repaired cell, orange for a
     * low one and red for an inactive one.
     */
    private static final int GREEN = 0xff28d016, ORANGE = 0xffda6303, RED = 0xffb30819;
    private static final String STORE = "market://details?id=";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the cell count under the preference file and key that the activity saves after a
     * first start, so the next start rebuilds a map of that size instead of showing first use.
     */
    private static void saveCells(int cells) {
        app().getSharedPreferences("celdas", Context.MODE_PRIVATE).edit().putInt("celdas", cells).commit();
    }

    /** Starts the app with a map of cells whose low and inactive cells are the given ones. */
    private static MaiActivity startWithMap(int cells, Integer[] low, Integer[] inactive) throws Exception {
        // The count must be saved before launch so the map is built with that many cells; the two
        // lists are set afterwards and overwrite the activity's own mCellLow and mCellInactive.
        saveCells(cells);
        MaiActivity activity = Launch.start();
        ReflectionHelpers.setField(activity, "mCellLow", new ArrayList<Integer>(Arrays.asList(low)));
        ReflectionHelpers.setField(activity, "mCellInactive", new ArrayList<Integer>(Arrays.asList(inactive)));
        return activity;
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /**
     * Reads the colour of the cell at 0-based position cell; CreateView sets each cell with
     * setBackgroundColor, so its background is a ColorDrawable.
     */
    private static int colour(MaiActivity activity, int cell) {
        View view = ((ViewGroup) activity.findViewById(R.id.flCellMap)).getChildAt(cell);
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Picks the toolbar menu's item id; returns the activity that it starts, if any. */
    private static Intent menuClick(MaiActivity activity, int id) {
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible());
        shadowOf(activity).clickMenuItem(id);
        // Returns null when the item starts no activity, as the close item is expected to do.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The fragment that frContain shows, of the given class, and the text it shows. */
    private static String shownInfo(MaiActivity activity, Class<?> type) {
        // Fragment transactions are committed asynchronously, so the looper runs before frContain
        // is looked up.
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frContain);
        assertSame(type, fragment.getClass());
        return ((TextView) fragment.getView().findViewById(R.id.tvInfo)).getText().toString();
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
        // With no saved cell count, the first-use panel is shown; the toolbar title and the
        // legend's shared light typeface are checked on the same start.
        MaiActivity first = Launch.start();
        assertEquals(View.VISIBLE, first.findViewById(R.id.llFirst).getVisibility());
        assertEquals(first.getString(R.string.app_name),
                ((Toolbar) first.findViewById(R.id.toolbar)).getTitle().toString());
        assertSame(SpotTheCatApp.light, ((TextView) first.findViewById(R.id.tv_legend)).getTypeface());

        saveCells(22);
        MaiActivity later = Launch.start();
        assertEquals(View.GONE, later.findViewById(R.id.llFirst).getVisibility());
        assertEquals(22, ((ViewGroup) later.findViewById(R.id.flCellMap)).getChildCount());
    }

    @Test
    public void firstStartWritesTheBufferThenBuildsAndSavesTheMap() throws Exception {
        // AsyncTask work goes to a paused executor so the loading view can be seen while the write
        // is still pending. runAll then runs doInBackground, and idling the main looper delivers
        // onPostExecute, which hides the view.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MaiActivity activity = Launch.start();
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llLoading).getVisibility());

        background.runAll();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.llLoading).getVisibility());
        int cells = activity.getSharedPreferences("celdas", Context.MODE_PRIVATE).getInt("celdas", -1);
        // randomCell returns 20 + nextInt(5), so the saved count must lie between 20 and 24.
        assertTrue(cells >= 20 && cells <= 24);
        assertEquals(cells, ((ViewGroup) activity.findViewById(R.id.flCellMap)).getChildCount());
        assertTrue(new File(activity.getExternalFilesDir(null), WriteSdcard.BUFFER_FILE).isFile());
    }

    @Test
    public void scanPaintsEachCellInItsOwnStateThenShowsTheResult() throws Exception {
        // Six cells with low cells 0 and 2 and inactive cell 5: three are flagged and three are
        // healthy.
        MaiActivity activity = startWithMap(6, new Integer[]{0, 2}, new Integer[]{5});
        Button start = (Button) activity.findViewById(R.id.btnStart);
        start.performClick();
        assertEquals(activity.getString(R.string.checking), start.getText().toString());
        assertFalse(start.isEnabled());

        // Four seconds of looper time is enough for the scan to reach every cell, re-enable the
        // button and show the result dialog.
        idle(4);
        int[] expected = {ORANGE, GREEN, ORANGE, GREEN, GREEN, RED};
        for (int cell = 0; cell < expected.length; cell++)
            assertEquals("cell " + cell, expected[cell], colour(activity, cell));
        // arrCheck holds the flagged positions, here low 0 and 2 followed by inactive 5.
        assertEquals(Arrays.asList(0, 2, 5), ReflectionHelpers.getField(activity, "arrCheck"));
        assertTrue(start.isEnabled());
        assertEquals("Start", start.getText().toString());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Low charge (2/6)", text(result, R.id.tvDetectLow));
        assertEquals("Inactive (1/6)", text(result, R.id.tvDetectInactive));
        assertEquals("Healthy (3/6)", text(result, R.id.tvDetectHealth));
        // The three shares are expected to total 100. Low and inactive are truncated (2 × 100 / 6
        // → 33, 1 × 100 / 6 → 16), and healthy shows 51 rather than 3 × 100 / 6 = 50.
        assertEquals("33% 16% 51%", text(result, R.id.ptLow) + " " + text(result, R.id.ptInactive)
                + " " + text(result, R.id.ptHealthy));
    }

    @Test
    public void scanWithin12HoursOfAFixShowsNoFixAndAllGreen() throws Exception {
        // Any started activity serves as the Context here; saving the current time as the last fix
        // puts the next scan inside the 12-hour window.
        SaveShare.addTimeCheck(Launch.start(), System.currentTimeMillis());
        MaiActivity activity = startWithMap(4, new Integer[]{0}, new Integer[]{3});
        activity.findViewById(R.id.btnStart).performClick();
        idle(3);
        // Inside that window, even the planted low and inactive cells end green, and the dialog
        // shows the no_fix text.
        for (int cell = 0; cell < 4; cell++)
            assertEquals(GREEN, colour(activity, cell));
        assertEquals(activity.getString(R.string.no_fix), text(ShadowDialog.getLatestDialog(), R.id.tvInInfo));
    }

    @Test
    public void fixRepairsEachFlaggedCellInTurnAndCancelOnlyCloses() throws Exception {
        MaiActivity activity = startWithMap(6, new Integer[]{1}, new Integer[]{4});
        Button start = (Button) activity.findViewById(R.id.btnStart);
        start.performClick();
        idle(4);
        Dialog result = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog without recording a fix time and leaves the inactive cell red.
        result.findViewById(R.id.btnCancel).performClick();
        assertFalse(result.isShowing());
        assertEquals(0, SaveShare.getTimeCheck(activity));
        assertEquals(RED, colour(activity, 4));

        start.performClick();
        idle(4);
        // Fix stores the fix time at once and relabels the button while the repairs run.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFix).performClick();
        assertTrue(SaveShare.getTimeCheck(activity) > 0);
        assertEquals(activity.getString(R.string.running), start.getText().toString());
        // Flagged cells turn green in list order, about three seconds apart: cell 1 first, then
        // cell 4 three seconds later. The fix flag is saved and the finished dialog appears only
        // after the last one.
        idle(3);
        assertEquals(GREEN, colour(activity, 1));
        assertEquals(RED, colour(activity, 4));
        idle(3);
        assertEquals(GREEN, colour(activity, 4));
        assertTrue(activity.getSharedPreferences("SaveShare", Context.MODE_PRIVATE).getBoolean("fix", false));
        assertEquals(activity.getString(R.string.fix), text(ShadowDialog.getLatestDialog(), R.id.tvInInfo));
    }

    @Test
    public void recreatingTheActivityMidRepairStopsTheRepair() throws Exception {
        MaiActivity activity = startWithMap(6, new Integer[]{1}, new Integer[]{4});
        activity.findViewById(R.id.btnStart).performClick();
        idle(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFix).performClick();
        // The first cell's repair timer is running.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Dialog result = ShadowDialog.getLatestDialog();
        // Recreating the activity mid-repair must drop the pending repair steps: eight seconds
        // later no new dialog has appeared and the fix flag is still unset.
        activity.recreate();
        idle(8);
        assertSame(result, ShadowDialog.getLatestDialog());
        assertFalse(activity.getSharedPreferences("SaveShare", Context.MODE_PRIVATE).getBoolean("fix", false));
    }

    @Test
    public void fixFinishedDialogOpensTheCalibratorPage() throws Exception {
        MaiActivity activity = Launch.start();
        // dialogFix is called directly, with 0, so the finished dialog is shown without running a
        // scan first.
        activity.dialogFix(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnTry).performClick();
        assertEquals(STORE + "com.battery.cal", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.btnOke).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tabsAndRadioButtonsSwitchTheBatteryAndSystemScreens() throws Exception {
        // A sticky broadcast is sent before launch so FragInfo's registerReceiver(null, ...) finds
        // it. Level 40 of scale 50 shows as 80%, 312 as 31.2 °C and 4100 as 4.10 V.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        MaiActivity activity = Launch.start();
        View start = activity.findViewById(R.id.btnStart);
        activity.findViewById(R.id.t_battery).performClick();
        assertEquals("Level: 80%\nStatus: Charging\nHealth: Good\nTemperature: 31.2 °C\nVoltage: 4.10 V\n"
                + "Technology: Li-ion", shownInfo(activity, FragInfo.class));
        // While an info tab is shown, the start button is hidden but keeps its space; the repair
        // tab empties frContain and shows the button again.
        assertEquals(View.INVISIBLE, start.getVisibility());
        activity.findViewById(R.id.t_system).performClick();
        assertTrue(shownInfo(activity, FragSystems.class).contains("Android: " + Build.VERSION.RELEASE));
        activity.findViewById(R.id.t_repair).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.frContain)).getChildCount());
        assertEquals(View.VISIBLE, start.getVisibility());

        // The radio buttons reach the same three screens: rdo2 the battery tab, rdo3 the system
        // tab, and rdo1 the empty repair screen.
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.rdoGroup);
        group.check(R.id.rdo2);
        shownInfo(activity, FragInfo.class);
        group.check(R.id.rdo3);
        shownInfo(activity, FragSystems.class);
        group.check(R.id.rdo1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.frContain)).getChildCount());
    }

    @Test
    public void menuOpensMoreAppsRatesSharesAndCloses() throws Exception {
        MaiActivity activity = Launch.start();
        assertEquals(OutrasAppsActivity.class.getName(), menuClick(activity, R.id.more).getComponent().getClassName());
        // Rate opens the app's own store page, and share wraps a text intent in a chooser whose
        // text is shareText, the app name, a full stop and the web store link.
        assertEquals(STORE + "com.hc.batterycells", menuClick(activity, R.id.rate).getDataString());
        Intent chooser = menuClick(activity, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.shareText) + activity.getString(R.string.app_name)
                        + ".http://play.google.com/store/apps/details?id=com.hc.batterycells",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Close starts nothing and finishes the activity.
        assertNull(menuClick(activity, R.id.close));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksForARatingUntilRatedThenLeavesOnASecondPress() throws Exception {
        MaiActivity activity = Launch.start();
        // While no rating is saved, Back shows a rating dialog. Its negative button only closes
        // it, and its positive button opens the app's store page.
        activity.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(rate.isShowing() || SaveShare.getRateApp(activity));
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(STORE + "com.hc.batterycells", shadowOf(activity).getNextStartedActivity().getDataString());

        // the rating is kept: the next start's Back shows the toast, and a second Back leaves
        MaiActivity next = Launch.start();
        next.onBackPressed();
        assertEquals(next.getString(R.string.question_back), ShadowToast.getTextOfLatestToast());
        assertFalse(next.isFinishing());
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }

    @Test
    public void moreAppsOpensTheTappedAppsStorePage() {
        // The list is the activity's only content view, so it is the first child of
        // android.R.id.content; name 0 lines up with package 0.
        OutrasAppsActivity activity = Robolectric.setupActivity(OutrasAppsActivity.class);
        ListView apps = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Battery Calibrator", apps.getAdapter().getItem(0));
        // A null view works because the listener reads only the position.
        apps.performItemClick(null, 0, 0);
        assertEquals(STORE + "com.battery.cal", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void cellListsAreDistinctPositionsInTheMapAndNeverShareACellEvenOnSmallMaps() {
        // Even draws use a real map size of 20 to 24. Odd draws give 1 + draw % 6, which is 2, 4
        // or 6 cells: small enough that the cap of three positions must shrink to the free cells.
        for (int draw = 0; draw < 200; draw++) {
            int cells = draw % 2 == 0 ? CheckCell.randomCell() : 1 + draw % 6;
            ArrayList<Integer> low = CheckCell.randomLow(cells);
            ArrayList<Integer> inactive = CheckCell.randomInactive(cells, low);
            HashSet<Integer> flagged = new HashSet<Integer>(low);
            flagged.addAll(inactive);
            // Equal sizes after merging into a set show that no position is in both lists and none
            // repeats within a list.
            assertEquals(low.size() + inactive.size(), flagged.size());
            // Low is never empty. Inactive may be empty only when cells ≤ 3, since low can then
            // take every cell: with 2 cells and 2 low, 2 − 2 = 0 cells are left for inactive.
            assertFalse(low.isEmpty() || inactive.isEmpty() && cells > 3);
            for (int position : flagged)
                assertTrue(position >= 0 && position < cells);
        }
    }
}
