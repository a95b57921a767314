/*
 * Holds the settings bound from eclipselink.* properties, which EclipseLinkJpaConfiguration reads
 * when it customizes vendor properties.
 */
package de.obvara.spring.eclipselink;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "eclipselink")
public class EclipseLinkJpaProperties {

	private boolean sharedCacheEnabled = true;

	/**
	 * Null until set, which lets the configuration pick a logger itself.
	 */
	private String logger;

	public boolean isSharedCacheEnabled() {
		return sharedCacheEnabled;
	}

	public void setSharedCacheEnabled(boolean sharedCacheEnabled) {
		this.sharedCacheEnabled = sharedCacheEnabled;
	}

	public String getLogger() {
		return logger;
	}

	public void setLogger(String logger) {
		this.logger = logger;
	}
}
