package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener
{
    final Audio106597 audio;

	ClickFlagListener(Audio106597 audio) {
	    this.audio = audio;
	}

	/**
	 * Any button clears showingTrackInfo; which button was pressed does not matter.
	 */
	final public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
};
