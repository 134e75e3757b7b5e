/*
 * Reacts only to user drags while a service is present. Seeking happens only when the playlist is
 * playing, yet the time label always shows the formatted progress.
 */
package com.ellatix.simsim.chihab;

import android.widget.SeekBar;

final class SecondProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
		SecondProgressSeekListener(Audio106592 audio106592)
		{
			audio = audio106592;
		}

		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			if (fromUser && audio.audioService != null)
			{
				if (audio.isPlayingPlaylist())
				{
					audio.audioService.seekTo(progress);
				}
				audio.setCurrentTime(TimeFormat.format(progress));
			}
		}

		public void onStartTrackingTouch(SeekBar seekbar)
		{
		}

		public void onStopTrackingTouch(SeekBar seekbar)
		{
		}

		private final Audio106592 audio;
	
}
