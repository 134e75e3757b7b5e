/*
 * With one constant, STREAM is the only player type a preference can name.
 */
package com.ellatix.simsim.chihab;

// The kind of player the preferences ask for.
public enum PlayerType {
    STREAM
}
