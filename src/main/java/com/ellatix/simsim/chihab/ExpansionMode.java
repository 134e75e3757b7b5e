package com.ellatix.simsim.chihab;

// How a PlaylistExpander builds its list.
public enum ExpansionMode {
    AUTOMATIC
}
