package de.obvara.uls.container;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;

/**
 * A servlet context of the {@link ULSServletContainer}: the servlets serving the requests below
 * one context path.
 */
public class ULSServletContext {

	private final File baseDir;

	private final String path;

	private String displayName;

	private ExpirationPredicate sessionExpiration;

	private final List<ULSServletConfig> servletConfigs = new ArrayList<ULSServletConfig>();

	private final List<ULSServletMap> servletMaps = new ArrayList<ULSServletMap>();

	/**
	 * Created through ULSServletContainer.createServletContext. baseDir and path stay fixed for
	 * the life of the context.
	 */
	protected ULSServletContext(File baseDir, String path) {
		super();
		this.baseDir = baseDir;
		this.path = path;
	}

	public void addServletConfig(ULSServletConfig config) {
		servletConfigs.add(config);
	}

	public void addServletMap(ULSServletMap map) {
		servletMaps.add(map);
	}

	/**
	 * Build the servlet handler serving this context.
	 */
	protected ServletContextHandler createHandler() {
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// A null or empty path serves the root context "/".
		handler.setContextPath(path == null || path.isEmpty() ? "/" : path); //$NON-NLS-1$
		handler.setDisplayName(displayName);
		if (baseDir != null) {
			handler.setResourceBase(baseDir.getAbsolutePath());
		}
		// Jetty takes seconds; a timeout that is not an ExpireTimeout never expires (0).
		if (sessionExpiration instanceof ExpireTimeout) {
			// Example: an ExpireTimeout of 1800000 gives 1800 seconds. Values under 1000 give 0.
			handler.getSessionHandler()
					.setMaxInactiveInterval((int) (((ExpireTimeout) sessionExpiration).getValue() / 1000));
		} else {
			handler.getSessionHandler().setMaxInactiveInterval(0);
		}
		// Only mapped servlets are served. A config that no map refers to is never added, and a
		// config mapped by several patterns gets one holder per pattern.
		for (ULSServletMap map : servletMaps) {
			ULSServletConfig config = map.getServletConfig();
			ServletHolder holder = new ServletHolder(config.getServletName(), config.getServlet());
			handler.addServlet(holder, map.getPattern());
		}
		return handler;
	}

	public ULSServletConfig createServletConfig() {
		return new ULSServletConfig();
	}

	public ULSServletMap createServletMap() {
		return new ULSServletMap();
	}

	public File getBaseDir() {
		return baseDir;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPath() {
		return path;
	}

	public List<ULSServletConfig> getServletConfigs() {
		return servletConfigs;
	}

	public List<ULSServletMap> getServletMaps() {
		return servletMaps;
	}

	public ExpirationPredicate getSessionExpiration() {
		return sessionExpiration;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setSessionExpiration(ExpirationPredicate sessionExpiration) {
		this.sessionExpiration = sessionExpiration;
	}

}
