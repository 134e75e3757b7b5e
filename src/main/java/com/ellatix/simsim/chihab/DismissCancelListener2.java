/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class DismissCancelListener2 implements android.content.DialogInterface.OnCancelListener
{

		DismissCancelListener2(Audio106592 activity)
		{
			audio = activity;
		}

		public void onCancel(DialogInterface dialoginterface)
		{
			audio.showingTrackInfo = false;
		}

		private final Audio106592 audio;
	
}
