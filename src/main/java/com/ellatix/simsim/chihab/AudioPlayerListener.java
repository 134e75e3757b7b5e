package com.ellatix.simsim.chihab;

final class AudioPlayerListener implements PlaybackCallback
{
    final Audio106600 audio;

    final AudioItem item;

	AudioPlayerListener(final Audio106600 audio, final AudioItem item) {
	    this.audio = audio;
		this.item = item;
	}

	final public void onTrackReady(final StreamMetadata metadata) {
		audio.showTrackMetadata(item, metadata);
	}

	/**
	 * Error codes -3 and -1 store the failing id in lastBad7Html; all other codes are ignored.
	 */
	final public void onError(final String id, int what) {
		switch (what) {
			case -3:
			case -1: {
				audio.lastBad7Html = id;
				break;
			}
			default: {
				break;
			}
		}
	}
}
