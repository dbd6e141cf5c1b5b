/*
 * Draws home-screen widgets from the small widget layout, showing one of four frames picked from
 * the shared battery level and each widget's saved design, and makes a tap on the picture open
 * MainActivity. Three paths trigger a redraw. The framework's onUpdate covers the ids it passes. A
 * BATTERY_CHANGED broadcast redraws every widget bound to this provider. A PREF_CHANGED broadcast
 * redraws only the widget named in its extras. Each redraw reads BatteryState.level when it runs.
 * Removing a widget resets its design in AppPreferences.
 */
package org.garvivo.android.keigocatbattery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class PesoWidgetProvider extends AppWidgetProvider {

	/**
	 * Base of the click intent's data URI. Appending the widget id makes each widget's intent
	 * differ in its data, and PendingIntent matching compares data but not extras, so each widget
	 * gets its own pending intent instead of sharing one.
	 */
	private static final Uri contentUri = Uri.parse("content://org.garvivo.android.keigocatbattery");

	/**
	 * Sent as the is_big extra in the click intent; this provider always sends false.
	 */
	private static boolean isBig = false;

	private static void clearWidgetData(Context cx, int widgetId){
		
		AppPreferences store = AppPreferences.getInstance();
		
		store.resetWidgetDesign(widgetId);
	}
	
	
	public static int[] getWidgetIds(Context cx) {
		ComponentName provider = new ComponentName(cx,  PesoWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(cx);
		return manager.getAppWidgetIds(provider);
	}

	
	/**
	 * Buckets the level into four frames of the design's row: 0–24 gives column 0, 25–49 column 1,
	 * 50–74 column 2, and anything else goes to column 3, which covers 75 and above and also
	 * negative values. For example, level 60 gives column 2 and level 80 gives column 3. The
	 * design value is used directly as the row index.
	 */
	private static int pickKumamonImage(int design, int level){
		if(0 <= level && level <=24){
			return KumamonTable.WIDGET_FRAME_IDS[design][0];
		}else if(25 <= level && level <=49){
			return KumamonTable.WIDGET_FRAME_IDS[design][1];
		}else if(50 <= level && level <=74){
			return KumamonTable.WIDGET_FRAME_IDS[design][2];
		}else{
			return KumamonTable.WIDGET_FRAME_IDS[design][3];
		}
	}
	
	
	private static void updateWidget(Context cx, int appwidgetId) {
		RemoteViews remoteViews;

		remoteViews = new RemoteViews(cx.getPackageName(), R.layout.widget);
		
		AppPreferences store = AppPreferences.getInstance();

		int design = store.getWidgetDesign(appwidgetId);
		
		int level = BatteryState.level;
		
		remoteViews.setImageViewResource(R.id.ImageKumamon, pickKumamonImage(design, level) );
		
		
		Uri dataUri = ContentUris.withAppendedId(contentUri, appwidgetId);
		
		Intent intent = new Intent(cx, MainActivity.class);
		intent.setData(dataUri);
		intent.putExtra("is_big", isBig);

		// Every widget uses request code 0, so only the distinct data URI keeps their pending
		// intents apart.
		PendingIntent pendingIntent = PendingIntent.getActivity(cx, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		remoteViews.setOnClickPendingIntent(R.id.ImageKumamon, pendingIntent);

		AppWidgetManager manager = AppWidgetManager.getInstance(cx);

		manager.updateAppWidget(appwidgetId, remoteViews);
	}
	
	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		super.onDeleted(context, appWidgetIds);
		// Reset the stored design of each removed id so no saved design remains for a widget the
		// host no longer shows.
		for(int appWidgetId : appWidgetIds){
			clearWidgetData(context, appWidgetId);
		}
		
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The base class routes the standard widget actions to onUpdate, onDeleted and the others;
		// the app's own actions are handled after it.
		super.onReceive(context, intent);
		
		String action = intent.getAction();
		if( TextUtils.equals(action, "org.garvivo.android.keigocatbattery.action.BATTERY_CHANGED")){
			// Collects every id currently bound to this provider, so one broadcast refreshes all
			// placed widgets; an empty array draws nothing.
			int[] widgetIds = getWidgetIds(context); 
			for(int appWidgetId : widgetIds){
				updateWidget(context, appWidgetId);
			}
		}else if( TextUtils.equals(action, "org.garvivo.android.keigocatbattery.action.PREF_CHANGED")){
			Bundle extras = intent.getExtras();
			// If the extra is absent, id 0 is used.
			int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			updateWidget(context, appWidgetId);
		}
	}
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetId);
		}
	}

	
	
}
