package com.ellatix.simsim.chihab;

final class SecondBlinkRunnable implements Runnable
{

		SecondBlinkRunnable(Audio106592 audio106592)
		{
			audio = audio106592;
		}

		/**
		 * Here pendingRefresh is the blink phase. True shows the label, false hides it, and each
		 * run flips it.
		 */
		public void run()
		{
			if (audio.currentTimeView != null)
			{
				if (audio.pendingRefresh)
				{
					audio.currentTimeView.setVisibility(android.view.View.VISIBLE);
				} else
				{
					audio.currentTimeView.setVisibility(android.view.View.INVISIBLE);
				}
				audio.pendingRefresh = !audio.pendingRefresh;
			}
		}

		private final Audio106592 audio;
	
}
