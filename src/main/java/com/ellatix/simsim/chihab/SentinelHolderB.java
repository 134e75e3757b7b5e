/*
 * Holds the single shared SentinelB, created when this class initializes.
 */
package com.ellatix.simsim.chihab;

final class SentinelHolderB {
    public static final SentinelB INSTANCE = new SentinelB();
}
