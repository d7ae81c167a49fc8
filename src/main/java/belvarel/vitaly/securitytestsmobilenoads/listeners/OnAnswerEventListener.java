/*
 * Single no-argument callback that implementers run when the event is raised.
 */
package belvarel.vitaly.securitytestsmobilenoads.listeners;

public interface OnAnswerEventListener {
    void onEvent();
}
