/*
 * Closes the getting-track-info dialog and shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.ellatix.simsim.chihab;

import android.widget.Toast;

final class UnableToLoadRunnable implements Runnable
{

		UnableToLoadRunnable(Audio106592 activity)
		{
			audio = activity;
		}

		public void run()
		{
			audio.removeDialog(Audio106592.DIALOG_GETTING_TRACK_INFO);
			Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}

		private final Audio106592 audio;
	
}
