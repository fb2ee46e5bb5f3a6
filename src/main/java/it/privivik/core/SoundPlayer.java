package it.privivik.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import it.privivik.R;

/**
 * The Class SoundPlayer.
 */
public class SoundPlayer {

	/** The current music id. */
	private static int currentMusicId=-1;

	/** The current effect id. */
	private static int currentEffectId=-1;

	public static int getMusicVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		int currentVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return(currentVolumeLevel);
	}


	/** The music player. */
	private static MediaPlayer musicPlayer=null;
	
	/** The effect player. */
	private static MediaPlayer effectPlayer=null;

	/** the current media url */
	private static Uri currentUri = null;


	/**
	 * Stop music.
	 */
	public static void stopMusic() {
		try {
			if(musicPlayer!=null) {
				if (musicPlayer.isPlaying()) {
					musicPlayer.setVolume(0,0);
					musicPlayer.stop();
				}
				musicPlayer.release();
				musicPlayer=null;
			}
		} catch(Exception ex) {

		}
	}


	/**
	 * Play music.
	 *
	 * @param context the context
	 * @param id the android identifier
	 * @param looping the loop status (when true loops)
	 */
	public static void playMusic(Context context, int id, boolean looping) {

		if (!AppConfig.musicEnabled) 
			return;

		// in sound mode 0x40 the base music is replaced by the final music
		if (id==1 && AppConfig.soundMode==0x40) {
			// The id is remapped before the comparison with currentMusicId, so a running final
			// track continues instead of restarting.
			id=2;
		}

		// Asking for the id already loaded resumes it if paused and never reloads it.
		if (musicPlayer != null && id==currentMusicId) { //this is looping, if we are already playing the song just return
			if (!musicPlayer.isPlaying())
				musicPlayer.start();
			return;
		} else {
			stopMusic();
		} 


		// currentMusicId is set before creation. An unknown id returns after stopMusic, leaving no
		// player.
		currentMusicId = id;
		if(id==1) {
			if (AppConfig.skin==2)
				musicPlayer = MediaPlayer.create(context, it.privivik.R.raw.basemusicale_2);
			else musicPlayer = MediaPlayer.create(context, it.privivik.R.raw.basemusicale_1);
		}
		else if(id==2) {
			musicPlayer = MediaPlayer.create(context, it.privivik.R.raw.finaleanimagoomusica);
		} else if(id==11) {
			musicPlayer = MediaPlayer.create(context, it.privivik.R.raw.partita_0);
		} else {
			return;
		}

		float volume = getMusicVolume(context);

		// MediaPlayer.create returns null when it fails, so start is skipped.
		if(musicPlayer!=null)
			try {
				musicPlayer.setLooping(looping);
				musicPlayer.start();
			} catch(Exception ex){

			}
	}

	/**
	 * Stop effect.
	 */
	public static void stopEffect() {
		try {
			if(effectPlayer!=null) {
				if (effectPlayer.isPlaying()) {
					effectPlayer.setVolume(0,0);
					effectPlayer.stop();
				}
				effectPlayer.release();
				effectPlayer=null;
			}
		} catch(Exception ex) {
		}
	}

	/**
	 * Play effect.
	 *
	 * @param context the context
	 * @param id the android identifier
	 * @param looping the looping flag
	 */
	public static void playEffect(Context context, int id, boolean looping) {

		if (!AppConfig.effectsEnabled) return;

		if (effectPlayer != null && id==currentEffectId) {
			if (!effectPlayer.isPlaying())
				effectPlayer.start();; //start it back up if it was playing at some point
				return;
		} else
			stopEffect(); //stop the current effect if it is playing

		// Ids 0 and 15 play the same sound.
		if(id==0)
			effectPlayer = MediaPlayer.create(context, it.privivik.R.raw.esplosione);
		else if(id==12)
			effectPlayer = MediaPlayer.create(context, it.privivik.R.raw.vittoria);
		else if(id==13)
			effectPlayer = MediaPlayer.create(context, it.privivik.R.raw.sconfitta);
		else if(id==14)
			effectPlayer = MediaPlayer.create(context, it.privivik.R.raw.indizio);
		else if(id==10)
			effectPlayer = MediaPlayer.create(context, it.privivik.R.raw.scrittura);
		else if(id==15)
			effectPlayer = MediaPlayer.create(context, it.privivik.R.raw.esplosione);
		else if(id==16)
			effectPlayer = MediaPlayer.create(context, it.privivik.R.raw.finaleanimagoo);
		else
			return;
		
		// Unknown ids return before this line, so currentEffectId keeps the last effect that was
		// created.
		currentEffectId = id;
		float volume = getMusicVolume(context);

		if(effectPlayer!=null)
			try {
				effectPlayer.setLooping(looping);
				effectPlayer.start();
			} catch(Exception ex){
			}
	}
}
