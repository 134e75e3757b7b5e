package com.ellatix.simsim.chihab;

public final class Sentinel {
    private Sentinel() {}

    /**
     * The byte argument is ignored; it only exposes this package-visible constructor.
     */
    Sentinel(final byte marker) {
        this();
    }
}
