package com.ellatix.simsim.chihab;

public final class SentinelB {
    private SentinelB() {}

    SentinelB(final byte marker) {
        this();
    }
}
