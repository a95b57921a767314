package de.obvara.tools.activity;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.awt.Desktop;
import java.net.URI;
import java.util.regex.Pattern;

/**
 * A request to interact with the user in a web page: the page at
 * {@link #getUrl()} is shown; the interaction ends when the browser is sent
 * to a URL matching the callback pattern, the answer is that URL (see
 * {@link #acceptCallback(String)}).
 * <p>
 * An <em>out of band</em> interaction ends elsewhere (e.g. the server learns
 * about the result); the request then only opens the page. Without a handler
 * the page is opened in the system browser: an out of band request finishes
 * at once (without answer), any other fails as its callback cannot be
 * received.
 * 
 * @param <P>
 *            the type of the parent activity
 */
public class RequestHttpInteraction<P extends IActivity<?>> extends
		Requester<String, P> {

	private static final ILogger Log = LogTools
			.getLogger(RequestHttpInteraction.class);

	private final Pattern callbackPattern;

	private boolean outOfBand;

	private final String url;

	private boolean useSystemBrowser;

	/**
	 * @param url
	 *            the page to show
	 * @param callbackPattern
	 *            a regular expression matching the URL that ends the
	 *            interaction
	 */
	public RequestHttpInteraction(P parent, String url, String callbackPattern) {
		super(parent);
		this.url = url;
		// Compiled once here, so an invalid expression throws at construction. With no pattern, no
		// location is ever the callback.
		this.callbackPattern = callbackPattern == null ? null : Pattern
				.compile(callbackPattern);
	}

	/**
	 * Finish the interaction if <code>location</code> (a URL the browser is
	 * sent to) is the callback.
	 * 
	 * @return <code>true</code> if <code>location</code> is the callback
	 */
	public boolean acceptCallback(String location) {
		// False for a null location or when there is no pattern.
		if (!isCallback(location)) {
			return false;
		}
		// The callback URL itself becomes the answer.
		finish(location);
		return true;
	}

	@Override
	public void answerDefault() {
		try {
			// Both the desktop and its BROWSE action must be supported. The throw sends this case
			// down the same path as any other failure to open the page.
			if (!Desktop.isDesktopSupported()
					|| !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				throw new UnsupportedOperationException("no system browser"); //$NON-NLS-1$
			}
			// A malformed URL fails in new URI, and that is caught below.
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			Log.warn("{} cannot open {}", getLogLabel(), url, e); //$NON-NLS-1$
			fail(e);
			// Returns so the request is not finished or failed a second time below.
			return;
		}
		// Reached only after the page was opened.
		if (isOutOfBand()) {
			finish(null);
		} else {
			fail(new UnsupportedOperationException(
					"no handler receives the callback of " + url)); //$NON-NLS-1$
		}
	}

	/**
	 * The regular expression matching the URL that ends the interaction.
	 * 
	 * @return the pattern or <code>null</code>
	 */
	public String getCallbackPattern() {
		return callbackPattern == null ? null : callbackPattern.pattern();
	}

	/**
	 * The page to show.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * <code>true</code> if <code>location</code> matches the callback pattern.
	 */
	public boolean isCallback(String location) {
		return location != null && callbackPattern != null
				&& callbackPattern.matcher(location).matches();
	}

	/**
	 * <code>true</code> if the interaction ends elsewhere.
	 */
	public boolean isOutOfBand() {
		synchronized (lock) {
			return outOfBand;
		}
	}

	/**
	 * <code>true</code> if the page should be shown in the system browser
	 * (instead of an embedded one).
	 */
	public boolean isUseSystemBrowser() {
		synchronized (lock) {
			return useSystemBrowser;
		}
	}

	public void setOutOfBand(boolean outOfBand) {
		synchronized (lock) {
			this.outOfBand = outOfBand;
		}
	}

	public void setUseSystemBrowser(boolean useSystemBrowser) {
		synchronized (lock) {
			this.useSystemBrowser = useSystemBrowser;
		}
	}
}
