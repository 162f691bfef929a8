/*
 * Runs one background write of a 1 MiB zero-filled file named buffer into the app's external files
 * folder, and brackets it with the loading view. onPreExecute shows the view on the main thread,
 * doInBackground does the write off it, and onPostExecute hides the view and passes the outcome to
 * the CheckFile callback. The result is false when there is no external folder or the write fails.
 */
package com.hc.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.hc.ultils.FileOperations;

import java.io.File;

/**
 * Writes the buffer file to the app's folder on the sdcard in the background, showing the loading
 * view meanwhile, then tells CheckFile whether it was written.
 */
public class WriteSdcard extends AsyncTask<Void, Void, Boolean> {

    public interface CheckFile {
        void isCheck(boolean check);
    }

    public static final String BUFFER_FILE = "buffer";
    private static final int BUFFER_SIZE = 1024 * 1024;

    private final Context mContext;
    private final LinearLayout mLoading;
    private final CheckFile mCheckFile;

    public WriteSdcard(Context context, LinearLayout loading, CheckFile checkFile) {
        // The application context is kept rather than the caller's, so the task does not hold an
        // activity for the length of its background run.
        mContext = context.getApplicationContext();
        mLoading = loading;
        mCheckFile = checkFile;
    }

    @Override
    protected void onPreExecute() {
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File folder = mContext.getExternalFilesDir(null);
        // Short-circuits to false when getExternalFilesDir returns null, so the write is never
        // tried without a folder; the array holds 1024 × 1024 = 1,048,576 zero bytes.
        return folder != null
                && new FileOperations().write(new File(folder, BUFFER_FILE), new byte[BUFFER_SIZE]);
    }

    @Override
    protected void onPostExecute(Boolean written) {
        mLoading.setVisibility(View.GONE);
        mCheckFile.isCheck(written);
    }
}
