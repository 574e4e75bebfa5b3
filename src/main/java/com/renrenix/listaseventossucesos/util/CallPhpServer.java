/*
 * Sends HTTPS GET requests to PHP endpoints and returns each response body as a string, or null
 * when anything fails. The constructor reads the user id and language from the default shared
 * preferences once. The request methods build a query string from a shared code constant plus
 * purchase tokens, the package name or an encrypted uid from cryptData, and pass it to readData.
 * readData opens the connection, joins the body's lines through getStringFromInputStream and turns
 * each "&coma;" marker into an apostrophe. Each request blocks the calling thread until the
 * response is read or fails.
 */
package com.renrenix.listaseventossucesos.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class CallPhpServer {

	public static final String TAG = "c.d.conseguirobjetivos";
	public static final String tag = "c.d.conseguirobjetivos";
	public HashMap<String, String> charMap = new HashMap<String, String>();
	String app = "objetivos";
	Activity activity;
	String dataToEncrypt = "";
	String uid;
	SharedPreferences sp;
	String language = "";
	String text;
	String serverUrl = "https://api.example/123supermind/";
	public static final String newCode = "SERVER_CODE_PLACEHOLDER";

	/**
	 * uid falls back to an empty string and language to "en"; both are read once here, so this
	 * instance does not see later preference changes.
	 */
	public CallPhpServer(Activity activity) {

		sp = PreferenceManager.getDefaultSharedPreferences(activity);
		uid = sp.getString("uid", "");
		language = sp.getString("language", "en");
		this.activity = activity;
	}

	/**
	 * Asks the server whether ads should be shown.
	 * 
	 * @return the server response, or null on error
	 */
	public String checkAds() {

		// check the ads
		String text = readData("https://api.example/math_server/check_ads.php?seccode="
				+ newCode + "&app=listas");
		return text;
	}

	/**
	 * Returns the raw server body, or null from readData; the caller has to interpret the text
	 * itself.
	 */
	public String checkValidToken(String pToken, String productId) {

		String text = readData("https://api.example/inappcheck/check_purchase.php?servercode="
				+ newCode
				+ "&p_token="
				+ pToken
				+ "&product_id="
				+ productId
				+ "&package_name=" + activity.getPackageName());

		return text;
	}

	public static boolean isOnline(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// An active network that is connected or still connecting counts as online; having no
		// active network at all gives false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Uses a different endpoint from checkPToken and sends the package name under the key app_name
	 * rather than package_name.
	 */
	public String sendPToken(String pToken, String productId) {

		String text = readData("https://api.example/math_server/notify_purchase2.php?seccode="
				+ newCode
				+ "&p_token="
				+ pToken
				+ "&product_id="
				+ productId
				+ "&app_name=" + activity.getPackageName());

		return text;
	}

	public String checkPToken(String pToken, String productId) {

		String text = readData("https://api.example/math_server/purchase_check2.php?seccode="
				+ newCode
				+ "&p_token="
				+ pToken
				+ "&product_id="
				+ productId + "&package_name=" + activity.getPackageName());

		return text;
	}

	public String insertClick() {

		// If encryption fails, cryptData returns null, and string concatenation then sends the
		// literal text "null" as the code.
		String code = cryptData(uid);
		String text = readData(serverUrl + "insertclick.php?code=" + code
				+ "&uid=" + uid);
		return text;

	}

	public String notifyShared() {

		String code = cryptData(uid);

		// This local uid hides the field: the code above was built from the field's value (empty
		// by default), while the query uses "uniduser" when no uid is stored, so the two can
		// differ.
		String uid = sp.getString("uid", "uniduser");
		String text = readData(serverUrl + "notifyshared.php?code=" + code
				+ "&uid=" + uid + "&language=" + this.language + "&app="
				+ this.app);
		return text;

	}

	public String insertNewUser() {

		String code = cryptData(uid);

		String uid = sp.getString("uid", "uniduser");
		String text = readData(serverUrl + "insertnewuser.php?code=" + code
				+ "&uid=" + uid + "&language=" + this.language + "&app="
				+ this.app);
		// Only an exact "ok" body marks the user as saved; commit writes the flag synchronously,
		// and the method returns the same message whatever the server replied.
		if (text != null && text.equals("ok"))

			sp.edit().putBoolean("usersaved", true).commit();

		return "User identified.";
	}

	/***
	 * Encrypts the data with MCrypt and returns it as hex.
	 * 
	 * @param dataToEncrypt
	 * @return the hex string, or null on error
	 */
	public String cryptData(String dataToEncrypt) {
		// Stays null when MCrypt throws, because the exception is only logged.
		String sendCode = null;
		try {
			sendCode = MCrypt.bytesToHex(new MCrypt().encrypt(dataToEncrypt));

		} catch (Exception e1) {
			Log.d(TAG, "Error crypting data");
		}

		return sendCode;

	}

	public String readData(String url) {
		try {

			URL murl = new URL(url);
			HttpsURLConnection conn = (HttpsURLConnection) murl
					.openConnection();
			// Only the connect step is limited to 4000 ms; no read timeout is set here, so a slow
			// body can keep the thread waiting.
			conn.setConnectTimeout(4000);

			// For an HTTP status of 400 or above this call throws, which the catch below turns
			// into null.
			final InputStream in = conn.getInputStream();

			final String data = getStringFromInputStream(in);
			in.close();

			// replaceAll treats its pattern as a regex, but "&coma;" contains no special
			// characters, so it matches literally: "it&coma;s" becomes "it's".
			if (data.contains("&coma;")) {
				return data.replaceAll("&coma;", "'");
			}

			return data;

		} catch (Exception e) {
			// A malformed URL, a non-HTTPS URL (the cast fails), a timeout or an error status all
			// end here with null.
			Log.d(TAG, "ERROR REDING HTTPS URL");
			return null;
		}

	}

	/**
	 * Lines are appended without separators, so a body of "a\nb" becomes "ab"; an IOException
	 * partway through returns whatever was read before it.
	 */
	private static String getStringFromInputStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		String line;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

}
