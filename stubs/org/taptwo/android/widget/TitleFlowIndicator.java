/*
 * Stand-in for an outside library that no registry serves: only what this app calls, written
 * from its callers.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** Shows the title of the page that its ViewFlow shows. */
public class TitleFlowIndicator extends TextView implements FlowIndicator {
	private TitleProvider titleProvider;

	public TitleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitleProvider(TitleProvider provider) {
		titleProvider = provider;
	}

	@Override
	public void onSwitched(View view, int position) {
		// The title is set as the TextView text here, while the library's indicator draws its
		// titles itself.
		setText(titleProvider.getTitle(position));
	}
}
