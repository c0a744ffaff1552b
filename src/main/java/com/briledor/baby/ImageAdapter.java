/*
 * Feeds a GridView thirty frame drawables, in array order, as square thumbnails. Both the item and
 * the item id of a position are the frame's drawable id, so a tapped position maps directly to a
 * resource.
 */
package com.briledor.baby;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {

	/**
	 * Array order is grid order: position 4 shows d5. Adding an entry here adds a cell to the
	 * grid.
	 */
	private static final int[] FRAMES = { R.drawable.d1, R.drawable.d2, R.drawable.d3, R.drawable.d4, R.drawable.d5,
			R.drawable.d6, R.drawable.d7, R.drawable.d8, R.drawable.d9, R.drawable.d10, R.drawable.d11, R.drawable.d12,
			R.drawable.d13, R.drawable.d14, R.drawable.d15, R.drawable.d16, R.drawable.d17, R.drawable.d18,
			R.drawable.d19, R.drawable.d20, R.drawable.d21, R.drawable.d22, R.drawable.d23, R.drawable.d24,
			R.drawable.d25, R.drawable.d26, R.drawable.d27, R.drawable.d28, R.drawable.d29, R.drawable.d30 };

	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return FRAMES.length;
	}

	@Override
	public Object getItem(int position) {
		// The drawable id, boxed as an Integer.
		return FRAMES[position];
	}

	// The item id is the frame's drawable id: it is what SelectFrameActivity records.
	@Override
	public long getItemId(int position) {
		return FRAMES[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views already carry the size and scale type from when they were created, so
		// only their image is replaced.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// 100 dp in pixels. At a density of 2.0 this gives a 200 px square.
			int size = (int) (100 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			// FIT_XY stretches each frame to the square, whatever its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		imageView.setImageResource(FRAMES[position]);
		return imageView;
	}
}
