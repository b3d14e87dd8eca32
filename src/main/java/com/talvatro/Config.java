/*
 * Holds one package-private constant, a target URL string.
 */
package com.talvatro;

class Config {
	
	public static final String targetUrl = "http://www.vendor.example";
}
