/*
 * Runs a review prompt driven by a launch counter kept in AppPreferences. onAppLaunch increments
 * the counter until it reaches 10 and then shows the first dialog instead. If the counter was
 * never stored it starts from 5, so the sixth launch shows the dialog. Yes in the first dialog
 * leads to the second dialog, which can open the store listing, and No leads to the third, which
 * can open a feedback page. Close in the first or second dialog resets the counter to 0, so the
 * prompt returns on the eleventh launch after that. Every other button writes -1, which stops
 * prompting for good.
 */
package org.garvivo.android.keigocatbattery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

public class ReviewPrompt {

	static String getVersionName(Context context) {
		return readVersionName(context);
	}

	/**
	 * A missing key yields 5, so new installs reach the prompt sooner than after a reset to 0.
	 */
	private static int getReviewCount() {
		AppPreferences pref = AppPreferences.getInstance();
		return pref.getInt("pref_key_new_review_count", 5);
	}

	/**
	 * Returns "" when the package info lookup throws NameNotFoundException; the trace is printed
	 * and no exception reaches the caller.
	 */
	private static String readVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		String version = "";
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private static void setReviewCount(int count) {
		AppPreferences pref = AppPreferences.getInstance();
		pref.putInt("pref_key_new_review_count", count);
	}

	@SuppressLint("InflateParams")
	private static void showFirstDialog(final Activity activity) {
		// The layout is inflated with no parent, hence the InflateParams suppression, and
		// setCancelable(false) leaves the three buttons as the only way to close the dialog.
		final View content = LayoutInflater.from(activity).inflate(R.layout.dialog_review_first, null);
		final ContentDialog dialog = new ContentDialog(activity);
		dialog.setContent(content);
		dialog.setCancelable(false);
		content.findViewById(R.id.ButtonClose).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
				setReviewCount(0);
			}
		});
		content.findViewById(R.id.ButtonYes).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.cancel();
				showSecondDialog(activity);
			}

		});
		content.findViewById(R.id.ButtonNo).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.cancel();
				showThirdDialog(activity);
			}

		});
		dialog.show();

	}

	public static void onAppLaunch(final Activity activity){
		int new_count = getReviewCount();
		// -1 is the terminal value written by the later dialogs, and once set the counter is never
		// read again for prompting.
		if(new_count==-1){
			return;
		}
		// Showing the dialog leaves the counter at 10 until a button writes a new value, so if no
		// button is pressed the dialog appears again on the next launch.
		if (new_count == 10) {
			showFirstDialog(activity);
		} else {
			setReviewCount(new_count + 1);
		}
	}

	@SuppressLint("InflateParams")
	private static void showSecondDialog(final Activity activity) {
		final View content = LayoutInflater.from(activity).inflate(R.layout.dialog_review_second, null);
		final ContentDialog dialog = new ContentDialog(activity);
		dialog.setContent(content);
		dialog.setCancelable(false);
		content.findViewById(R.id.ButtonClose).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
				setReviewCount(0);
			}
		});
		content.findViewById(R.id.ButtonYes).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.cancel();
				// -1 is written before the store is launched, so the prompt ends even when no app
				// can open the market: URI and the exception is swallowed.
				setReviewCount(-1);
				try {
					final String packageName = activity.getPackageName();
					Uri uri = Uri.parse("market://details?id=" + packageName);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}catch(ActivityNotFoundException ex){
				}
			}

		});
		content.findViewById(R.id.ButtonNo).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.cancel();
				setReviewCount(-1);
			}

		});
		dialog.show();

	}

	@SuppressLint("InflateParams")
	private static void showThirdDialog(final Activity activity) {
		final View content = LayoutInflater.from(activity).inflate(R.layout.dialog_review_third, null);
		final ContentDialog dialog = new ContentDialog(activity);
		dialog.setContent(content);
		dialog.setCancelable(false);
		content.findViewById(R.id.ButtonClose).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
				setReviewCount(-1);
			}
		});
		content.findViewById(R.id.ButtonYes).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
				setReviewCount(-1);
				String lang = ActionHelper.isJapanese() ? "ja" : "en";
				// The feedback page receives the language code ("ja" or "en"), the package name
				// and the version name from readVersionName as query parameters.
				String url = "https://feedback.example/m/feedback.php?l=" + lang + "&pkg=" + activity.getPackageName() + "&v=" + getVersionName(activity.getApplicationContext());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		});
		content.findViewById(R.id.ButtonNo).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
				setReviewCount(-1);
			}
		});
		dialog.show();

	}

}
