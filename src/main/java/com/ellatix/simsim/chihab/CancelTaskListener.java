package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class CancelTaskListener
	implements android.content.DialogInterface.OnCancelListener
{

		CancelTaskListener(Audio106591 audio106591)
		{
			audio = audio106591;
		}

		/**
		 * Cancels the sync task, allowing interruption, and clears track-info state and dialog 3.
		 * Does nothing when no task exists. cacheSyncTask is not nulled here.
		 */
		public void onCancel(DialogInterface dialog)
		{
			if (audio.cacheSyncTask != null)
			{
				audio.cacheSyncTask.cancel(true);
				Audio106591.resetTrackInfoScroll(audio);
				Audio106591.clearTrackInfo(audio);
				audio.removeDialog(3);
			}
		}

		private final Audio106591 audio;
	
}
