/*
 * Shows a screen whose rows open the system Wi-Fi, Bluetooth and location settings pages, plus a
 * back image that closes it. onCreate lays out and wires the views through setupViews, then loads
 * a banner ad.
 */
package org.garvivo.android.keigocatbattery;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

public class NetworkActivity extends BaseActivity {

	private void setupViews(){
		// The layout has to be set first, because the findViewById calls below look their views up
		// in it.
		this.setContentView(R.layout.activity_network);

		this.findViewById(R.id.ImageBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		this.findViewById(R.id.LayoutWifi).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent= new Intent(Settings.ACTION_WIFI_SETTINGS);
				// resolveActivity gives null when no installed app handles the action, so the tap
				// does nothing instead of throwing ActivityNotFoundException; the Bluetooth and
				// location rows use the same guard.
				if(intent.resolveActivity(getPackageManager() ) !=null) {
					startActivity(intent);
				}
			}
		});
		
		this.findViewById(R.id.LayoutBluetooth).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wifi row skips this vibrate call that the Bluetooth and Location rows make.
				NetworkActivity.this.vibrate();
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				if(intent.resolveActivity(getPackageManager() ) !=null) {
					startActivity(intent);
				}
			}
		});
		
		this.findViewById(R.id.LayoutLocation).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkActivity.this.vibrate();
		        Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        if(intent.resolveActivity(getPackageManager() ) !=null) {
		        	startActivity(intent);
		        }
			}
		});

	}
	



	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setupViews();
		
		new AdBannerHelper(this).loadAd();

	}

}
