/*
 * Stand-in for an outside library that no registry serves: only what this app calls, written
 * from its callers.
 */
package org.taptwo.android.widget;

/** Gives the title of each page of a ViewFlow. */
public interface TitleProvider {
	String getTitle(int position);
}
