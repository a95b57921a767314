/*
 * Pins a client to one server instance by sending an instance-specific value both as a cookie and
 * as a query parameter, then checking that incoming requests send it back. init has to run before
 * use: it rejects an empty name and generates a random value when none was configured.
 * processResponse builds the cookie from the create* hooks, processUri writes the same name and
 * value into generated URIs, and verify compares a request against them. Subclasses can override
 * the create* hooks to change what is emitted.
 */
package de.obvara.tools.loadbalance;

import de.obvara.tools.jaxrs.JaxrsTools;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.core.UriBuilder;

import java.util.UUID;

/**
 * A load balance context that generates a cookie for every response and query
 * parameter of the same name and value for every request.
 * 
 */
public class StandardLoadBalanceContext implements ILoadBalanceContext {

	static public final String DEFAULT_STICKY_ID = "sticky_id";

	/**
	 * When false, verify accepts every request without looking at the query parameter or the
	 * cookie.
	 */
	private boolean strict = true;

	/**
	 * Marker for this instance; init fills it with a random UUID when it is left empty.
	 */
	private String cookieValue;

	private String cookieName = DEFAULT_STICKY_ID;

	private String cookieDomain = null;

	private String cookiePath = "/";

	private boolean cookieHttpOnly = false;

	private boolean cookieSecure = false;

	/**
	 * A negative value makes the servlet Cookie a session cookie, which the browser does not store
	 * after it closes.
	 */
	private int cookieMaxAge = -1;

	public StandardLoadBalanceContext() {
		super();
	}

	protected String createCookieDomain() {
		// The value "_dynamic" uses the host part of the current request's root URI, while empty
		// or "_none" returns null so that processResponse sets no Domain attribute.
		if ("_dynamic".equals(getCookieDomain())) {
			UriBuilder builder = JaxrsTools.getUriBuilderRoot();
			return builder.build().getHost();
		}
		if (StringTools.isEmpty(getCookieDomain()) || "_none".equals(getCookieDomain())) {
			return null;
		}
		return getCookieDomain();
	}

	protected boolean createCookieHttpOnly() {
		return cookieHttpOnly;
	}

	protected int createCookieMaxAge() {
		return cookieMaxAge;
	}

	protected String createCookieName() {
		return cookieName;
	}

	protected String createCookiePath() {
		// The value "_dynamic" takes the path of the context URI, which scopes the cookie to the
		// application; empty or "_none" returns null and the path is left unset.
		if ("_dynamic".equals(getCookiePath())) {
			UriBuilder builder = JaxrsTools.getUriBuilderContext();
			return builder.build().getPath();
		}
		if (StringTools.isEmpty(getCookiePath()) || "_none".equals(getCookiePath())) {
			return null;
		}
		return getCookiePath();
	}

	protected boolean createCookieSecure() {
		return cookieSecure;
	}

	protected String createCookieValue() {
		return getCookieValue();
	}

	protected int createCookieVersion() {
		return 1;
	}

	public String getCookieDomain() {
		return cookieDomain;
	}

	public int getCookieMaxAge() {
		return cookieMaxAge;
	}

	public String getCookieName() {
		return cookieName;
	}

	public String getCookiePath() {
		return cookiePath;
	}

	public String getCookieValue() {
		return cookieValue;
	}

	@PostConstruct
	public void init() {
		// Without a name the marker could be neither sent nor looked up, so startup fails here.
		if (StringTools.isEmpty(getCookieName())) {
			throw new IllegalStateException("cookieName required");
		}
		if (StringTools.isEmpty(getCookieValue())) {
			// generate a unique machine id
			cookieValue = UUID.randomUUID().toString();
		}
	}

	public boolean isCookieHttpOnly() {
		return cookieHttpOnly;
	}

	public boolean isCookieSecure() {
		return cookieSecure;
	}

	public boolean isStrict() {
		return strict;
	}

	@Override
	public void processResponse(HttpServletResponse response) {
		// Each attribute comes from an overridable hook, so a subclass can change one attribute
		// without rewriting how the cookie is assembled.
		String newCookieName = createCookieName();
		String newCookieValue = createCookieValue();
		String newCookiePath = createCookiePath();
		String newCookieDomain = createCookieDomain();
		int newCookieVersion = createCookieVersion();
		int newCookieMaxAge = createCookieMaxAge();
		boolean newCookieSecure = createCookieSecure();
		boolean newCookieHttpOnly = createCookieHttpOnly();
		Cookie cookie = new Cookie(newCookieName, newCookieValue);
		if (newCookiePath != null) {
			cookie.setPath(newCookiePath);
		}
		if (newCookieDomain != null) {
			cookie.setDomain(newCookieDomain);
		}
		cookie.setMaxAge(newCookieMaxAge);
		cookie.setSecure(newCookieSecure);
		cookie.setHttpOnly(newCookieHttpOnly);
		response.addCookie(cookie);
	}

	@Override
	public void processUri(UriBuilder builder) {
		String newCookieName = createCookieName();
		String newCookieValue = createCookieValue();
		// Replacing rather than appending keeps a single sticky parameter even if the same builder
		// is processed twice.
		builder.replaceQueryParam(newCookieName, newCookieValue);
	}

	public void setCookieDomain(String cookieDomain) {
		this.cookieDomain = cookieDomain;
	}

	public void setCookieHttpOnly(boolean cookieHttpOnly) {
		this.cookieHttpOnly = cookieHttpOnly;
	}

	public void setCookieMaxAge(int cookieMaxAge) {
		this.cookieMaxAge = cookieMaxAge;
	}

	public void setCookieName(String cookieName) {
		this.cookieName = cookieName;
	}

	public void setCookiePath(String cookiePath) {
		this.cookiePath = cookiePath;
	}

	public void setCookieSecure(boolean cookieSecure) {
		this.cookieSecure = cookieSecure;
	}

	public void setCookieValue(String machineIdentifier) {
		this.cookieValue = machineIdentifier;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	@Override
	public void verify(ContainerRequestContext requestContext) {
		// In non-strict mode every request is accepted.
		if (!isStrict()) {
			return;
		}
		// 1. check query param
		String value = requestContext.getUriInfo().getQueryParameters().getFirst(getCookieName());
		// The query parameter takes priority over the cookie: with name sticky_id and value abc, a
		// request with ?sticky_id=xyz is rejected even if it also carries a matching cookie.
		if (value != null) {
			if (value.equals(getCookieValue())) {
				return;
			}
			throw new IllegalArgumentException(requestContext.getUriInfo().getRequestUri() + " query param '"
					+ getCookieName() + "' expected '" + getCookieValue() + "', but was '" + value + "'");
		}
		// 2. check cookie
		if (requestContext.getCookies() != null) {
			for (jakarta.ws.rs.core.Cookie cookie : requestContext.getCookies().values()) {
				// The first cookie with the configured name decides the outcome; a mismatch throws
				// instead of searching further.
				if (cookie.getName().equals(getCookieName())) {
					if (cookie.getValue().equals(getCookieValue())) {
						return;
					}
					throw new IllegalArgumentException(requestContext.getUriInfo().getRequestUri() + " cookie '"
							+ cookie.getName() + "' expected '" + getCookieValue() + "', but was '" + cookie.getValue()
							+ "'");
				}
			}
		}
		// Reached only when neither the parameter nor the cookie is present, so value is null here
		// and the message shows "null".
		throw new IllegalArgumentException(requestContext.getUriInfo().getRequestUri() + " query param or cookie '"
				+ getCookieName() + "' expected '" + getCookieValue() + "', but was '" + value + "'");
	}

}
