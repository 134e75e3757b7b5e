/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog this listener is
 * attached to is clicked.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class DismissClickListener2 implements android.content.DialogInterface.OnClickListener
{

		DismissClickListener2(Audio106592 activity)
		{
			audio = activity;
		}

		public void onClick(DialogInterface dialoginterface, int i)
		{
			audio.showingTrackInfo = false;
		}

		private final Audio106592 audio;
	
}
