/*
 * Settings screen with vibration and sound toggle images, a button that offers to open the live
 * wallpaper chooser, and a back button. onCreate fetches AppPreferences before setupViews, which
 * reads the stored flags to draw each switch as on or off. A single onClick serves every control
 * by view id. Each toggle flips its local flag, swaps the switch image and writes the new value
 * back, so the flag, the image and the stored preference stay in step.
 */
package org.garvivo.android.keigocatbattery;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

public class PrefActivity extends BaseActivity implements OnClickListener {


	
	/**
	 * Local copies of the stored flags, filled in setupViews; onClick decides the next state from
	 * these, not from the preference store.
	 */
	private boolean vibrationOn = true;
	private boolean soundOn     = true;
	
	private ArtsSwitchImageView vibrationSwitch = null;
	private ArtsSwitchImageView soundSwitch = null;

	private AppPreferences settings = null;

	@Override
	public void onClick(View v) {

		int id = v.getId();
		
		// Runs before the id is checked, so every control routed here, back included, gives
		// feedback.
		vibrate();
		
		if(id == R.id.ImageVibrationOnOff){
			if(this.vibrationOn){
				this.vibrationOn = false;
				this.vibrationSwitch.turnOff();
				
				settings.setVibrationEnabled(false);
			}
			else{
				this.vibrationOn = true;
				this.vibrationSwitch.turnOn();

				settings.setVibrationEnabled(true);
			}
		}
		else if(id == R.id.ImageSoundOnOff){
			if(this.soundOn){
				this.soundOn = false;
				this.soundSwitch.turnOff();
				
				settings.setSoundEnabled(false);
			}
			else{
				this.soundOn = true;
				this.soundSwitch.turnOn();

				settings.setSoundEnabled(true);
			}
		}
		else if(id == R.id.ButtonSetLWP){
			LayoutInflater inflater = LayoutInflater.from(PrefActivity.this);
			View layout = inflater.inflate(R.layout.lwp_dialog, null);
			// The dialog object is final so both button listeners can close it.
			final ContentDialog dialog = new ContentDialog(PrefActivity.this);
			dialog.setContent(layout);
			dialog.show();
			
			
			// The buttons are looked up in the inflated dialog layout, since they are not part of
			// the activity's own view tree.
			layout.findViewById(R.id.ButtonYes).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vibrate();
					// Any exception from starting the chooser, such as no handler for the action,
					// is swallowed, and the dialog is still cancelled below.
					try{
						Intent intent= new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
						startActivity(intent);
					}
					catch(Exception e){
					}
					dialog.cancel();
				}
			});

			layout.findViewById(R.id.ButtonNo).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vibrate();
					dialog.cancel();
				}
			});
		}
		else if(id == R.id.ButtonBack){
			finish();
		}
		
	}

	private void setupViews(){
		this.setContentView(R.layout.activity_pref);

		this.findViewById(R.id.ButtonBack).setOnClickListener(this);

		{
			// Initial switch images follow the stored values, so the screen opens matching what
			// onClick will toggle from.
			vibrationOn = this.settings.isVibrationEnabled();
			this.vibrationSwitch = this.findViewById(R.id.ImageVibrationOnOff);
			if(vibrationOn){
				this.vibrationSwitch.setOnImage();
			}
			else{
				this.vibrationSwitch.setOffImage();
			}
			this.vibrationSwitch.setOnClickListener(this);
		}
		
		{
			soundOn = this.settings.isSoundEnabled();
			this.soundSwitch = this.findViewById(R.id.ImageSoundOnOff);
			if(soundOn){
				this.soundSwitch.setOnImage();
			}
			else{
				this.soundSwitch.setOffImage();
			}
			this.soundSwitch.setOnClickListener(this);
		}
		
		this.findViewById(R.id.ButtonSetLWP).setOnClickListener(this);
	}


	
	private void refreshState(){
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Has to precede setupViews, which reads the stored flags through this field.
		this.settings = AppPreferences.getInstance();

		this.setupViews();
		

		new AdBannerHelper(this).loadAd();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.refreshState();
	}
	
}
