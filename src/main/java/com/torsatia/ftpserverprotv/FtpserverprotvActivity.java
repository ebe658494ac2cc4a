/*
 * Builds the TV main screen of the FTP server app on top of the library's MainActivity. It
 * inflates the title layout and fills a paged view flow from an FtpAdapter, which also supplies
 * the page titles to the indicator. Remote, keypad and gamepad keys are mapped to starting,
 * stopping or configuring the server, and keys it does not consume go to the base class.
 */
package com.torsatia.ftpserverprotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.torsatia.ftpserverlib.FTPService;
import com.torsatia.ftpserverlib.FtpAdapter;
import com.torsatia.ftpserverlib.MainActivity;
import com.torsatia.ftpserverlib.PrefsActivity;

import org.taptwo.android.widget.TitleFlowIndicator;

public class FtpserverprotvActivity extends MainActivity {
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.title_layout);
		
		LinearLayout bg = findViewById(R.id.titleParent);
		// Dithering reduces colour banding when the background drawable is drawn on displays with
		// fewer colours.
		bg.getBackground().setDither(true);
		
		viewFlow = findViewById(R.id.viewflow);
    	FtpAdapter adapter = new FtpAdapter(this, R.layout.main_common, R.layout.about);
    	viewFlow.setAdapter(adapter);
    	TitleFlowIndicator indicator = findViewById(R.id.viewflowindic);
        indicator.setTitleProvider(adapter);
        viewFlow.setFlowIndicator(indicator);
        
        // Runs after the view flow and indicator are wired, so the base class finishes setup
        // against the complete layout.
        super.postOnCreate(icicle);        
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			// start the server only when it is stopped
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_BUTTON_X:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_NUMPAD_1:
			case KeyEvent.KEYCODE_PROG_GREEN:
			case KeyEvent.KEYCODE_BUTTON_1:
				// A null server counts as stopped; if the server is running, the key is not
				// consumed and falls through to the base handler.
				if (FTPService.getServer() == null) {
					startStopClickHandler(findViewById(R.id.titleParent));
					return true;
				}
				break;

			// stop the server only when it is running
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_BUTTON_B:
			case KeyEvent.KEYCODE_NUMPAD_2:
			case KeyEvent.KEYCODE_PROG_RED:
			case KeyEvent.KEYCODE_BUTTON_2:
				if (FTPService.getServer() != null) {
					startStopClickHandler(findViewById(R.id.titleParent));
					return true;
				}
				break;

			// open the preferences
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_BUTTON_Y:
			case KeyEvent.KEYCODE_NUMPAD_3:
			case KeyEvent.KEYCODE_PROG_YELLOW:
			case KeyEvent.KEYCODE_BUTTON_3:
				startActivityForResult(new Intent(this, PrefsActivity.class), 0);
				return true;

			// toggle the server
			case KeyEvent.KEYCODE_BUTTON_SELECT:
				// Select toggles without checking the server state.
				startStopClickHandler(findViewById(R.id.titleParent));
				return true;
			default:
				break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected String getUpdateWidgetAction() {	
		// Same action string that StartFtpServerProTv passes when it receives a broadcast.
		return "com.torsatia.ftpserverprotv.widget.action.UPDATE_STATUS";
	}
	
    
}
