/*
 * No-argument callback run by whatever raises this panel event.
 */
package belvarel.vitaly.securitytestsmobilenoads.listeners;

public interface OnResultPanelEventListener {
    void onEvent();
}
