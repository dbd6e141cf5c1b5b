/*
 * A broadcast receiver that returns at once for a null intent and otherwise compares the action
 * with ACTION_MY_PACKAGE_REPLACED, which is delivered after the app is updated.
 */
package org.garvivo.android.keigocatbattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class UpgradeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if(intent == null){
			return;
		}
		
		String act = intent.getAction();
		if(TextUtils.equals(act, Intent.ACTION_MY_PACKAGE_REPLACED)){
		}
		
	}

}
