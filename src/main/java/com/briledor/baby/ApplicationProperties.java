/*
 * Holds app-wide static settings: the app and developer names and a JSON array of more-apps
 * entries. setAdDetail rebuilds the array from six built-in entries, each with a name, a market
 * link and an empty icon, and replaceJson then overwrites single positions.
 */
package com.briledor.baby;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationProperties {

	public static String appname = "Kids Photo Frames";
	public static String developername = "Briledor";
	public static JSONArray jArrayApps = new JSONArray();

	private static final String[][] DEFAULT_APPS = {
			{ "Birthday Album", "com.briledor.birthdayalbum" },
			{ "Christmas Frames", "com.briledor.christmasframes" },
			{ "Magic Frames", "com.briledor.magicframes" },
			{ "Valentine Frames", "com.briledor.valentineframes" },
			{ "Wedding Album", "com.briledor.weddingalbum" },
			{ "Wedding Frames", "com.briledor.weddingframes" } };

	public static void setAdDetail() {
		// A new array on each call, so a second call gives six entries, not twelve.
		jArrayApps = new JSONArray();
		try {
			for (String[] app : DEFAULT_APPS) {
				JSONObject obj = new JSONObject();
				obj.put("appname", app[0]);
				obj.put("appurl", "market://details?id=" + app[1]);
				obj.put("appicon", "");
				jArrayApps.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void replaceJson(JSONObject obj, int pos) throws JSONException {
		// JSONArray.put(index, value) replaces the entry at that index, pads with nulls past the
		// end, and throws on a negative index.
		jArrayApps.put(pos, obj);
	}

	public static String getCurrentDate() {
		// Locale.US keeps the digits ASCII, and the year-month-day text with fixed widths sorts in
		// date order.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
