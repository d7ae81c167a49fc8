/*
 * Receives a confirmed star click together with the entry it belongs to.
 */
package belvarel.vitaly.securitytestsmobilenoads.adapters;

import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;

public interface OnStarClickListener {
    void onStarClick(boolean starred, UniversalClass universalClass);
}
