/*
 * Callback receiving a StageClass item and the View clicked for it.
 */
package belvarel.vitaly.securitytestsmobilenoads.listeners;

import android.view.View;

import belvarel.vitaly.securitytestsmobilenoads.classes.StageClass;

public interface OnStageItemClickListener {
    void onItemClick(StageClass stage, View view);
}
