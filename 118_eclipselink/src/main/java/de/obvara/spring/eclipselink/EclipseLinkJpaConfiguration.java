/*
 * Sets up JPA with EclipseLink as the provider on top of Spring Boot's JpaBaseConfiguration, which
 * calls the overridden hooks. getVendorProperties fixes two EclipseLink settings, and
 * customizeVendorProperties adds the cache and logger settings taken from the bound
 * EclipseLinkJpaProperties, which the constructor stores.
 */
package de.obvara.spring.eclipselink;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.eclipse.persistence.config.PersistenceUnitProperties;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.orm.jpa.JpaBaseConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.vendor.EclipseLinkJpaVendorAdapter;
import org.springframework.transaction.jta.JtaTransactionManager;
import org.springframework.util.ClassUtils;

@Configuration
@EnableConfigurationProperties(EclipseLinkJpaProperties.class)
public class EclipseLinkJpaConfiguration extends JpaBaseConfiguration {

	/**
	 * Kept as a class name and only probed with ClassUtils.isPresent, so SLF4J support stays
	 * optional on the classpath.
	 */
	private static final String SLF4J_LOGGER_CLASSNAME = "org.eclipse.persistence.logging.slf4j.SLF4JLogger";

	private EclipseLinkJpaProperties properties;

	public EclipseLinkJpaConfiguration(final DataSource dataSource,
			final JpaProperties jpaProperties,
			final ObjectProvider<JtaTransactionManager> jtaTransactionManager,
			final EclipseLinkJpaProperties properties) {
		super(dataSource, jpaProperties, jtaTransactionManager);
		this.properties = properties;
	}

	@Override
	protected EclipseLinkJpaVendorAdapter createJpaVendorAdapter() {
		return new EclipseLinkJpaVendorAdapter();
	}

	@Override
	protected Map<String, Object> getVendorProperties(DataSource dataSource) {
		Map<String, Object> vendorProperties = new HashMap<String, Object>();
		// Both entries are fixed: weaving is off and flushing waits until commit, whatever the
		// eclipselink.* properties say.
		vendorProperties.put(PersistenceUnitProperties.WEAVING, "false");
		vendorProperties.put(PersistenceUnitProperties.PERSISTENCE_CONTEXT_FLUSH_MODE,
				"COMMIT");
		return vendorProperties;
	}

	/**
	 * Customize the vendor properties. Disables the shared cache if
	 * configured and sets the logger class to the configured one, or to SLF4J
	 * if available.
	 */
	@Override
	protected void customizeVendorProperties(
			Map<String, Object> vendorProperties) {
		// sharedCacheEnabled defaults to true, so the cache key is written only when it is turned
		// off; otherwise EclipseLink's own default applies.
		if (!properties.isSharedCacheEnabled()) {
			vendorProperties.put(PersistenceUnitProperties.CACHE_SHARED_DEFAULT,
					"false");
		}

		String logger = properties.getLogger();

		// A configured logger always wins, and an empty string is passed through because it is not
		// null. With no logger set, SLF4J is used if its logger class loads, else "JavaLogger".
		if (logger == null) {
			if (ClassUtils.isPresent(SLF4J_LOGGER_CLASSNAME,
					getClass().getClassLoader())) {
				logger = SLF4J_LOGGER_CLASSNAME;
			} else {
				logger = "JavaLogger";
				// fallback to java logger which is always present
			}
		}
		vendorProperties.put(PersistenceUnitProperties.LOGGING_LOGGER, logger);
	}

}
