/*
 * Mutable global settings read elsewhere in the app; tests overwrite the two host fields at run
 * time to send every request to a local server.
 */
package com.pelnobex.pdf.info;

public class AppsConfig {

	public static boolean IS_FREE = true;
	public static String ADMOB_ID;

	/**
	 * Hosts of the search service and of the page images; the system properties api.host and
	 * image.host point them elsewhere.
	 */
	public static String API_HOST = System.getProperty("api.host", "api.issuu.com");
	public static String IMAGE_HOST = System.getProperty("image.host", "image.issuu.com");
}
