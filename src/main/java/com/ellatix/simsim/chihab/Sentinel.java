/*
 * Empty final marker class; only this package can construct it.
 */
package com.ellatix.simsim.chihab;

public final class Sentinel {
    Sentinel() {}
}
