/*
 * Callback that hands a clicked CategoryClass item to its implementer.
 */
package belvarel.vitaly.securitytestsmobilenoads.listeners;

import belvarel.vitaly.securitytestsmobilenoads.classes.CategoryClass;

public interface OnCategoryItemClickListener {
    void onItemClick(CategoryClass category);
}
