/*
 * When the dialog it is attached to is cancelled, clears showingTrackInfo so the activity no
 * longer records track info as showing.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener
{
   final Audio106600 audio;

	CancelFlagListener(Audio106600 audio) {
	    this.audio = audio;
	}

	final public void onCancel(final DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
