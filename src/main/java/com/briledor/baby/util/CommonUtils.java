/*
 * Returns the "Kids Photo Frames" folder on external storage, creating it and any missing parents
 * when absent.
 */
package com.briledor.baby.util;

import android.os.Environment;

import java.io.File;

public class CommonUtils {

	public static File createRootDirectory() {
		File folder = new File(Environment.getExternalStorageDirectory(), "Kids Photo Frames");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}
}
