/*
 * Takes no arguments, so the answer cannot depend on which activity was chosen.
 */
package com.ellatix.simsim.chihab;

// Asked by ChooserHistoryModel before a choice is recorded; true blocks the choice.
interface OnChooseActivityListener {

    boolean isChoiceBlocked();
}
