/*
 * Shows a grid of frames with a banner ad. Tapping a frame stores its id in the shared
 * PhotoFrameApplication, then either opens EditImageActivity or just closes, depending on the
 * "CHANGE_FRAME" intent extra. Each opening of the banner is counted under "adCounter" in the
 * private "babyFrames" preferences. The count survives restarts, and once it reaches 5 the banner
 * is destroyed and hidden on the next opening or load.
 */
package com.briledor.baby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SelectFrameActivity extends Activity {
    private static final String LOG_TAG = "BannerAdListener";
    AdView adview;
    PhotoFrameApplication app;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    ProgressDialog progress;
    /**
     * Set from the "CHANGE_FRAME" extra, defaulting to false. When true, choosing a frame only
     * finishes this screen instead of also starting EditImageActivity.
     */
    boolean changeframe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frames);
        this.app = (PhotoFrameApplication) getApplication();
        this.changeframe = getIntent().getBooleanExtra("CHANGE_FRAME", false);
        this.prefs = getSharedPreferences("babyFrames", MODE_PRIVATE);
        // The grid's items come from ImageAdapter, and the click listener below uses each item's
        // id as the frame id.
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(new ImageAdapter(this));
        this.adview = (AdView) findViewById(R.id.adView_frame);
        this.adview.loadAd(new AdRequest.Builder().build());
        this.adview.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            // Hide the banner once it has been opened five times.
            @Override
            public void onAdLoaded() {
                editor = prefs.edit();
                if (prefs.getInt("adCounter", 0) >= 5) {
                    adview.destroy();
                    adview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdOpened() {
                Log.d(LOG_TAG, "onAdOpened");
                Toast.makeText(SelectFrameActivity.this, "onAdOpened", Toast.LENGTH_SHORT).show();
                editor = prefs.edit();
                int adCounter = prefs.getInt("adCounter", 0);
                // The counter stops at 5: an opening only increments it while it is below 5, and the
                // opening that brings it to 5 removes the banner, as a later load does.
                if (adCounter < 5) {
                    editor.putInt("adCounter", adCounter + 1);
                    editor.commit();
                }
                // adCounter holds the value read before the increment, so 4 here means the stored
                // count has just become 5. For example, a read of 4 stores 5 and removes the
                // banner on that same opening.
                if (adCounter >= 4) {
                    adview.destroy();
                    adview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(LOG_TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d(LOG_TAG, "onAdClosed");
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, final long id) {
                progress = ProgressDialog.show(SelectFrameActivity.this, "", "Loading...", true);
                // The frame id is stored on the application object before any screen change, so it
                // is already set when the next screen starts or this one closes.
                app.setFrameId(id);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // finish() runs in both cases, so this screen always leaves the back stack
                        // after a frame is picked.
                        if (!changeframe) {
                            startActivity(new Intent(getApplicationContext(), EditImageActivity.class));
                        }
                        finish();
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed here too, whether or not a listener already destroyed it after
        // the count reached 5.
        this.adview.destroy();
        super.onDestroy();
    }
}
