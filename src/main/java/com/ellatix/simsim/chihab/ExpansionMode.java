/*
 * Names the ways a playlist can be expanded.
 */
package com.ellatix.simsim.chihab;

// How the screens ask a PlaylistExpander to build their list; AUTOMATIC is the only way.
public enum ExpansionMode {
    AUTOMATIC
}
