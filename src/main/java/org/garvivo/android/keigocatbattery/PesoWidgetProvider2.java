/*
 * Same widget logic as the small provider, but it draws the widget2 layout and sends is_big as
 * true. The framework's onUpdate, a BATTERY_CHANGED broadcast covering every id of this provider,
 * and a PREF_CHANGED broadcast for a single id all redraw through updateWidget. Each redraw pairs
 * the saved per-widget design with the current BatteryState.level to choose a frame. onDeleted
 * resets the design stored for each removed widget.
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

public class PesoWidgetProvider2 extends AppWidgetProvider {
	
	/**
	 * The widget id is appended to this URI as the intent data, which keeps each widget's pending
	 * intent distinct even though all share request code 0.
	 */
	private static final Uri contentUri = Uri.parse("content://org.garvivo.android.keigocatbattery");
	
	/**
	 * This provider's value for the is_big extra; it is the only field that differs from the small
	 * provider.
	 */
	private static boolean isBig = true;
	
	private static void clearWidgetData(Context cx, int widgetId){
		
		AppPreferences store = AppPreferences.getInstance();
		
		store.resetWidgetDesign(widgetId);
	}
	
	
	public static int[] getWidgetIds(Context cx) {
		// Lists only ids bound to this provider class, so widgets of the small provider are never
		// redrawn here.
		ComponentName provider = new ComponentName(cx,  PesoWidgetProvider2.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(cx);
		return manager.getAppWidgetIds(provider);
	}

	
	
	/**
	 * Four equal level bands pick the frame column: 0–24, 25–49, 50–74, and everything else,
	 * including negatives, in the last. For example, level 30 selects column 1 of the design's row
	 * in KumamonTable.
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

		remoteViews = new RemoteViews(cx.getPackageName(), R.layout.widget2);
		
		AppPreferences store = AppPreferences.getInstance();

		int design = store.getWidgetDesign(appwidgetId);
		
		int level = BatteryState.level;

		// Sets the frame on a fresh RemoteViews each time, and updateAppWidget then replaces the
		// widget's whole view with it.
		remoteViews.setImageViewResource(R.id.ImageKumamon, pickKumamonImage(design, level) );


		Uri dataUri = ContentUris.withAppendedId(contentUri, appwidgetId);
		
		Intent intent = new Intent(cx, MainActivity.class);
		intent.setData(dataUri);
		intent.putExtra("is_big", isBig);

		// Without per-widget data, a second widget's intent would match the first one's and reuse
		// its pending intent and extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(cx, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		remoteViews.setOnClickPendingIntent(R.id.ImageKumamon, pendingIntent);

		AppWidgetManager manager = AppWidgetManager.getInstance(cx);

		manager.updateAppWidget(appwidgetId, remoteViews);
	}
	
	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		super.onDeleted(context, appWidgetIds);
		for(int appWidgetId : appWidgetIds){
			// Clears each removed widget's saved design in AppPreferences.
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

		// Framework actions reach onUpdate and onDeleted through this call; the two app actions
		// are matched afterward.
		super.onReceive(context, intent);

		String action = intent.getAction();
		if( TextUtils.equals(action, "org.garvivo.android.keigocatbattery.action.BATTERY_CHANGED")){
			int[] widgetIds = getWidgetIds(context); 
			for(int appWidgetId : widgetIds){
				updateWidget(context, appWidgetId);
			}
		}else if( TextUtils.equals(action, "org.garvivo.android.keigocatbattery.action.PREF_CHANGED")){
			Bundle extras = intent.getExtras();
			// Redraws just the widget whose settings changed, defaulting to id 0 when the extra is
			// missing.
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
