package com.ellatix.simsim.chihab;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

// Playlist Manager service having the following functions:
//1. Loading the last saved playlist from a file.
//2. Saving the current playlist to a file.
//3. Expanding the current playlist with the tracks given as string array resources.
// The current status is also stored in shared preferences, so that other components can read it.

public class Audio106591_PlaylistManager extends IntentService {
// An IntentService handles each Intent in turn on a worker thread and stops itself when it runs out of work.

    private volatile PlaylistFile playlistFile;

	/**
	 * Volatile because onStartCommand and onDestroy read this field on the main thread while
	 * onHandleIntent replaces it on the worker thread.
	 */
	private volatile PlaylistExpander playlistExpander;

    /**
     * Static, so the playlist outlives each service instance, which stops once its queue is empty.
     * It stays readable through getCurrentPlaylist for as long as the process lives.
     */
    private static Playlist currentPlaylist = null; 
    //The current playlist, set when it is loaded or expanded

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL intent and never cleared. After a cancel, every LOAD or EXPAND still
	 * queued on this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
    
	
	public Audio106591_PlaylistManager() {
		super("Audio106591_PlaylistManager");
	}
	// name - used to name the worker thread

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	// Broadcasting an error together with the current status
	private void broadcastError(String fileName, String playlistId) {
		// The status is read when the broadcast is built, so callers set the final status before
		// calling this.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.player.Audio106591.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); // to get them in the BroadcastReceiver
		broadcastIntent.putExtra("com.example.player.PlaylistManager.extra.STATUS",
				status.name()); // broadcast information the status		
		// FILENAME and PLAYLIST_ID are left out when null, so receivers must accept either extra
		// being absent.
		if (fileName != null) {
			broadcastIntent.putExtra("com.example.player.PlaylistManager.extra.FILENAME",
					fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.example.player.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(broadcastIntent); // and sending the broadcast itself.
	}

	/**
	 * Every change is also written to shared preferences, so other components can poll it through
	 * readStatus without binding to the service.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		//Saving the playlist status as a shared preference variable
	    SharedPreferences prefs = getSharedPreferences("com.example.player.Audio106591.PlaylistManager",
		    	MODE_PRIVATE);
	    if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		editor.putString("STATUS", status.name());
	    		// commit() writes synchronously on the worker thread, so a reader sees the new
	    		// value as soon as this returns.
	    		editor.commit();
	    	}
	    }
	}
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
	    SharedPreferences prefs = contextWrapper.getSharedPreferences(
	    		"com.example.player.Audio106591.PlaylistManager",
		    	MODE_PRIVATE);
	    // With no stored value the result is UNKNOWN. A stored value is an enum name written by
	    // setStatus, so valueOf maps it back.
	    if (prefs != null && prefs.contains("STATUS")) {
		    playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS",
		    		playlistStatus.name()));
	    }
	    return playlistStatus;
	}

	//Loads the playlist from the given file, unless it is older than maxAgeMSecs (a value <= 0 disables the age check).
    private Playlist loadPlaylist(String filename, long maxAgeMSecs) {
    	Playlist playlist = null;
	    playlistFile = new PlaylistFile();
        if (playlistFile != null) {
        	try {
        		// The time is taken before the file is opened, so the time spent opening does not
        		// count toward the age.
        		final long now = System.currentTimeMillis();
 	            playlistFile.open(this, filename);
 	            // A cancelled open leaves the status at LOADING and returns null. A failed one sets
 	            // ERROR_LOADING.
 	            if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
 				    // nothing to load
 				    if (playlistFile.hasFailed()) {
 				    	setStatus(PlaylistStatus.ERROR_LOADING);
 				    }
             	} else {
 				    // make sure the playlist isn't too old to use
 				    long ageMSecs = now - playlistFile.timestamp; // current time minus timestamp
 				    // A timestamp in the future gives a negative age, which also counts as stale.
 				    // For example, with maxAgeMSecs 86400000 (24 h), a file written 25 h ago has
 				    // an age of 90000000, so STALE is set and nothing is read.
 				    if (maxAgeMSecs > 0 && (ageMSecs < 0 || ageMSecs > maxAgeMSecs)) {
 				    	setStatus(PlaylistStatus.STALE);
 	            	} else {
 	    	            playlist = playlistFile.readPlaylist(this);
 	    	            setStatus(PlaylistStatus.FRESH); 
 	            	}
 	            }
        	} catch (FileNotFoundException e) {
        		// FileNotFoundException must be caught before IOException, its superclass, to keep
        		// NOT_FOUND apart from ERROR_LOADING.
        		setStatus(PlaylistStatus.NOT_FOUND); // setting preference variable accordingly
        	} catch (IOException e) {
                e.printStackTrace();           		
        		setStatus(PlaylistStatus.ERROR_LOADING); // setting preference variables accordingly
        	}
        }
        return playlist;
    }

    // Saving the playlist to the given file and broadcasting the result
    private void savePlaylist(Playlist playlist, String fileName) {
		// An empty file name is treated like a missing one. The error broadcast then carries no
		// PLAYLIST_ID.
		if (playlist == null || fileName == null || "".equals(fileName)) {
	    	setStatus(PlaylistStatus.ERROR_SAVING);
	    	broadcastError(fileName, null);
	    	return;
	    }

	    setStatus(PlaylistStatus.SAVING);

	    // creating a new PlaylistFile instance using an instance of the Playlist class
	    playlistFile = new PlaylistFile(playlist);
        if (playlistFile == null) {
        	return;
        }

		// saving the playlist to the file
        try {
            playlistFile.save(this, fileName);
	        setStatus(PlaylistStatus.SAVED);

	        // broadcasting the playlist saved message.
	        Intent intent = new Intent();
	        intent.setAction("com.example.player.Audio106591.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intent.addCategory(Intent.CATEGORY_DEFAULT); // to get them in the BroadcastReceiver
	        intent.putExtra("com.example.player.PlaylistManager.extra.FILENAME",
	        		fileName);
	        sendBroadcast(intent); // and sending the broadcast itself.
       	} catch (IOException e) {
            e.printStackTrace();           		
	    	setStatus(PlaylistStatus.ERROR_SAVING);
	    	broadcastError(fileName, null);
        }
    }

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

    // @see android.app.IntentService#onCreate()
	@Override
	public void onCreate() {
		super.onCreate();
	}
	// @see android.app.IntentService#onDestroy()
	@Override
	public void onDestroy() {
	    // While the status is SAVING, the file operation is not marked cancelled when the service
	    // is destroyed.
	    if (status != PlaylistStatus.SAVING) {
	    	if (playlistFile != null) {
	        	if (playlistFile.isPending() || playlistFile.isRunning()) {
	        		playlistFile.state = JobState.CANCELLED; // cancelling the file operation
	        	}
	    	}
	    }

	    // cancelling the expansion
	    if (playlistExpander != null) {
	    	// Only a pending or running expansion is cancelled.
	    	if (playlistExpander.isPending() || playlistExpander.isRunning()) {
	        	playlistExpander.cancel(); 
	        }
	    }
	    super.onDestroy();
	}

    // @see android.app.IntentService#onHandleIntent(android.content.Intent)
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if ("com.example.player.Audio106591.PlaylistManager.action.LOAD".equals(action)) {
		    	// LOADING is stored before the file name is checked, so readers see it even for a
		    	// request that fails at once.
		    	setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra("com.example.player.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms (24 h) when the extra is missing. A value of 0 or less
				// skips the age check.
				long maxAgeMSecs = intent.getLongExtra("com.example.player.PlaylistManager.extra.MAX_AGE_MILLISECS",
				    						DateUtils.DAY_IN_MILLIS);
			    if (fileName == null || "".equals(fileName)) {
			    	setStatus(PlaylistStatus.ERROR_LOADING);
			    	broadcastError(fileName, null);
			    } else {
					final Playlist playlist = loadPlaylist(fileName, maxAgeMSecs);
					// Checked after loading and before anything is published, so a cancelled load
					// never replaces the current playlist, even if one was read. An expander left
					// cancelled by an earlier EXPAND on this instance also counts as a cancel
					// here.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
				    	setStatus(PlaylistStatus.CANCELLED_LOADING);

				    	// sending the playlist error message
				    	broadcastError(fileName, null);
				    	return;
					}

					// broadcasting the playlist loaded or not loaded message.

			        if (playlist == null) {
						// STATUS tells receivers why nothing loaded. It is STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent notLoadedBroadcastIntent = new Intent();
						notLoadedBroadcastIntent.setAction("com.example.player.Audio106591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); // to get them in the BroadcastReceiver
						//passing the status and the file name to receivers.
                        notLoadedBroadcastIntent.putExtra("com.example.player.PlaylistManager.extra.STATUS",
								status.name());
                        notLoadedBroadcastIntent.putExtra("com.example.player.PlaylistManager.extra.FILENAME",
								fileName);
						sendBroadcast(notLoadedBroadcastIntent); // and sending the broadcast itself.
					} else {
                        if (playlist != null) {
			    			// The playlist is published before the broadcast goes out, so a
			    			// receiver calling getCurrentPlaylist sees the new one.
			    			Intent loadedBroadcastIntent = new Intent();
			    			loadedBroadcastIntent.setAction("com.example.player.Audio106591.PlaylistManager.broadcast.PLAYLIST_LOADED");
			    			loadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); // to get them in the BroadcastReceiver

							//setting the static variable to the current playlist 
							setCurrentPlaylist(playlist);

							//passing filename to receivers.
							loadedBroadcastIntent.putExtra("com.example.player.PlaylistManager.extra.FILENAME",
			        				fileName);
			    			sendBroadcast(loadedBroadcastIntent); // and sending the broadcast itself.							
						}
		            }
				}
			/**
			 * EXPAND THE PLAYLIST
			 */
			} else if ("com.example.player.Audio106591.PlaylistManager.action.EXPAND".equals(action)) {
		    	setStatus(PlaylistStatus.EXPANDING);

		    	Playlist expandedPlaylist = null;
				// Expansion works on the playlist last loaded or expanded. With none,
				// ERROR_EXPANDING is broadcast without an ID.
				final Playlist playlist = getCurrentPlaylist();
		    	if (playlist != null) {
		    		final String playlistId = playlist.getId();
		            // Each resource ID defaults to 0 when its extra is missing, and a missing one ends
		            // in ERROR_EXPANDING.
		            final int filesId = intent.getIntExtra("com.example.player.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.example.player.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsId = intent.getIntExtra("com.example.player.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId = intent.getIntExtra("com.example.player.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		            final String fileName = intent.getStringExtra("com.example.player.PlaylistManager.extra.FILENAME");

                    if (cancelled) {
				    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				    	// sending the playlist error message
			            broadcastError(null, playlist.getId());
				    	// An expander left by an earlier request must not report this cancel again.
				    	playlistExpander = null;
			    		expandedPlaylist = null;

			    	} else if (playlist != null) {
			    		Resources resources = getResources();
			    		if (resources != null) {
			    			playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
			    			if (playlistExpander != null) {
			    				try {
				    				// The four arrays go to addTracks in this order: files,
				    				// titles, descriptions, track types.
				    				final String autoGeneratedFiles[] = resources.getStringArray(filesId);
				                    final String autoGeneratedTitles[] = resources.getStringArray(titlesId);
				                    final String autoGeneratedDescriptions[] = resources.getStringArray(descriptionsId);
				                    final String autoGeneratedTrackTypes[] = resources.getStringArray(trackTypesId);
				    	    		expandedPlaylist = playlistExpander.
				    	    		    withTracks(playlist.getTracks()).withDescription(playlist.getDescription()).
				    	    		    withTitle(playlist.getTitle()).withOptions(playlist.getOptions()).
				    	    		    addTracks(autoGeneratedFiles, autoGeneratedTitles,
				    	    		    		autoGeneratedDescriptions,autoGeneratedTrackTypes).
				    	    		    build();				        
			    				} catch (Resources.NotFoundException e) {
			    					e.printStackTrace();
			    				}
			    			}
			    		}
			    	}

                    // A cancel that arrives from the main thread during build wins over the
                    // result. The expanded playlist is dropped and the current one is kept.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
				    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);

				    	// sending the playlist error message
			            broadcastError(null, playlistId);
                    } else {
                    	if ( expandedPlaylist != null) {
                    		setStatus(PlaylistStatus.EXPANDED);

                    		//setting the current playlist of the Playlist Manager to the expanded playlist
                            if (expandedPlaylist != null) {
                                // Published before the broadcast, as with loading.
                                setCurrentPlaylist(expandedPlaylist);

				    			Intent expandedBroadcastIntent = new Intent();
				    			expandedBroadcastIntent.setAction("com.example.player.Audio106591.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				    			expandedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); // to get them in the BroadcastReceiver
								//ID of the current playlist with the expanded content
				    			expandedBroadcastIntent.putExtra("com.example.player.PlaylistManager.extra.PLAYLIST_ID",
				        				expandedPlaylist.getId());
								sendBroadcast(expandedBroadcastIntent);   // and sending the broadcast itself.
                            }
							//save action transmitted by the intent is set to true
                            final boolean saveAfterExpanding = (!"".equals(fileName) &&
                                    intent.getBooleanExtra("com.example.player.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    		false));
                            // A missing FILENAME is null, which passes the empty check, so the
                            // save is attempted and savePlaylist reports ERROR_SAVING. The status
                            // then moves from EXPANDED to SAVING, and then to SAVED or
                            // ERROR_SAVING.
                            if (saveAfterExpanding) {
		    	    			savePlaylist(expandedPlaylist, fileName);
                            }
                    	} else if (!cancelled) {
					    	// Reached when there were no resources, an array was missing or build returned
					    	// null. A cancel seen before expanding has been reported above.
					    	setStatus(PlaylistStatus.ERROR_EXPANDING);
					    	// sending the playlist error message
				            broadcastError(null, playlistId);			    		
                    	}
                    }
		    	} else {
			    	setStatus(PlaylistStatus.ERROR_EXPANDING);
			    	// sending the playlist error message
		            broadcastError(null, null);			    		
		    	}

			/**
			 * SAVING THE PLAYLIST
			 */
			} else if ("com.example.player.Audio106591.PlaylistManager.action.SAVE".equals(action)) {
		    	setStatus(PlaylistStatus.SAVING);
				// Saves whichever playlist is current. With none loaded or expanded, savePlaylist
				// sets ERROR_SAVING and broadcasts the error.
				savePlaylist(getCurrentPlaylist(),
						intent.getStringExtra("com.example.player.PlaylistManager.extra.FILENAME"));
				

			/**
			 * CANCELLING THE PLAYLIST SERVICE
			 */
			} else if ("com.example.player.Audio106591.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	// ensuring that the cancellation is handled gracefully   
    // @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// CANCEL is handled here on the main thread because onHandleIntent takes intents in
			// turn. There it would only arrive after the running load or expansion had finished.
			if ("com.example.player.Audio106591.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = JobState.CANCELLED;
				}
			    if (playlistExpander != null) {
			    	playlistExpander.cancel();
			    }
	        	// Stops the service. onDestroy then marks any remaining file operation or
	        	// expansion as cancelled.
	        	stopSelf();
			}
		}
        // super still queues the CANCEL intent, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
	}
}
