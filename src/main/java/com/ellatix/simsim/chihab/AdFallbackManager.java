/*
 * Keeps up to fifteen ad-network slots in static fields and forwards the activity's create, start
 * and pause callbacks to every slot that is set. As an AdFallbackListener it advances a shared
 * index on each showNextFallback call. When a network is picked, it marks that network as a
 * fallback with this manager as its listener and asks it to show in the view found for its
 * priority. resetFallbackIndex sets the index back so the next scan starts at 1. All state is
 * static, so every instance and every activity share the same networks and index.
 */
package com.ellatix.simsim.chihab;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackListener {

    /**
     * Constant false, so maxFallbackIndex evaluates to Math.max(0, 9) = 9 and the LeadBolt branch
     * in showNextFallback is not taken.
     */
    private static final boolean debugEnabled = false;
    private static final boolean testMode = false;

    // Highest index tried when looking for the next fallback network
    private static final int maxFallbackIndex = Math.max(
            debugEnabled ? 1 : 0, 9);

    /**
     * Every slot starts null. These fields are private, and within this class only leadBoltNetwork
     * is ever assigned, lazily in showNextFallback. Five slots are typed as the NoOp networks,
     * whose methods all return false or 0.
     */
    private static AdNetwork primaryNetwork;
    private static AdNetwork secondNetwork;
    private static AdNetwork thirdNetwork;
    private static AdNetwork fourthNetwork;
    private static NoOpAdNetworkA fifthNetwork;
    private static AdNetwork sixthNetwork;
    private static LeadBoltAdNetwork leadBoltNetwork;
    private static AdNetwork eighthNetwork;
    private static NoOpAdNetworkD ninthNetwork;
    private static AdNetwork tenthNetwork;
    private static NoOpAdNetworkE eleventhNetwork;
    private static AdNetwork twelfthNetwork;
    private static NoOpAdNetworkC thirteenthNetwork;
    private static NoOpAdNetworkB fourteenthNetwork;
    private static AdNetwork fifteenthNetwork;

    // Index settings for the fallback order; none of them is read in this class
    private static int firstSlotIndex = -1;
    private static int secondSlotIndex = -1;
    private static int thirdSlotIndex = -1;
    private static int fourthSlotIndex = -1;
    private static int fifthSlotIndex = -1;
    private static int sixthSlotIndex = -1;
    private static int seventhSlotIndex = 0;
    private static int eighthSlotIndex = -1;
    private static int ninthSlotIndex = -1;
    private static int tenthSlotIndex = -1;
    private static int eleventhSlotIndex = -1;
    private static int twelfthSlotIndex = -1;
    private static int thirteenthSlotIndex = -1;
    private static int fourteenthSlotIndex = -1;
    private static int fifteenthSlotIndex = -1;
    private static int sixteenthSlotIndex = -1;
    private static int seventeenthSlotIndex = -1;
    private static int eighteenthSlotIndex = -1;
    private static int nineteenthSlotIndex = -1;
    private static int twentiethSlotIndex = -1;
    private static int twentyFirstSlotIndex = -1;
    private static int twentySecondSlotIndex = -1;
    private static int twentyThirdSlotIndex = -1;
    private static int twentyFourthSlotIndex = -1;
    private static int twentyFifthSlotIndex = -1;
    private static int twentySixthSlotIndex = -1;
    private static int twentySeventhSlotIndex = -1;
    private static int twentyEighthSlotIndex = -1;
    private static int twentyNinthSlotIndex = -1;
    private static int thirtiethSlotIndex = -1;
    private static boolean loaded = false;

    /**
     * Static, so it is shared by all instances. showNextFallback raises it by one per call that
     * has a view, and resetFallbackIndex puts it back to 0.
     */
    private static int fallbackIndex = 0;

    /**
     * Calls onCreate on each non-null slot in a fixed order, primary through fifteenth. Null slots
     * are skipped, so a call made before any network exists does nothing.
     */
    static void notifyCreate(final Activity activity) {
        if (primaryNetwork != null) primaryNetwork.onCreate(activity);
        if (secondNetwork != null) secondNetwork.onCreate(activity);
        if (thirdNetwork != null) thirdNetwork.onCreate(activity);
        if (fourthNetwork != null) fourthNetwork.onCreate(activity);
        if (fifthNetwork != null) fifthNetwork.onCreate(activity);
        if (sixthNetwork != null) sixthNetwork.onCreate(activity);
        if (leadBoltNetwork != null) leadBoltNetwork.onCreate(activity);
        if (eighthNetwork != null) eighthNetwork.onCreate(activity);
        if (ninthNetwork != null) ninthNetwork.onCreate(activity);
        if (tenthNetwork != null) tenthNetwork.onCreate(activity);
        if (eleventhNetwork != null) eleventhNetwork.onCreate(activity);
        if (twelfthNetwork != null) twelfthNetwork.onCreate(activity);
        if (thirteenthNetwork != null) thirteenthNetwork.onCreate(activity);
        if (fourteenthNetwork != null) fourteenthNetwork.onCreate(activity);
        if (fifteenthNetwork != null) fifteenthNetwork.onCreate(activity);
    }

    static void verifyNetworks() {
        if (primaryNetwork != null) ;
        if (secondNetwork != null) ;
        if (thirdNetwork != null) ;
        if (fourthNetwork != null) ;
        if (fifthNetwork != null) ;
        if (sixthNetwork != null) ;
        if (leadBoltNetwork != null) ;
        if (eighthNetwork != null) ;
        if (ninthNetwork != null) ;
        if (tenthNetwork != null) ;
        if (eleventhNetwork != null) ;
        if (twelfthNetwork != null) ;
        if (thirteenthNetwork != null) ;
        if (fourteenthNetwork != null) ;
        if (fifteenthNetwork != null) ;
    }

    /**
     * Same fan-out and the same slot order as notifyCreate, for onStart.
     */
    static void notifyStart(final Activity activity) {
        if (primaryNetwork != null) primaryNetwork.onStart(activity);
        if (secondNetwork != null) secondNetwork.onStart(activity);
        if (thirdNetwork != null) thirdNetwork.onStart(activity);
        if (fourthNetwork != null) fourthNetwork.onStart(activity);
        if (fifthNetwork != null) fifthNetwork.onStart(activity);
        if (sixthNetwork != null) sixthNetwork.onStart(activity);
        if (leadBoltNetwork != null) leadBoltNetwork.onStart(activity);
        if (eighthNetwork != null) eighthNetwork.onStart(activity);
        if (ninthNetwork != null) ninthNetwork.onStart(activity);
        if (tenthNetwork != null) tenthNetwork.onStart(activity);
        if (eleventhNetwork != null) eleventhNetwork.onStart(activity);
        if (twelfthNetwork != null) twelfthNetwork.onStart(activity);
        if (thirteenthNetwork != null) thirteenthNetwork.onStart(activity);
        if (fourteenthNetwork != null) fourteenthNetwork.onStart(activity);
        if (fifteenthNetwork != null) fifteenthNetwork.onStart(activity);
    }

    static void verifyAllNetworks() {
        if (primaryNetwork != null) ;
        if (secondNetwork != null) ;
        if (thirdNetwork != null) ;
        if (fourthNetwork != null) ;
        if (fifthNetwork != null) ;
        if (sixthNetwork != null) ;
        if (leadBoltNetwork != null) ;
        if (eighthNetwork != null) ;
        if (ninthNetwork != null) ;
        if (tenthNetwork != null) ;
        if (eleventhNetwork != null) ;
        if (twelfthNetwork != null) ;
        if (thirteenthNetwork != null) ;
        if (fourteenthNetwork != null) ;
        if (fifteenthNetwork != null) ;
    }

    /**
     * Same fan-out and the same slot order as notifyCreate, for onPause.
     */
    static void notifyPause(final Activity activity) {
        if (primaryNetwork != null) primaryNetwork.onPause(activity);
        if (secondNetwork != null) secondNetwork.onPause(activity);
        if (thirdNetwork != null) thirdNetwork.onPause(activity);
        if (fourthNetwork != null) fourthNetwork.onPause(activity);
        if (fifthNetwork != null) fifthNetwork.onPause(activity);
        if (sixthNetwork != null) sixthNetwork.onPause(activity);
        if (leadBoltNetwork != null) leadBoltNetwork.onPause(activity);
        if (eighthNetwork != null) eighthNetwork.onPause(activity);
        if (ninthNetwork != null) ninthNetwork.onPause(activity);
        if (tenthNetwork != null) tenthNetwork.onPause(activity);
        if (eleventhNetwork != null) eleventhNetwork.onPause(activity);
        if (twelfthNetwork != null) twelfthNetwork.onPause(activity);
        if (thirteenthNetwork != null) thirteenthNetwork.onPause(activity);
        if (fourteenthNetwork != null) fourteenthNetwork.onPause(activity);
        if (fifteenthNetwork != null) fifteenthNetwork.onPause(activity);
    }

    static void releaseResources() {

    }

    @Override
    public final void resetFallbackIndex() {
        // After a reset, the next showNextFallback call stores 1 and scans indexes 1 through 9.
        fallbackIndex = 0;
    }

    @Override
    public final void showNextFallback(final Activity activity, final View view) {
        // A null view makes the whole call a no-op, and fallbackIndex is not advanced.
        if (view != null) {
            AdNetwork result = null;

            // The index is advanced and stored before scanning, so it moves on by one even when no
            // network is chosen. For example, from 0 the stored value becomes 1 and i runs from 1
            // to 9.
            int i = fallbackIndex + 1;
            fallbackIndex = i;
            while (i <= maxFallbackIndex) {
                // LeadBolt is chosen only when debugEnabled is set and the index is -1
                if (debugEnabled && i == -1) {
                    fallbackIndex = i;
                    if (leadBoltNetwork == null) {
                        // Created on first selection and reused by later calls.
                        leadBoltNetwork = new LeadBoltAdNetwork();
                    }
                    result = leadBoltNetwork;
                    break;
                }
                i++;
            }

            if (result != null) {
                // The chosen network is marked as a fallback run, and its fallbackListener points
                // back at this manager.
                result.fallbackListener = this;
                result.isFallback = true;
            }
            if (result != null) {
                // The network's getPriority value chooses which view AdViews.findAdView returns
                // from the given view. tryShow is called only when such a view is found.
                final View networkAdView = AdViews.findAdView(view, result.getPriority());
                if (networkAdView != null) {
                    result.tryShow(activity, networkAdView);
                }
            }
        }
    }
}
