/*
 * Volume screen with seek bars for the ring, notification, music, voice call and alarm streams,
 * each labelled value/max, plus radio buttons for silent, vibrate and normal ringer modes.
 * setupViews reads each stream's current and maximum volume from AudioManager. Each bar writes its
 * volume only when the user releases the thumb. After either the ring or the notification bar
 * writes its volume, the other bar re-reads its own stream, so both show what the system reports.
 * The radio handler changes the ringer mode, asks for notification policy access where it is
 * needed, and uses updateRingerMode to put the radio and bar enablement back in line with the real
 * mode.
 */
package org.garvivo.android.keigocatbattery;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

public class VolumeActivity extends BaseActivity implements OnClickListener {

	@Override
	public void onClick(View v) {
	
		int id = v.getId();
		
		// Every click gives feedback first; back is the only id acted on.
		vibrate();
		
		if(id == R.id.ButtonBack){
			finish();
		}
	}

	
	/**
	 * Reports whether the ringer mode may be changed: always true below API 23 (M), otherwise true
	 * only when notification policy access is granted. When access is missing, it opens the system
	 * page for granting it, shows a toast and returns false. The caller then leaves the mode
	 * alone, and the user has to pick the radio again after granting access.
	 */
	private boolean checkNotificationPolicy() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		Context appContext = getApplicationContext();
		NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm.isNotificationPolicyAccessGranted()) {
			return true;
		}
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        startActivity(intent);
        Toast.makeText(this, R.string.permission_request, Toast.LENGTH_LONG).show();
		return false;
	}
	

	/**
	 * Derives the radio from the mode the system actually reports rather than from the last click.
	 * Silent and vibrate disable the ring and notification bars, and any other mode counts as
	 * normal. radioGroup.check fires onCheckedChanged when the checked id changes, so calling this
	 * from the listener runs the listener again.
	 */
	private void updateRingerMode(final AudioManager audioManager, final SeekBar ringSeekBar, final SeekBar notificationSeekBar) {
		int mode = audioManager.getRingerMode();
		RadioGroup radioGroup = findViewById(R.id.RadioGroup);
		int checkedId= 0;
		if (mode == AudioManager.RINGER_MODE_SILENT) {
			ringSeekBar.setEnabled(false);
			notificationSeekBar.setEnabled(false);
			checkedId= R.id.RadioSilent;
		} else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
			ringSeekBar.setEnabled(false);
			notificationSeekBar.setEnabled(false);
			checkedId= R.id.RadioManner;
		} else {
			ringSeekBar.setEnabled(true);
			notificationSeekBar.setEnabled(true);
			checkedId= R.id.RadioNormal;
		}
		radioGroup.check(checkedId);
	}
	
	
	
	private void setupViews(){
		
		this.setContentView(R.layout.activity_volume);

		this.findViewById(R.id.ButtonBack).setOnClickListener(this);


		{
			// Final because every listener below captures it along with the bars and labels.
			final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			
			int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			final int ringMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			final SeekBar ringSeekBar = this.findViewById(R.id.SeekBarVolumeRing);
			// The bar runs from 0 to the stream max, so one step is one volume step; for example,
			// ring at 5 of max 7 shows 5/7.
			ringSeekBar.setMax(ringMaxVolume);
			ringSeekBar.setProgress(ringVolume);
			final TextView ringTextView = this.findViewById(R.id.TextVolumeRing);
			ringTextView.setText(ringVolume + "/" + ringMaxVolume);


			int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			final int notificationMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			final SeekBar notificationSeekBar = this.findViewById(R.id.SeekBarVolumeNotification);
			notificationSeekBar.setMax(notificationMaxVolume);
			notificationSeekBar.setProgress(notificationVolume);
			final TextView notificationTextView = this.findViewById(R.id.TextVolumeNotification);
			notificationTextView.setText(notificationVolume + "/" + notificationMaxVolume);

			ringSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				// Starts at the volume just read, so a release without a drag writes that same
				// value back.
				private int progress = ringVolume;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// setProgress calls from code, such as the radio handler zeroing the bar, also
					// arrive here, so this field follows every change, not only drags.
					this.progress = progress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {     
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					ringTextView.setText(""+ progress + "/" + ringMaxVolume);
					// Written once per drag on release, not on every move; FLAG_PLAY_SOUND plays a
					// sample at the new level.
					audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, AudioManager.FLAG_PLAY_SOUND);

					// Notification volume is read back after the ring change, and its setProgress
					// also refreshes that bar's own progress field.
					int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
					notificationTextView.setText(""+ notificationVolume + "/" + notificationMaxVolume);
					notificationSeekBar.setProgress(notificationVolume);
				}
			});			
			

			notificationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				private int progress = notificationVolume;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					this.progress = progress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {     
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					notificationTextView.setText(""+ progress + "/" + notificationMaxVolume);
					audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, AudioManager.FLAG_PLAY_SOUND);

					// Mirror of the ring handler: the ring value is re-read so its bar matches the
					// system after the notification change.
					int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
					ringTextView.setText(""+ ringVolume + "/" + ringMaxVolume);
					ringSeekBar.setProgress(ringVolume);
				}
			});			
			
			

			int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			final int musicMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			SeekBar musicSeekBar = this.findViewById(R.id.SeekBarVolumeMusic);
			musicSeekBar.setMax(musicMaxVolume);
			musicSeekBar.setProgress(musicVolume);
			final TextView musicTextView = this.findViewById(R.id.TextVolumeMusic);
			musicTextView.setText(musicVolume + "/" + musicMaxVolume);

			musicSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				private int progress = musicVolume;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					this.progress = progress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {     
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					musicTextView.setText(""+ progress + "/" + musicMaxVolume);
					// Music, call and alarm affect no other bar, so nothing is read back after
					// these writes.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
				}
			});			
			
			
			
			int callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			final int callMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			SeekBar callSeekBar = this.findViewById(R.id.SeekBarVolumeCall);
			callSeekBar.setMax(callMaxVolume);
			callSeekBar.setProgress(callVolume);
			final TextView callTextView = this.findViewById(R.id.TextVolumeCall);
			callTextView.setText(callVolume + "/" + callMaxVolume);

			callSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				private int progress = callVolume;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					this.progress = progress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {     
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					callTextView.setText(""+ progress + "/" + callMaxVolume);
					// Same release-only write as music, applied to the voice call stream.
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, AudioManager.FLAG_PLAY_SOUND);
				}
			});			
			
			
			int alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			final int alarmMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			SeekBar alarmSeekBar = this.findViewById(R.id.SeekBarVolumeAlarm);
			alarmSeekBar.setMax(alarmMaxVolume);
			alarmSeekBar.setProgress(alarmVolume);
			final TextView alarmTextView = this.findViewById(R.id.TextVolumeAlarm);
			alarmTextView.setText(alarmVolume + "/" + alarmMaxVolume);

			alarmSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				private int progress = alarmVolume;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					this.progress = progress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {     
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					alarmTextView.setText(""+ progress + "/" + alarmMaxVolume);
					// Same release-only write, applied to the alarm stream.
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_PLAY_SOUND);
				}
			});			
			
			
			
			
			RadioGroup radioGroup = findViewById(R.id.RadioGroup);
			// Runs before the listener is attached, so checking the initial radio does not trigger
			// any mode change.
			updateRingerMode(audioManager, ringSeekBar, notificationSeekBar);
			
			
			
			radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// From N on, leaving silent changes Do Not Disturb too, so it needs the same
					// access as entering it; the radio goes back to silent without it.
					if (checkedId != R.id.RadioSilent && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
							&& !checkNotificationPolicy()) {
						// The mode is still silent, so this re-checks silent; the listener then
						// fires again with RadioSilent and simply reapplies silent, which needs no
						// access check.
						updateRingerMode(audioManager, ringSeekBar, notificationSeekBar);
						return;
					}
					if (checkedId == R.id.RadioSilent) {
						
						// If access is missing, the radio is reset to the real mode instead of
						// leaving silent shown; staying in silent needs no access.
						if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && !checkNotificationPolicy()) {
							updateRingerMode(audioManager, ringSeekBar, notificationSeekBar);
							return;
						}
						
						ringSeekBar.setEnabled(false);
						notificationSeekBar.setEnabled(false);
						
						// The bars are zeroed to show silence. Their onProgressChanged updates
						// each listener's progress field, but no stream volume is written, because
						// writes happen only on release.
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						ringSeekBar.setProgress(0);
						notificationSeekBar.setProgress(0);
						
						ringTextView.setText("0" + "/" + ringMaxVolume);
						notificationTextView.setText("0" + "/" + notificationMaxVolume);
					}
					else if (checkedId == R.id.RadioManner) {
						
						ringSeekBar.setEnabled(false);
						notificationSeekBar.setEnabled(false);

						// Vibrate mode is set without the access check that silent needs.
						audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						ringSeekBar.setProgress(0);
						notificationSeekBar.setProgress(0);
						
						ringTextView.setText("0" + "/" + ringMaxVolume);
						notificationTextView.setText("0" + "/" + notificationMaxVolume);

						Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						// A 250 ms pulse confirms the switch to vibrate.
						vibrator.vibrate(250);
						
					}
					else {
						
						ringSeekBar.setEnabled(true);
						notificationSeekBar.setEnabled(true);
						
						// The volumes are read back from the system after normal is set, rather
						// than taken from the bars, which silent or vibrate had zeroed.
						audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
						int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
						
						ringSeekBar.setProgress(ringVolume);
						notificationSeekBar.setProgress(notificationVolume);
						
						ringTextView.setText(""+ ringVolume + "/" + ringMaxVolume);
						notificationTextView.setText(""+ notificationVolume + "/" + notificationMaxVolume);

					}
				}
				
			});

		}
		

	}


	
	private void refreshState(){
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Views and listeners are set up before the banner ad is requested.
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
