/*
 * Fixed constants for Google Cloud Messaging: the sender ID and the push server URL.
 */
package za.co.cysato.gt.ui.entity;

public class GTConfig {

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	// gcm server
	public static final String GT_GCM_SERVER_URL = "http://push-server.example/GCM/GT/";
}
