/*
 * Stand-in for an outside library that no registry serves: only what this app calls, written
 * from its callers.
 */
package org.taptwo.android.widget;

import android.view.View;

/** Told by a ViewFlow which page it shows. */
public interface FlowIndicator {
	void onSwitched(View view, int position);
}
