/*
 * Scrolls the given view to x 0 and to trackInfoScrollY, which is read when the runnable runs
 * rather than when it is built.
 */
package com.ellatix.simsim.chihab;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{

		ScrollRunnable(Audio106592 activity, ScrollView scrollview)
		{
			audio = activity;
			scrollView = scrollview;
		}

		public void run()
		{
			scrollView.scrollTo(0, audio.trackInfoScrollY);
		}

		private final Audio106592 audio;
		private final ScrollView scrollView;
	
}
