/*
 * Base screen for activities that use the shared NetManager. While resumed it is registered as a
 * JobListener, so the worker reports each job to it. It keeps a progress flag that survives
 * recreation, so the wait dialog comes back on resume. Back is turned into an exit question whose
 * yes answer finishes the activity and pauses the network worker.
 */
package com.welreno.rcc.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.maps.MapActivity;
import com.google.gson.Gson;
import com.welreno.rcc.L;
import com.welreno.rcc.R;
import com.welreno.rcc.ZebraActivity;
import com.welreno.rcc.ZebraApplication;

public class JobActivity extends MapActivity implements JobListener {
    
    private static final String INST_PROGRESS = "progress";
    
    /**
     * Created in the constructor, so it posts to the thread that built the activity. JobListener
     * callbacks arrive on the NetManager worker thread, and UI work from them must be posted
     * through a handler like this.
     */
    protected Handler handler;
    protected Gson gson;
    /**
     * The saved state, true while a wait dialog should show; progressDialog belongs only to the
     * current window.
     */
    protected boolean progress;
    protected ProgressDialog progressDialog;

    public JobActivity() {
        handler = new Handler();
        gson = new Gson();
        progress = false;
        progressDialog = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INST_PROGRESS, progress);
        L.d("onSaveInstanceState " + getClass().getSimpleName());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        progress = savedInstanceState.getBoolean(INST_PROGRESS, false);
        L.d("onRestoreInstanceState " + getClass().getSimpleName());
    }

    /**
     * Registers on every resume, paired with onPause, so only the visible activity gets job
     * callbacks. The dialog itself is not saved, so a restored progress flag becomes a fresh
     * dialog here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (progress) {
            progressShow();
        }
        ((ZebraApplication)getApplication()).getNetManager().addListener(this);
    }

    /**
     * Unregisters before super.onPause, so no callback reaches this activity once it leaves the
     * front.
     */
    @Override
    protected void onPause() {
        ((ZebraApplication)getApplication()).getNetManager().removeListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with this window; progress is kept, so a new activity shows it again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    
    /**
     * When e is null, the null token is passed to hideSoftInputFromWindow unchanged.
     */
    protected void hideKeyboard(EditText e) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder token = null;
        if (e != null) {
            token = e.getWindowToken();
        }
        imm.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Acts only when the parent is a ZebraActivity; any other parent, or none, just logs an error
     * and leaves the tab bar as it was.
     */
    protected void setTabVisibility(int visibility) {
        Activity a = getParent();
        if (a instanceof ZebraActivity) {
            ((ZebraActivity)a).setTabWidgetVisibility(visibility);
        } else {
            L.e("Incorrect type of root activity.");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        // Back is always consumed and never reaches the default handler, so the activity closes
        // only through the question in back().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }
    
    public void back() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(R.string.asc_exit)
            .setCancelable(true)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exit();
                }
            })
            .setNegativeButton(R.string.no, null)
            .create().show();
    }

    /**
     * Also pauses the shared worker, which idles until the next put() unpauses it.
     */
    protected void exit() {
        finish();
        ((ZebraApplication)getApplication()).getNetManager().pause();
    }
    
    @Override
    public void onPreExecute(NetJob j) {}
    
    @Override
    public void onPostExecute(NetJob j) {}
    
    protected void progressShow() {
        // Dismisses any current dialog first, so repeated calls never leave an older dialog on
        // screen.
        progressHide();
        progressDialog = ProgressDialog.show(this, null, getString(R.string.wait));
        progress = true;
    }
    
    protected void progressHide() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progress = false;
    }
    
    protected boolean isRouteDisplayed() {
        return false;
    }

    protected void message(int msg, int btn) {
        new AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(msg)
            .setCancelable(true)
            .setPositiveButton(btn, null)
            .create().show();
    }
}
