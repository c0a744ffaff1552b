/*
 * Start screen where the user takes a photo or picks one from the gallery; the result URI goes
 * into PhotoFrameApplication before SelectFrameActivity opens. On creation it wires six promo
 * slots, and when a network is present a background task fetches a JSON reply that fills them and
 * sets the shared ad flag, which in turn triggers an interstitial load. From the third process
 * start on, a dialog offers share, more-apps and rate actions. The camera output URI is kept in
 * instance state so it survives the activity being recreated while the camera app is in front.
 */
package com.briledor.baby;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoSelectionActivity extends Activity implements View.OnClickListener {

	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result.
	 */
	private static final int IMG_FROM_CAMERA = 1;
	private static final int IMG_FROM_GALLERY = 2;
	PhotoFrameApplication app;
	private Uri imgImageCaptureUri;
	WebAPIRequest web = new WebAPIRequest();
	Dialog moreAppDialog;
	String responce;
	int appcounter = 0;
	private PublisherInterstitialAd interstitialAd;

	/**
	 * Index i in both arrays matches slot moreapp(i+1) and entry i of the fetched "data" array and
	 * of ApplicationProperties.jArrayApps.
	 */
	TextView tvAdTitle[] = new TextView[6];
	ImageView ivAdIcons[] = new ImageView[6];

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the shared URI keeps its last value.
		if (resultCode == RESULT_OK) {
			Intent i = new Intent(getApplicationContext(), SelectFrameActivity.class);
			switch (requestCode) {
			case IMG_FROM_CAMERA:
				// The camera writes to the file chosen in onClick, so the stored field, not the
				// returned intent, gives the URI.
				app.setSelectedImageUri(imgImageCaptureUri);
				app.setFromCamera(true);
				startActivity(i);
				break;
			case IMG_FROM_GALLERY:
				// The picker returns the image URI in the intent's data.
				imgImageCaptureUri = data.getData();
				app.setSelectedImageUri(imgImageCaptureUri);
				app.setFromCamera(false);
				startActivity(i);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectPhoto:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "Complete action using"), IMG_FROM_GALLERY);
			break;
		case R.id.takePhoto:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The folder is created first so the camera app has somewhere to write its output
			// file.
			File folder = new File(Environment.getExternalStorageDirectory() + "/Kids Photo Frames/temp");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// A millisecond timestamp in the name keeps each capture in its own file.
			imgImageCaptureUri = Uri.fromFile(new File(folder, "KidsFrame" + String.valueOf(System.currentTimeMillis())
					+ ".jpg"));

			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgImageCaptureUri);
			try {
				intent.putExtra("return-data", true);
				startActivityForResult(intent, IMG_FROM_CAMERA);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;

		case R.id.moreapp1:
			gotoMarket(0);
			break;
		case R.id.moreapp2:
			gotoMarket(1);
			break;
		case R.id.moreapp3:
			gotoMarket(2);
			break;
		case R.id.moreapp4:
			gotoMarket(3);
			break;
		case R.id.moreapp5:
			gotoMarket(4);
			break;
		case R.id.moreapp6:
			gotoMarket(5);
			break;
		}
	}

	/**
	 * Opens the "appurl" of entry pos in ApplicationProperties.jArrayApps; if the entry is missing
	 * or no app handles the URI, the exception is caught and nothing opens.
	 */
	public void gotoMarket(int pos) {
		try {
			String url = ApplicationProperties.jArrayApps.getJSONObject(pos).getString("appurl");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW);
			goToMarket.setData(Uri.parse(url));
			startActivity(goToMarket);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoselection);

		app = (PhotoFrameApplication) getApplication();
		interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		interstitialAd.setAdListener(new InterstitialAdListener());

		((ImageView) findViewById(R.id.takePhoto)).setOnClickListener(this);
		((ImageView) findViewById(R.id.selectPhoto)).setOnClickListener(this);

		ivAdIcons[0] = (ImageView) findViewById(R.id.moreapp1);
		ivAdIcons[1] = (ImageView) findViewById(R.id.moreapp2);
		ivAdIcons[2] = (ImageView) findViewById(R.id.moreapp3);
		ivAdIcons[3] = (ImageView) findViewById(R.id.moreapp4);
		ivAdIcons[4] = (ImageView) findViewById(R.id.moreapp5);
		ivAdIcons[5] = (ImageView) findViewById(R.id.moreapp6);

		ivAdIcons[0].setOnClickListener(this);
		ivAdIcons[1].setOnClickListener(this);
		ivAdIcons[2].setOnClickListener(this);
		ivAdIcons[3].setOnClickListener(this);
		ivAdIcons[4].setOnClickListener(this);
		ivAdIcons[5].setOnClickListener(this);

		tvAdTitle[0] = (TextView) findViewById(R.id.moreapp_tv1);
		tvAdTitle[1] = (TextView) findViewById(R.id.moreapp_tv2);
		tvAdTitle[2] = (TextView) findViewById(R.id.moreapp_tv3);
		tvAdTitle[3] = (TextView) findViewById(R.id.moreapp_tv4);
		tvAdTitle[4] = (TextView) findViewById(R.id.moreapp_tv5);
		tvAdTitle[5] = (TextView) findViewById(R.id.moreapp_tv6);

		// Reads the launch count that PhotoFrameApplication.onCreate has already raised for this
		// process.
		appcounter = getSharedPreferences("babyFrames", MODE_PRIVATE).getInt("appcounter", 0);

		ApplicationProperties.setAdDetail(); 
		if (isNetworkAvailable(getApplicationContext())) {
			new PrefetchData().execute();
		}
		
		// The dialog shows only when the count exceeds 2, e.g. from the third process start on.
		if (appcounter > 2) {
			moreAppDialog = new Dialog(this);
			moreAppDialog.setContentView(R.layout.moreapp);
			moreAppDialog.setTitle("You May Like To...");

			Button btnshareapp = (Button) moreAppDialog.findViewById(R.id.btnshareapp);
			Button btnmoreapp = (Button) moreAppDialog.findViewById(R.id.btnmoreapp);
			Button btnrateapp = (Button) moreAppDialog.findViewById(R.id.btnrateapp);

			btnshareapp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(Intent.EXTRA_SUBJECT, ApplicationProperties.appname);
						String sAux = "\nLet me recommand you this application!\n\n";
						sAux = sAux + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()
								+ "\n\n";
						i.putExtra(Intent.EXTRA_TEXT, sAux);
						startActivity(Intent.createChooser(i, "choose one"));
					} catch (Exception e) {
					}
				}
			});

			btnmoreapp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW);
						goToMarket.setData(Uri.parse("market://search?q=pub:" + ApplicationProperties.developername));
						startActivity(goToMarket);
					} catch (Exception e) {
					}
				}
			});

			btnrateapp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
			moreAppDialog.show();
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera target saved in onSaveInstanceState so onActivityResult can still
		// hand it on after recreation.
		if (savedInstanceState.containsKey("cameraImageUri")) {
			imgImageCaptureUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imgImageCaptureUri != null) {
			outState.putString("cameraImageUri", imgImageCaptureUri.toString());
		}
	}

	private class PrefetchData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The launch count is passed as a query parameter of the request.
			String url = "http://kidsframe.example/apps/KidsFrame_getAppDetails.php?appcounter=" + appcounter;
			// Runs off the main thread; the reply is kept in a field for onPostExecute, which runs
			// on the main thread and may touch views.
			responce = web.performGet(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// A null or malformed reply throws here and is caught below, so slots keep their
				// defaults and the ad flag keeps its old value.
				JSONObject json = new JSONObject(responce);
				JSONArray jArray = json.getJSONArray("data");
				 
				// Only a "Y" answer, ignoring case and surrounding spaces, enables ads; any other
				// value turns them off.
				if(json.getString("canShowAd").trim().equalsIgnoreCase("Y"))
				{
					app.setShowAd(true);
				}
				else
				{
					app.setShowAd(false);	
				}
				if (app.getShowAd()) {
					loadInterstitial();
				}
				 
				// Expects at least six entries; with fewer, getJSONObject throws partway and slots
				// already filled stay filled.
				for (int i = 0; i < 6; i++) {
					JSONObject obj = jArray.getJSONObject(i);
					// A blank appurl leaves the entry in ApplicationProperties and the title
					// unchanged, but the icon below is still loaded.
					if (!jArray.getJSONObject(i).getString("appurl").trim().equalsIgnoreCase("")) {
						ApplicationProperties.replaceJson(obj, i);					 
						tvAdTitle[i].setText(obj.getString("appname"));
					}
					
					// Picasso loads the icon asynchronously, showing the launcher icon until it
					// arrives.
					if (!obj.getString("appicon").trim().equals("")) {
						Picasso.with(getApplicationContext())
								.load(Uri.parse(obj.getString("appicon").trim()))
								.placeholder(R.drawable.ic_launcher)
								.into(ivAdIcons[i], new Callback() {
									@Override
									public void onSuccess() {
									}

									@Override
									public void onError() {
									}
								});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The ad is usually not ready right after loadAd, so showInterstitial does nothing here and
	 * the listener's onAdLoaded shows it once loading finishes.
	 */
	public void loadInterstitial() {
		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
		showInterstitial();
	}

	public static boolean isNetworkAvailable(Context context) { 
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only checks that an active network exists, not that it can reach the server.
		return (connectivity.getActiveNetworkInfo() != null);
	}

	public void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
  
	private class InterstitialAdListener extends AdListener {
		@Override
		public void onAdLoaded() {
			// Shows the interstitial as soon as the load started in loadInterstitial finishes.
			showInterstitial();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
		}

		@Override
		public void onAdOpened() {
		}

		@Override
		public void onAdLeftApplication() {
		}

		@Override
		public void onAdClosed() {
		}
	}
}
