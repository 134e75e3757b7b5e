package com.ellatix.simsim.chihab;

final class SecondBlinkRunnable implements Runnable
{

		SecondBlinkRunnable(Audio106592 audio106592)
		{
			audio = audio106592;
		}

		/**
		 * blinkVisible is the blink phase: true shows the label, false hides it, and each
		 * run flips it.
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
