/*
 * Copies the service position into the seek bar and time label. It reposts positionUpdater after
 * 1000 ms only while playing, and stops when there is no service.
 */
package com.ellatix.simsim.chihab;

final class ProgressUpdateRunnable implements Runnable
{
		ProgressUpdateRunnable(Audio106592 activity)
		{
			audio = activity;
		}

		public void run()
		{
			if (audio.audioService == null)
			{
				return;
			}
			if (audio.seekBar != null)
			{
				int i = audio.audioService.getPosition();
				// A position of -1 is still written to the seek bar, but the label shows 0:00.
				if (i != -1)
				{
					audio.seekBar.setProgress(i);
					audio.setCurrentTime(TimeFormat.format(i));
				} else
				{
					audio.seekBar.setProgress(i);
					audio.setCurrentTime("0:00");
				}
				if (audio.audioService.isPlaying())
				{
					audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
				}
			} else
			{
				// With no seek bar, it does not reschedule.
				return;
			}
		}

		private final Audio106592 audio;
	
}
