package prisabex.biz.khmerfunnyvoice;

import android.media.MediaPlayer;
import android.widget.Toast;

/**
 * The error listener that PlaySound gives each player. It sets error so PlaySound refuses until
 * onClick clears it, disables seeking, releases and drops the player, drops the timer, and closes
 * the loading dialog.
 */
class VoiceErrorListener implements MediaPlayer.OnErrorListener {
	
	private final MainActivity activity;

	VoiceErrorListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.activity.error = true;
		this.activity.seekbartime.setEnabled(false);
		if (this.activity.mediaPlayer != null) {
			if (this.activity.mediaPlayer.isPlaying())
				this.activity.mediaPlayer.stop();
			this.activity.mediaPlayer.release();
			this.activity.mediaPlayer = null;
		}
		if (this.activity.timer != null) {
			this.activity.timer.cancel();
			this.activity.timer = null;
		}
		this.activity.progloading.dismiss();
		Toast.makeText(this.activity.getApplicationContext(),
				"Problem on loading the voice!",
				Toast.LENGTH_SHORT).show();
		// Returning false marks the error as unhandled, which would call
		// an OnCompletionListener; none is set.
		return false;
	}
}
