/*
 * Runs the main screen of a battery cell checker: it draws a map of cells, scans them one at a
 * time with animations, reports low, inactive and healthy counts, and replays a repair pass on the
 * flagged cells. The cell count is kept in the "celdas" preferences. Until it exists, the first
 * Start press creates it through WriteSdcard, and later presses start the scan. mRunnable, mRunFix
 * and TimerCheck all run on mHandler's thread and share mPosition, tvAnim and arrCheck, so a scan
 * fills arrCheck and the repair that follows reads it. Tabs and radio buttons swap fragments into
 * one container, and ads and interstitials are loaded and shown through THome.
 */
package com.hc.batterycells;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.hc.asynctask.WriteSdcard;
import com.hc.batterycells.moreapps.THome;
import com.hc.fragment.FragInfo;
import com.hc.fragment.FragSystems;
import com.hc.ultils.CheckCell;
import com.hc.ultils.CustomTypefaceSpan;
import com.hc.ultils.FileOperations;
import com.hc.ultils.SaveShare;
import com.hc.ultils.Var;
import com.hc.view.CreateView;
import com.hc.view.FlowLayout;
import com.nineoldandroids.animation.Animator;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The activity is itself the Start button's click listener; see onClick.
 */
public class MaiActivity extends AppCompatActivity implements View.OnClickListener {

    private FlowLayout flCellMap;
    private RadioGroup rdoGroup;
    private LinearLayout llFirst, llLoading;
    private RadioButton rdo1, rdo2, rdo3;
    private TextView tvTitle, tv_information, tv_system, tv_repair;
    private Button btnStart;
    private View t_information, t_repair, t_system, i_information, i_repair, i_system;
    private CreateView mCellMap;

    /**
     * Last fragment placed in R.id.frContain, kept so the repair tab and the first radio button
     * can remove it. The field still holds it after removal.
     */
    private Fragment mFragment;

    /**
     * Time of the last Back press that showed the exit toast. Starting at 0 makes the first press
     * after rating always show the toast.
     */
    private long backPress = 0;

    /**
     * Display size in pixels, set in onCreate. width sizes both result dialogs.
     */
    int width, height;
    /**
     * Index of the next pass for whichever of mRunnable or mRunFix is running. Both share it, so
     * each resets it to 0 before starting and again when it finishes.
     */
    int mPosition = 0;
    /**
     * Cell most recently animated. TimerCheck.onFinish recolors whatever this holds when it fires.
     */
    TextView tvAnim;
    /**
     * Indices into arrCellMap flagged by the scan, one entry per list match, so a cell found in
     * both mCellLow and mCellInactive appears twice. mRunFix walks it in order.
     */
    private ArrayList<Integer> arrCheck;
    /**
     * Cell views returned by CreateView.initCellMap, indexed by cell position. It stays null until
     * a cell count exists.
     */
    private ArrayList<TextView> arrCellMap;
    /**
     * Cell positions from CheckCell for the saved count. Each cell's index is compared against
     * them when its scan animation ends.
     */
    private ArrayList<Integer> mCellLow, mCellInactive;
    /**
     * Number of cells, as stored under "celdas".
     */
    private int mCell;
    /**
     * Handle of the last started YoYo animation, overwritten by each setAnimTm and setAnimCheck
     * call.
     */
    private YoYo.YoYoString rope;
    /**
     * Timer for the cell currently being repaired, kept so onDestroy can cancel it.
     */
    private TimerCheck mTimerCheck;
    /**
     * Counts System-tab clicks modulo 3 to space out interstitials.
     */
    int cont = 0;

    ProgressView progressView;
    AdView adView;

    /**
     * Created on the activity's thread, so every posted pass runs on the UI thread and may touch
     * views.
     */
    Handler mHandler = new Handler();
    /**
     * Scans the cell map one cell per pass: each pass animates the cell at position mPosition and
     * posts itself again 400 ms later. Once mPosition reaches the map size it stops and shows the
     * result. With 20 cells that is 20 passes, about 8 s.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (mPosition < arrCellMap.size()) {
                for (int i = 0; i < arrCellMap.size(); i++) {
                    if (i == mPosition) {
                        setAnimTm(arrCellMap.get(i),
                                52, 500, i);
                        // The next pass is posted before this 500 ms animation ends, so passes
                        // overlap. The next cell is highlighted 400 ms in, while this cell's end
                        // listener still decides its final color.
                        mHandler.postDelayed(mRunnable, 400);
                        break;
                    }
                }
                mPosition++;
            } else {
                // Reset so the repair pass, which shares this index, starts from the first flagged
                // cell.
                mPosition = 0;
                mHandler.removeCallbacks(mRunnable);
                btnStart.setText(R.string.btn_start);
                btnStart.setEnabled(true);
                // a new check is offered only 12 hours after the last fix
                if (SaveShare.getTimeCheck(MaiActivity.this) == 0)
                    dialogChoose();
                else if (System.currentTimeMillis() - SaveShare.getTimeCheck(MaiActivity.this) <= 43200000L) {
                    // Inside the 12-hour window the end listener flags nothing, so the scan ends
                    // with the no-repair message instead of a result.
                    dialogFix(1);
                } else
                    dialogChoose();
            }
        }
    };

    /**
     * Repairs flagged cells one at a time. Each pass starts a TimerCheck for arrCheck entry
     * mPosition and does not repost itself; the timer's onFinish posts the next pass 600 ms later.
     * Example with arrCheck [3, 7]: pass 0 runs cell 3 for 2 s, then a 600 ms pause, pass 1 runs
     * cell 7, another pause, then the finish branch. With arrCheck empty, the first pass goes
     * straight to the finish branch.
     */
    Runnable mRunFix = new Runnable() {

        @Override
        public void run() {
            if (mPosition < arrCheck.size()) {
                for (int i = 0; i < arrCheck.size(); i++) {
                    if (i == mPosition) {
                        // A 2000 ms countdown ticking every 500 ms, replaying technique index 52
                        // for 700 ms on each tick.
                        mTimerCheck = new TimerCheck(2000, 500, i, 52, 700);
                        mTimerCheck.start();
                        break;
                    }
                }
                // Advanced right after the timer starts, so the repost from onFinish reads the
                // next entry.
                mPosition++;
            } else {
                mPosition = 0;
                mHandler.removeCallbacks(this);
                btnStart.setText(R.string.btn_start);
                btnStart.setEnabled(true);
                // Records that a repair ran, then shows the repaired message.
                SaveShare.addFix(MaiActivity.this, true);
                dialogFix(0);
            }
        }
    };

    /**
     * Drives one cell's repair: onTick replays the check animation on the cell, and onFinish marks
     * the cell and chains the next mRunFix pass.
     */
    class TimerCheck extends CountDownTimer {

        /**
         * index points into arrCheck, not arrCellMap. anim is a Techniques ordinal, and dur is the
         * animation length in ms.
         */
        private int index, anim, dur;

        /**
         * @param millisInFuture    The number of millis in the future from the call to
         *                          {@link #start()}
         *                          until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        TimerCheck(long millisInFuture, long countDownInterval, int index, int anim, int dur) {
            super(millisInFuture, countDownInterval);
            this.index = index;
            this.anim = anim;
            this.dur = dur;
        }

        @Override
        public void onFinish() {
            // set background for rec
            tvAnim.setBackgroundColor(Color.parseColor("#28d016"));
            // The color set above goes on tvAnim, which the last onTick pointed at this timer's
            // cell. Posting mRunFix here is what continues the repair; without it the chain stops
            // after one cell.
            mHandler.postDelayed(mRunFix, 600);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Looks the cell up through arrCheck, so arrCheck must not change while a repair runs.
            // Start stays disabled during that time.
            setAnimCheck(arrCellMap.get(arrCheck.get(index)), anim, dur);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // THome needs a context before loadIntersticial and the later showIntersticial calls. It
        // is the application's, so the static field keeps no destroyed activity alive.
        THome.mContext = getApplicationContext();

        // create Admob
        adView = (AdView) findViewById(R.id.adView);
        // Ad request built with default settings.
        adView.loadAd(new AdRequest.Builder().build());

        // load interstitial
        THome.loadIntersticial();

        progressView = (ProgressView) findViewById(R.id.prLoading);
        progressView.start();

        // create toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes the app name bold and sets it in the din-bold asset font, with both spans covering
        // the whole name.
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.app_name));
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        sb.setSpan(bss, 0, getString(R.string.app_name).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        Typeface font = Typeface.createFromAsset(getAssets(), "din-bold.ttf");
        sb.setSpan(new CustomTypefaceSpan("", font), 0, getString(R.string.app_name).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        toolbar.setTitle(sb);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_action_name));
        toolbar.setNavigationIcon(R.mipmap.ic_launcher);
        setSupportActionBar(toolbar);

        TextView tv_legend = (TextView) findViewById(R.id.tv_legend);
        tv_legend.setTypeface(SpotTheCatApp.light);

        // get width, height real of device
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // Pixel size of the current display. width later sizes the result dialogs at 85%.
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        // CreateView builds the cell views into flCellMap when initCellMap is called.
        mCellMap = new CreateView(this);
        // Created before any scan so onClick can clear it.
        arrCheck = new ArrayList<Integer>();

        // findViews must run before the preference check below, which uses flCellMap and llFirst.
        findViews();

        Var.getFormattedDate(0);

        // -1 means no cell count yet, so llFirst is shown to prompt the first Start press, which
        // creates the count. Otherwise the saved count rebuilds the lists and the map.
        if (this.getSharedPreferences("celdas", Context.MODE_PRIVATE).getInt("celdas", -1) != -1) {
            mCell = this.getSharedPreferences("celdas", Context.MODE_PRIVATE).getInt("celdas", -1);
            // The low list is built first because randomInactive takes it as input.
            mCellLow = CheckCell.randomLow(mCell);
            mCellInactive = CheckCell.randomInactive(mCell, mCellLow);
            arrCellMap = mCellMap.initCellMap(flCellMap, mCell);
        } else {
            llFirst.setVisibility(View.VISIBLE);
        }

        // Radio buttons mirror the tab views: the first removes the current fragment, and the
        // other two place an info or system fragment.
        rdoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                switch (rdoGroup.getCheckedRadioButtonId()) {
                    case R.id.rdo1:
                        // This removal is not added to the back stack.
                        if (mFragment != null)
                            getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
                        break;
                    case R.id.rdo2:
                        mFragment = FragInfo.newInstance();
                        if (mFragment != null) {
                            // Swap fragment
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            // Tells adapters to replace the newConatiner with fragment
                            fragmentTransaction.replace(R.id.frContain, mFragment);
                            // Each tab switch adds a back-stack entry, which the activity's own
                            // Back pops.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                        break;
                    case R.id.rdo3:
                        mFragment = FragSystems.newInstance();
                        if (mFragment != null) {
                            // Swap fragment
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            // Tells adapters to replace the newConatiner with fragment
                            fragmentTransaction.replace(R.id.frContain, mFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Scan animation for one cell. It highlights tView at once, plays technique styleAn for
     * duration ms, and on end sets the cell's final color and may add index to arrCheck. index
     * must be the cell's position, since it is matched against mCellLow and mCellInactive.
     */
    public void setAnimTm(final TextView tView, int styleAn, int duration, final int index) {
        tvAnim = tView;
        tvAnim.setBackgroundColor(Color.parseColor("#e5fd1d"));

        // Techniques.values()[styleAn] throws ArrayIndexOutOfBoundsException if styleAn is outside
        // the enum.
        rope = YoYo.with(Techniques.values()[styleAn])
                .duration(duration)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {

                        // The end listener checks this call's own cell, tView at index: the next
                        // pass is posted 400 ms into this 500 ms animation and moves tvAnim on.
                        if (SaveShare.getTimeCheck(MaiActivity.this) == 0) {
                            // With no repair time recorded, the cell gets the healthy color first,
                            // then a list match overrides it. Inactive is checked last, so a cell
                            // in both lists ends with the inactive color and two arrCheck entries.
                            tView.setBackgroundColor(
                                    Color.parseColor("#28d016"));
                            // check low
                            for (int i = 0; i < mCellLow.size(); i++) {
                                // Comparing an Integer with an int unboxes, so this compares
                                // values.
                                if (mCellLow.get(i) == index) {
                                    arrCheck.add(index);
                                    tView.setBackgroundColor(
                                            Color.parseColor("#da6303"));
                                }
                            }

                            // check inactive
                            for (int i = 0; i < mCellInactive.size(); i++) {
                                if (mCellInactive.get(i) == index) {
                                    arrCheck.add(index);
                                    tView.setBackgroundColor(
                                            Color.parseColor("#b30819"));
                                }
                            }
                        } else if (System.currentTimeMillis() - SaveShare.getTimeCheck(MaiActivity.this) <= 43200000L) {
                            // Within 12 hours of the last repair, every cell shows healthy and
                            // nothing is flagged.
                            tView.setBackgroundColor(Color.parseColor("#28d016"));
                        } else {
                            // Same as the never-checked branch.
                            tView.setBackgroundColor(Color.parseColor("#28d016"));
                            // check low
                            for (int j = 0; j < mCellLow.size(); j++) {
                                if (mCellLow.get(j) == index) {
                                    // add cell check low
                                    arrCheck.add(index);
                                    tView.setBackgroundColor(
                                            Color.parseColor("#da6303"));
                                }
                            }

                            // check inactive
                            for (int j = 0; j < mCellInactive.size(); j++) {
                                if (mCellInactive.get(j) == index) {
                                    // add cell check inactive
                                    arrCheck.add(index);
                                    tView.setBackgroundColor(
                                            Color.parseColor("#b30819"));
                                }
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                }).playOn(tView);
    }

    /**
     * Plays the repair animation only; its listener does nothing. Setting tvAnim is what tells
     * TimerCheck.onFinish which cell to recolor.
     */
    public void setAnimCheck(TextView tView, int styleAn, int duration) {
        tvAnim = tView;

        rope = YoYo.with(Techniques.values()[styleAn])
                .duration(duration)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {

                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                }).playOn(tView);
    }

    /**
     * find views
     */
    private void findViews() {
        // Listeners set here read the tv_ and i_ fields, which are found at the end of this
        // method. That works because clicks only arrive after this method returns.
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        rdoGroup = (RadioGroup) findViewById(R.id.rdoGroup);
        rdo1 = (RadioButton) findViewById(R.id.rdo1);
        rdo2 = (RadioButton) findViewById(R.id.rdo2);
        rdo3 = (RadioButton) findViewById(R.id.rdo3);
        flCellMap = (FlowLayout) findViewById(R.id.flCellMap);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        llFirst = (LinearLayout) findViewById(R.id.llFirst);
        btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);

        // create Tablayout
        t_information = findViewById(R.id.t_battery);
        // Each tab shows its own indicator and white label, dims the other two, and sets btnStart
        // visibility: visible only on the repair tab.
        t_information.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // reset indicator
                i_repair.setVisibility(View.INVISIBLE);
                tv_repair.setTextColor(Color.parseColor("#434343"));
                i_system.setVisibility(View.INVISIBLE);
                tv_system.setTextColor(Color.parseColor("#434343"));
                i_information.setVisibility(View.VISIBLE);
                tv_information.setTextColor(Color.parseColor("#ffffff"));

                mFragment = FragInfo.newInstance();
                if (mFragment != null) {
                    // Swap fragment
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Tells adapters to replace the newConatiner with fragment
                    fragmentTransaction.replace(R.id.frContain, mFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                btnStart.setVisibility(View.INVISIBLE);
            }
        });
        t_repair = findViewById(R.id.t_repair);
        t_repair.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // reset indicator
                i_information.setVisibility(View.INVISIBLE);
                tv_information.setTextColor(Color.parseColor("#434343"));
                i_system.setVisibility(View.INVISIBLE);
                tv_system.setTextColor(Color.parseColor("#434343"));
                i_repair.setVisibility(View.VISIBLE);
                tv_repair.setTextColor(Color.parseColor("#ffffff"));

                // The repair tab removes the fragment without adding to the back stack.
                if (mFragment != null)
                    getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
                btnStart.setVisibility(View.VISIBLE);
            }
        });
        t_system = findViewById(R.id.t_system);
        t_system.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // reset indicator
                i_information.setVisibility(View.INVISIBLE);
                tv_information.setTextColor(Color.parseColor("#434343"));
                i_repair.setVisibility(View.INVISIBLE);
                tv_repair.setTextColor(Color.parseColor("#434343"));
                i_system.setVisibility(View.VISIBLE);
                tv_system.setTextColor(Color.parseColor("#ffffff"));

                mFragment = FragSystems.newInstance();
                // Interstitial on the 1st, 4th, 7th and later System clicks: cont cycles through
                // 0, 1, 2 and the ad shows only at 0.
                if (cont == 0)
                    THome.showIntersticial();
                cont++;
                if (cont == 3)
                    cont = 0;
                if (mFragment != null) {
                    // Swap fragment
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Tells adapters to replace the newConatiner with fragment
                    fragmentTransaction.replace(R.id.frContain, mFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                btnStart.setVisibility(View.INVISIBLE);
            }
        });
        tv_information = (TextView) findViewById(R.id.tv_battery);
        tv_system = (TextView) findViewById(R.id.tv_system);
        tv_repair = (TextView) findViewById(R.id.tv_repair);
        i_repair = findViewById(R.id.i_repair);
        i_system = findViewById(R.id.i_system);
        i_information = findViewById(R.id.i_battery);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shakes Start for 2 s each time the activity resumes.
        YoYo.with(Techniques.Shake)
                .duration(2000)
                .interpolate(new AccelerateDecelerateInterpolator())
                .playOn(btnStart);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every id, including unknown ones, so no item reaches the superclass
        // handler.
        switch (item.getItemId()) {
            case R.id.close:
                // finish() only schedules destruction, so the interstitial call below still runs.
                finish();
                THome.showIntersticial();
                break;
            case R.id.more:
                // call to view more application
                startActivity(new Intent(MaiActivity.this, OutrasAppsActivity.class));
                break;
            case R.id.rate:
                // call rate
                rateApp();
                break;
            case R.id.share:
                // SHARE
                String shared = getString(R.string.shareText) + getString(R.string.app_name) + ".";
                Uri uShare = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
                shared += uShare.toString();
                Intent shareApp = new Intent(Intent.ACTION_SEND);
                shareApp.setType("text/plain");
                shareApp.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareApp.putExtra(Intent.EXTRA_TEXT, shared);
                startActivity(Intent.createChooser(shareApp, getString(R.string.app_name)));
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Start has two roles, chosen by whether a cell count is saved.
        if (v == btnStart) {
            /**create write file to sdcard when not create cell*/
            if (this.getSharedPreferences("celdas", Context.MODE_PRIVATE).getInt("celdas", -1) == -1) {
                // Hides the first-run prompt. WriteSdcard is given llLoading to show while it
                // works.
                llFirst.setVisibility(View.GONE);
                // excute save buffer to file
                WriteSdcard write = new WriteSdcard(this, llLoading, new WriteSdcard.CheckFile() {

                    @Override
                    public void isCheck(boolean written) {
                        // create file
                        new FileOperations();
                        // The written result is not read; the count is generated and saved
                        // whatever it is.
                        mCell = CheckCell.randomCell();
                        // save num cell
                        MaiActivity.this.getSharedPreferences("celdas", Context.MODE_PRIVATE).edit()
                                .putInt("celdas", mCell).commit();
                        // The count is saved first, so the next Start press takes the scan branch.
                        // The lists and map are then built the same way as in onCreate.
                        mCellLow = CheckCell.randomLow(mCell);
                        mCellInactive = CheckCell.randomInactive(mCell, mCellLow);

                        arrCellMap = mCellMap.initCellMap(flCellMap, mCell);
                    }
                });
                // Runs the task; its isCheck callback completes the setup.
                write.execute();

            } else {
                // Disabled so a second press cannot start an overlapping scan. mRunnable enables
                // it again at the end.
                btnStart.setEnabled(false);
                btnStart.setText(R.string.checking);
                // clear aray check
                arrCheck.clear();
                // Clears any leftover pass and the shared index before posting. arrCheck was
                // emptied above, so flags do not pile up across scans.
                if (mRunnable != null) {
                    mPosition = 0;
                    mHandler.removeCallbacks(mRunnable);
                }
                mHandler.postDelayed(mRunnable, 300);
            }
        }

    }

    /**
     * Result dialog. Counts come from the list sizes, not from arrCheck, and percentages are
     * truncated to int with healthy taking the remainder. Example: 20 cells, 3 low and 2 inactive
     * give 15%, 10% and 75%; 7 cells, 1 low and 1 inactive give 14%, 14% and 72%.
     */
    public void dialogChoose() {
        // custom dialog
        final Dialog dialog = new Dialog(MaiActivity.this);
        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // setting custom layout to dialog
        dialog.setContentView(R.layout.dialog_result_layout);
        // Not cancelable, so only Cancel or the repair button closes it.
        dialog.setCancelable(false);
        // 85% of screen width, so 1080 px gives 918 px.
        dialog.getWindow().setLayout((int) (width * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // ........................
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnFix = (Button) dialog.findViewById(R.id.btnFix);
        TextView tvDetectLow = (TextView) dialog.findViewById(R.id.tvDetectLow);
        TextView tvDetectInactive = (TextView) dialog
                .findViewById(R.id.tvDetectInactive);
        TextView tvDetectHealth = (TextView) dialog
                .findViewById(R.id.tvDetectHealth);
        TextView tvPtLow = (TextView) dialog.findViewById(R.id.ptLow);
        TextView tvPtInactive = (TextView) dialog.findViewById(R.id.ptInactive);
        TextView tvPtHealthy = (TextView) dialog.findViewById(R.id.ptHealthy);

        tvDetectLow.setText("Low charge (" + mCellLow.size() + "/" + mCell + ")");
        tvDetectInactive.setText("Inactive (" + mCellInactive.size() + "/"
                + mCell + ")");
        tvDetectHealth.setText("Healthy ("
                + (mCell - mCellLow.size() - mCellInactive.size()) + "/" + mCell
                + ")");
        int ptLow = (int) ((float) mCellLow.size() / (float) mCell * 100);
        int ptInactive = (int) ((float) mCellInactive.size() / (float) mCell * 100);
        tvPtLow.setText(ptLow + "%");
        tvPtInactive.setText(ptInactive + "%");
        tvPtHealthy.setText((100 - ptLow - ptInactive) + "%");

        // ....................Event
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnFix.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores the time that gates later scans for 12 hours. It is stored when the
                // button is pressed, before the repair runs.
                SaveShare.addTimeCheck(MaiActivity.this,
                        System.currentTimeMillis());
                dialog.dismiss();
                // Resets the shared index and any pending pass so the repair starts at arrCheck's
                // first entry.
                if (mRunFix != null) {
                    mPosition = 0;
                    mHandler.removeCallbacks(mRunFix);
                }
                btnStart.setEnabled(false);
                btnStart.setText(R.string.running);
                // Start stays disabled until mRunFix's last pass.
                mHandler.postDelayed(mRunFix, 300);
            }
        });
        // ......................

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // now that the dialog is set up, it's time to show it
        dialog.show();

        // The interstitial is requested right after the dialog shows.
        THome.showIntersticial();
    }

    /**
     * Finish dialog. result 0 shows the repaired text after a repair, and 1 shows the no-repair
     * text after a scan inside the 12-hour window; any other value keeps the layout's own text.
     */
    public void dialogFix(int result) {
        // custom dialog
        final Dialog dialog = new Dialog(MaiActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // setting custom layout to dialog
        dialog.setContentView(R.layout.dialog_fix_finish);
        dialog.getWindow().setLayout((int) (width * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // ........................
        Button btnCalibrator = (Button) dialog.findViewById(R.id.btnTry);
        // The layout's try button is relabeled and opens a fixed store listing.
        btnCalibrator.setText(R.string.calibrator);
        btnCalibrator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.battery.cal"));
                // The market: scheme needs a store app. Without one, ActivityNotFoundException
                // falls back to the web listing.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.battery.cal")));
                }
            }
        });
        Button btnOke = (Button) dialog.findViewById(R.id.btnOke);
        TextView tvInInfo = (TextView) dialog.findViewById(R.id.tvInInfo);
        if (result == 0) {
            tvInInfo.setText(R.string.fix);
        } else if (result == 1) {
            tvInInfo.setText(R.string.no_fix);
        }

        // ....................Event
        btnOke.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // ......................

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // now that the dialog is set up, it's time to show it
        dialog.show();
    }

    /**
     * rate application
     */
    public void rateApp() {
        // Same store-then-web fallback, for this app's own package.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + getPackageName()));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getPackageName())));
        }
    }

    /**
     * Hiển thị simbol lên actionbar
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // Turns on overflow menu icons by calling MenuBuilder's setOptionalIconsVisible through
        // reflection. The class-name check skips other Menu types, and any failure is printed
        // while the menu shows without icons.
        if (menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    // setAccessible lifts access checks so the invoke call is allowed.
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    public void creatDialog() {
        // Rate prompt opened from onBackPressed. Later just closes it. Rate stores the rated flag,
        // which stops the prompt on later Back presses, then opens the listing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Rate 5* to support the developer. Thank for rating");
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SaveShare.addRateApp(MaiActivity.this, true);
                rateApp();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Until the user has rated, every Back press opens the rate dialog. After that it shows a
        // toast, at most once every 2 s, and a second Back within those 2 s is the activity's own.
        if (!SaveShare.getRateApp(MaiActivity.this)) {
            creatDialog();
        } else if (backPress + 2000 <= System.currentTimeMillis()) {
            Toast.makeText(MaiActivity.this, R.string.question_back, Toast.LENGTH_SHORT).show();
            backPress = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interstitial is requested as the activity is destroyed.
        THome.showIntersticial();
        // Stops pending scan or repair passes, and the running repair timer, from touching views
        // after destroy.
        if (mRunnable != null)
            mHandler.removeCallbacks(mRunnable);
        if (mRunFix != null)
            mHandler.removeCallbacks(mRunFix);
        if (mTimerCheck != null)
            mTimerCheck.cancel();
    }

}
