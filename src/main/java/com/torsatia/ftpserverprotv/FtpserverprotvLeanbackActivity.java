/*
 * Leanback entry point that reuses the TV activity's behaviour unchanged.
 */
package com.torsatia.ftpserverprotv;

public class FtpserverprotvLeanbackActivity extends FtpserverprotvActivity {
	
}
