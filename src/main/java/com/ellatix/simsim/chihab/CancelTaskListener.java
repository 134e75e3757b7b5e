package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class CancelTaskListener
	implements android.content.DialogInterface.OnCancelListener
{

		CancelTaskListener(Audio106592 activity)
		{
			audio = activity;
		}

		/**
		 * Cancels the info task, allowing interruption, and clears track-info state and dialog 3.
		 * Does nothing when no task exists.
		 */
		public void onCancel(DialogInterface dialog)
		{
			if (audio.trackInfoTask != null)
			{
				audio.trackInfoTask.cancel(true);
				audio.trackInfoTask = null;
				audio.pendingItem = null;
				audio.removeDialog(Audio106592.DIALOG_GETTING_TRACK_INFO);
			}
		}

		private final Audio106592 audio;
	
}
