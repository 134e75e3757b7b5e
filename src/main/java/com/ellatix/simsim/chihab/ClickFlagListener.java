/*
 * Clears showingTrackInfo on the activity whenever any button of the attached dialog is clicked,
 * whichever button it is.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener
{
    final Audio106600 audio;

	ClickFlagListener(Audio106600 audio) {
	    this.audio = audio;
	}

	final public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
