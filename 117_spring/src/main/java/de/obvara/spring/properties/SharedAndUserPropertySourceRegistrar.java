package de.obvara.spring.properties;

import de.obvara.spring.initializer.CommonApplicationContextInitializer;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.lang.LangTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertySource;
import org.springframework.util.StringUtils;

/**
 * Injection of configuration properties from multiple sources.
 * 
 * Order for injection is (earlier overrides later):
 * <ul>
 * <li>profile properties user - with active profiles</li>
 * <li>basic properties user</li>
 * <li>profile properties shared (machine local) - with active profiles</li>
 * <li>basic properties shared (machine local)</li>
 * <li>basic properties classpath</li>
 * </ul>
 * 
 * Basic classpath properties are using the {@link ApplicationComponent#getName()} as prefix, e.g. "app" in
 * "app.properties".
 * 
 * Shared properties are located below the value of environment property "(component name).config.shared", e.g.
 * "app.config.shared".
 * 
 * User properties are located below the value of environment property "(component name).config.user", e.g.
 * "app.config.user".
 * 
 */
@Order(SharedAndUserPropertySourceRegistrar.PRECEDENCE)
public class SharedAndUserPropertySourceRegistrar
		extends CommonApplicationContextInitializer<ConfigurableApplicationContext> {

	/**
	 * Runs just after initializers ordered lower; SystemPropertiesInjector at -98 runs afterwards
	 * and so sees the sources added here.
	 */
	public static final int PRECEDENCE = -99;

	private static final Logger Log = org.slf4j.LoggerFactory.getLogger(SharedAndUserPropertySourceRegistrar.class);

	/**
	 * Inject a property source before a given property source.
	 * 
	 * @param env
	 *            Environment to inject into
	 * @param before
	 *            Reference property source
	 * @param name
	 *            Name of the property source
	 * @param path
	 *            Location of the property source
	 * @return The created and injected property source or the previous property source
	 */
	protected PropertySource addPropertySourceResource(ConfigurableEnvironment env, PropertySource before, String name,
			String path) {
		PropertySource ps = PropertySourceTools.createPropertySourceResource(env, name, path);
		if (ps != null) {
			// Inserting before the reference makes the new source take precedence over it, so each
			// later call in the chain overrides the earlier one.
			env.getPropertySources().addBefore(before.getName(), ps);
			return ps;
		}
		// A missing resource yields null; returning the reference keeps the chain intact so the
		// next source is still placed in the right spot.
		return before;
	}

	@Override
	public void initialize(ConfigurableApplicationContext ctxt) {
		super.initialize(ctxt);
		ConfigurableEnvironment env = ctxt.getEnvironment();

		// add a neutral (fail save) locations property source before any
		// script properties are added
		PropertySource psLocations = PropertySourceTools.addPropertySourceLocations(env);

		// the file name of the configuration elements
		String fileConfigName = getPropertyPrefixed(env, "config.name", getApplicationComponent().getName());

		// properties from bundle classpath
		String tmpPath = "classpath:" + fileConfigName + ".properties";
		// Classpath sits just above the locations source, so every file-based source added later
		// overrides it.
		PropertySource psClasspath = addPropertySourceResource(env, psLocations, "classpath", tmpPath);

		// properties from shared location
		String pathConfigShared = "file:" + getPropertyPrefixed(ctxt, "config.shared");
		tmpPath = PathTools.join(pathConfigShared, fileConfigName + ".properties");
		PropertySource psShared = addPropertySourceResource(env, psClasspath, "shared", tmpPath);

		// properties from user location
		PropertySource psUser = psShared;
		String pathConfigUser = "file:" + getPropertyPrefixed(ctxt, "config.user");
		// When shared and user locations resolve to the same path, the user sources are skipped so
		// the same files are not registered twice.
		boolean addConfigUser = !LangTools.equals(pathConfigShared, pathConfigUser);
		if (addConfigUser) {
			tmpPath = PathTools.join(pathConfigUser, fileConfigName + ".properties");
			psUser = addPropertySourceResource(env, psShared, "user", tmpPath);
		}

		// inject profile property sources
		// activate profiles registered by property sources
		String profileString = env.getProperty(AbstractEnvironment.ACTIVE_PROFILES_PROPERTY_NAME);
		// Profiles named in loaded property files become active here, so the profile loops below
		// also see profiles set only in these files.
		if (StringUtils.hasText(profileString)) {
			String[] tempProfiles = StringUtils.commaDelimitedListToStringArray(StringUtils
					.trimAllWhitespace(profileString));
			for (String profile : tempProfiles) {
				env.addActiveProfile(profile);
			}
		}

		// Shared profile sources start above the basic shared source, and each profile is inserted
		// above the previous one, so later active profiles win.
		PropertySource psCurrent = psShared;
		for (String profile : env.getActiveProfiles()) {
			String tmpName = fileConfigName + "-" + profile + ".properties";
			tmpPath = PathTools.join(pathConfigShared, tmpName);
			psCurrent = addPropertySourceResource(env, psCurrent, "shared." + profile, tmpPath);
		}
		if (addConfigUser) {
			// If no basic user file was found, psUser is still psShared, so user profiles chain
			// above the last shared profile source to keep user over shared.
			psCurrent = psUser == psShared ? psCurrent : psUser;
			for (String profile : env.getActiveProfiles()) {
				String tmpName = fileConfigName + "-" + profile + ".properties";
				tmpPath = PathTools.join(pathConfigUser, tmpName);
				psCurrent = addPropertySourceResource(env, psCurrent, "user." + profile, tmpPath);
			}
		}
	}

	@Override
	public String toString() {
		return "property initializer"; //$NON-NLS-1$
	}

}
