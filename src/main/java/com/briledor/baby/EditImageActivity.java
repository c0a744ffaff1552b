/*
 * Shows the selected photo under the selected frame and saves the result. onCreate loads the photo
 * once, scaled down, from the Uri the application holds. onResume draws the application's current
 * frame over it into framed, so a frame changed on SelectFrameActivity shows on return. OK writes
 * framed to a JPEG and passes its path to PreviewActivity as IMAGE_DATA.
 */
package com.briledor.baby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.briledor.baby.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The chosen photo inside the chosen frame; OK saves both as one JPEG and opens the preview.
 */
public class EditImageActivity extends Activity implements View.OnClickListener {

	/**
	 * Bound on the longer side after power-of-two subsampling. For example, a 4000x3000 photo gets
	 * a sample size of 4 and loads as 1000x750.
	 */
	private static final int MAX_SIZE = 1024;
	PhotoFrameApplication app;
	ImageView image;
	Bitmap photo, framed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_image);
		app = (PhotoFrameApplication) getApplication();
		image = (ImageView) findViewById(R.id.image);
		((Button) findViewById(R.id.selectFrameBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.okBtn)).setOnClickListener(this);

		// Any failure to open or decode gives null here. Calling finish inside onCreate skips
		// onStart and onResume, so drawFrame never sees a null photo.
		photo = loadPhoto();
		if (photo == null) {
			Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also on return from SelectFrameActivity with CHANGE_FRAME: the new frame shows.
		framed = drawFrame();
		// framed is kept because OK saves what was last drawn, not a fresh composite.
		image.setImageBitmap(framed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectFrameBtn:
			Intent intent = new Intent(getApplicationContext(), SelectFrameActivity.class);
			intent.putExtra("CHANGE_FRAME", true);
			startActivity(intent);
			break;
		case R.id.okBtn:
			intent = new Intent(getApplicationContext(), PreviewActivity.class);
			// The file is written on the UI thread before the preview starts.
			intent.putExtra("IMAGE_DATA", saveImage());
			startActivity(intent);
			break;
		}
	}

	// Reads the selected photo (file or content Uri), scaled down so its longer side fits MAX_SIZE.
	private Bitmap loadPhoto() {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only outWidth and outHeight and no pixels. It consumes the
			// stream, so the stream is opened a second time for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(app.getSelectedImageUri());
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Integer division. For 2048 wide: 2048/1 and 2048/2 = 1024? No, 2048/2 = 1024 is not
			// above 1024, so the loop stops at a sample size of 2.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(app.getSelectedImageUri());
			// decodeStream returns null for data it can't decode. That null reaches onCreate like
			// an exception would.
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// The photo with the application's frame stretched over it.
	private Bitmap drawFrame() {
		Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The photo goes down first and the frame after it, so the frame's opaque parts cover the
		// photo and its transparent parts let the photo show.
		canvas.drawBitmap(photo, 0, 0, null);
		// The frame id is a drawable id, such as the ones ImageAdapter reports as item ids. It is
		// cast to int for getResources.
		Drawable frame = getResources().getDrawable((int) app.getFrameId());
		frame.setBounds(0, 0, result.getWidth(), result.getHeight());
		frame.draw(canvas);
		return result;
	}

	// Writes the framed photo as a JPEG; gives its path, or null when it can't be written (the
	// preview then says it failed).
	private String saveImage() {
		// The millisecond timestamp gives each save its own file name. createRootDirectory makes
		// the folder first.
		File file = new File(CommonUtils.createRootDirectory(), "KidsFrame" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 90. JPEG stores no alpha, so transparent areas of the composite lose their
			// transparency.
			framed.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
