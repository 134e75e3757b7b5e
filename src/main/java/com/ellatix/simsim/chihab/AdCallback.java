package com.ellatix.simsim.chihab;

// Receiver of an ad network's show result. Ad services are not rebuilt, so nothing reports here.
public interface AdCallback {
}
