/*
 * Callback that hands a clicked BookClass item to its implementer.
 */
package belvarel.vitaly.securitytestsmobilenoads.listeners;

import belvarel.vitaly.securitytestsmobilenoads.classes.BookClass;

public interface OnBookItemClickListener {
    void onItemClick(BookClass book);
}
