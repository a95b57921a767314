/*
 * Contract for an attached browser: read the current location, navigate or post data to a URL,
 * move through history, refresh and quit.
 */
package com.rentatix.application.browser;

/**
 * Interface for browser instances.
 * 
 */
public interface IBrowser {
	public String getLocationName();

	public String getLocationURL();

	public void navigateTo(String url);

	public void postData(String url, byte[] data);

	public void quit();

	public void navigateBack();

	public void navigateForward();

	public void navigateHome();

	public void refresh();

}
