package com.ellatix.simsim.chihab;

final class BlinkRunnable3 implements Runnable
{

		BlinkRunnable3(Audio106592 activity)
		{
			audio = activity;
		}

		/**
		 * Each run flips the time label. A true blinkVisible shows it and a false one hides it, so
		 * blinking needs repeated posting.
		 */
		public void run()
		{
			if (audio.currentTimeView != null)
			{
				if (audio.blinkVisible)
				{
					audio.currentTimeView.setVisibility(android.view.View.VISIBLE);
				} else
				{
					audio.currentTimeView.setVisibility(android.view.View.INVISIBLE);
				}
				audio.blinkVisible = !audio.blinkVisible;
			}
		}

		private final Audio106592 audio;
	
}
