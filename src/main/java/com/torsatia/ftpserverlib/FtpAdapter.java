/*
 * Feeds a ViewFlow two pages, inflated from the layout ids the caller passes, and names each page
 * for the flow's title indicator. Position 0 is the server page and position 1 is the about page.
 */
package com.torsatia.ftpserverlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.taptwo.android.widget.TitleProvider;

/** The two pages of the main screen, the server and the about page, and their titles. */
public class FtpAdapter extends BaseAdapter implements TitleProvider {
	private final Context context;
	private final int[] layouts;

	public FtpAdapter(Context context, int mainLayout, int aboutLayout) {
		this.context = context;
		// This order fixes the positions, and getTitle relies on position 0 being the main layout.
		this.layouts = new int[] { mainLayout, aboutLayout };
	}

	@Override
	public int getCount() {
		return layouts.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}
		// attachToRoot is false because the flow adds the view to itself.
		return LayoutInflater.from(context).inflate(layouts[position], parent, false);
	}

	@Override
	public String getTitle(int position) {
		return context.getString(position == 0 ? R.string.server : R.string.about);
	}
}
