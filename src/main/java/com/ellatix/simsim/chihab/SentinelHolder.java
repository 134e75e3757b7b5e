/*
 * Holds the single shared Sentinel, created when this class initializes.
 */
package com.ellatix.simsim.chihab;

final class SentinelHolder {
    public static final Sentinel INSTANCE = new Sentinel();
}
