/*
 * Keeps state that one screen sets and the next reads for as long as the process lives: the frame
 * id, the chosen image URI, whether it came from the camera, and whether interstitial ads may
 * show. On each process start it updates the "babyFrames" preferences, zeroing the daily ad
 * counter on a new date and raising the launch count that PhotoSelectionActivity reads.
 */
package com.briledor.baby;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;

import com.briledor.baby.util.CommonUtils;

public class PhotoFrameApplication extends Application {

    private long frameId;
    private Uri selectedImageUri;
    private boolean fromCamera;
    /**
     * Stays false until the server reply in PhotoSelectionActivity sets it.
     */
    private boolean showAd;

    public boolean getShowAd() {
		return showAd;
	}

	public void setShowAd(boolean showAd) {
		this.showAd = showAd;
	}
	private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private int totalCount;
    
    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("babyFrames", MODE_PRIVATE);
		editor = prefs.edit();
		// The "no" default means nothing is stored yet; both branches store today's date and zero
		// the counter, so it restarts once per date string.
		String lastdate = prefs.getString("lastdate", "no");
		if (lastdate.equals("no")) {
			editor.putString("lastdate", ApplicationProperties.getCurrentDate());
			editor.putInt("adCounter", 0);
		} else {
			if (!lastdate.equals(ApplicationProperties.getCurrentDate())) {
				editor.putString("lastdate", ApplicationProperties.getCurrentDate());
				editor.putInt("adCounter", 0);
			}
		}
		// Counts process starts, not screen openings; e.g. a stored 2 becomes 3.
		totalCount=prefs.getInt("appcounter", 0);
		totalCount++;
		editor.putInt("appcounter",totalCount);
		editor.commit();
        CommonUtils.createRootDirectory();
    }

    public long getFrameId() {
        return frameId;
    }

    public void setFrameId(long frameId) {
        this.frameId = frameId;
    }

    public Uri getSelectedImageUri() {
        return selectedImageUri;
    }

    public boolean isFromCamera() {
        return fromCamera;
    }

    public void setFromCamera(boolean fromCamera) {
        this.fromCamera = fromCamera;
    }

    public void setSelectedImageUri(Uri uri) {
        this.selectedImageUri = uri;
    }
    
}
