/*
 * Shows a saved framed image whose file path arrives in the IMAGE_DATA extra, scaling it to the
 * full screen height with its aspect ratio kept. If the file can't be decoded it shows an error
 * toast and closes. A delete button removes the file after confirmation and closes the screen; a
 * share button sends the file as a JPEG together with a store link to the app.
 */
package com.briledor.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class PreviewActivity extends Activity {

	ImageView image;
	ImageButton deleteBtn, shareBtn;
	PhotoFrameApplication app;
	String imageUrl;
	AlertDialog rateDialog;
	Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		app = (PhotoFrameApplication) getApplication();
		image = (ImageView) findViewById(R.id.image);
		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);

		imageUrl = getIntent().getStringExtra("IMAGE_DATA");
		// The success toast shows before the file is decoded, so it appears even when loading then
		// fails.
		Toast.makeText(this, "Successfully Saved...", Toast.LENGTH_LONG).show();
		
		int height, width;
		System.gc();
		try {
			bitmap = BitmapFactory.decodeFile(imageUrl);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			height = dm.heightPixels;

			// decodeFile returns null for a missing or unreadable file; the screen closes rather
			// than dividing by a null bitmap's size.
			if (bitmap == null) {
				Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Keeps the aspect ratio at full screen height, e.g. a 1080x1920 bitmap on a
		// 1280-pixel-high screen gets width 1080*1280/1920 = 720.
		width = (bitmap.getWidth() * height) / bitmap.getHeight();
		image.getLayoutParams().width = width;
		image.getLayoutParams().height = height;
		image.setImageBitmap(bitmap);

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(PreviewActivity.this);
					builder.setTitle("Confirm delete").setMessage("Are you sure you want to delete this photo?")
							.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The delete result is not checked; the screen closes either
									// way.
									new File(imageUrl).delete();
									finish();
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} catch (Exception e) {

				}
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");
					// Shares the same file path that was decoded above, as a file URI.
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageUrl)));
					share.putExtra(Intent.EXTRA_SUBJECT,
							"Check out " + ApplicationProperties.appname);
					// The store link is sent as HTML so receiving apps can show the app name as a
					// link.
					share.putExtra(
							Intent.EXTRA_TEXT,
							Html.fromHtml("<a href='market://details?id="
									+ getApplicationContext().getPackageName()+ "'>"+ ApplicationProperties.appname+ "</a>"));
					startActivity(share);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
