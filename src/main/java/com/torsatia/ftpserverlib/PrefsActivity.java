/*
 * Edits the keys that FTPService reads, using the same R.xml.preference screen whose defaults
 * FTPService.preferences applies.
 */
package com.torsatia.ftpserverlib;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** Shows the server's preferences; they reach the server at its next start. */
public class PrefsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
	}
}
