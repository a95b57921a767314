/*
 * Builds Spring property sources, registers them at fixed relative positions, and collects
 * properties under a key prefix. Each add method first returns any existing source with its name,
 * so repeated calls register it once. The builtin call appends builtin and puts builtin-platform
 * just before it, giving platform values precedence. Locations goes before builtin-platform and
 * therefore needs the builtin call to run first. App and secret are appended at the lowest
 * precedence at the time they are added.
 */
package de.obvara.spring.properties;

import de.obvara.spring.application.ApplicationComponentPropertySource;
import de.obvara.spring.application.SpringApplicationComponentTools;
import de.obvara.spring.secret.SecretPropertySource;
import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.system.SystemTools;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.CompositePropertySource;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.PropertySources;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.core.io.support.ResourcePropertySource;

/**
 * Tools for handling properties.
 */
public abstract class PropertySourceTools {

	/**
	 * Default templates for createPropertySourceLocations when the environment has no template.*
	 * override; the ${...} placeholders are stored unresolved and resolve at lookup.
	 */
	private static final String DEF_LOG_DIR = "${user.home}/${app.family}/log";

	private static final String DEF_DATA_SHARED = "${user.home}/${app.family}/data";

	private static final String DEF_DATA_USER = "${user.home}/${app.family}/data";

	private static final String DEF_CONFIG_SHARED = "${user.home}/${app.family}/config";

	private static final String DEF_CONFIG_USER = "${user.home}/${app.family}/config";

	/**
	 * Source names; the add methods look sources up by these names and anchor insertions on them.
	 */
	public static final String PS_LOCATIONS = "locations";

	public static final String PS_BUILTIN = "builtin";

	public static final String PS_BUILTIN_PLATFORM = "builtin-platform";

	public static final String PS_SECRET = "secret";

	public static final String PS_APP = "app";

	private static final Logger Log = LoggerFactory.getLogger(PropertySourceTools.class);

	public static PropertySource addPropertySourceApplicationComponent(ConfigurableEnvironment env) {
		PropertySource<?> psApp = env.getPropertySources().get(PS_APP);
		if (psApp != null) {
			return psApp;
		}
		// Configures the shared ApplicationComponent from env and reads it before the app source
		// is created and appended.
		SpringApplicationComponentTools.configure(ApplicationComponent.get(), env);
		ApplicationComponent.get().read();
		psApp = new ApplicationComponentPropertySource(PS_APP);
		env.getPropertySources().addLast(psApp);
		return psApp;
	}

	public static PropertySource addPropertySourceBuiltin(ConfigurableEnvironment env) {
		PropertySource<?> psBuiltin = env.getPropertySources().get(PS_BUILTIN);
		if (psBuiltin != null) {
			return psBuiltin;
		}
		// Example: this gives "classpath:builtin.properties".
		String tmpTarget = "classpath:" + PS_BUILTIN + ".properties";
		psBuiltin = createPropertySourceResource(env, PS_BUILTIN, tmpTarget);
		// A missing file still yields an empty source, so the addBefore(PS_BUILTIN, ...) below
		// finds its anchor.
		if (psBuiltin == null) {
			// create anyway to have the place now
			psBuiltin = new MapPropertySource(PS_BUILTIN, new HashMap<>());
		}
		env.getPropertySources().addLast(psBuiltin);

		// Example: for an OS code c the file is "classpath:builtin-c.properties".
		tmpTarget = "classpath:" + PS_BUILTIN + "-" + SystemTools.getOSCode() + ".properties";
		PropertySource<?> psBuiltinPlatform = createPropertySourceResource(env, PS_BUILTIN_PLATFORM, tmpTarget);
		if (psBuiltinPlatform == null) {
			// create anyway to have the place now
			psBuiltinPlatform = new MapPropertySource(PS_BUILTIN_PLATFORM, new HashMap<>());
		}
		env.getPropertySources().addBefore(PS_BUILTIN, psBuiltinPlatform);

		// Returns the platform source, not the builtin one.
		return psBuiltinPlatform;
	}

	public static PropertySource addPropertySourceLocations(ConfigurableEnvironment env) {
		PropertySource<?> ps = env.getPropertySources().get(PS_LOCATIONS);
		if (ps != null) {
			return ps;
		}
		ps = createPropertySourceLocations(env);
		// Locations sit above builtin-platform, so their values override both builtin files;
		// addBefore needs builtin-platform to be registered already.
		env.getPropertySources().addBefore(PS_BUILTIN_PLATFORM, ps);
		return ps;
	}

	public static PropertySource addPropertySourceSecret(ConfigurableEnvironment env) {
		PropertySource<?> result = env.getPropertySources().get(PS_SECRET);
		if (result != null) {
			return result;
		}
		result = createPropertySourceSecret(env);
		env.getPropertySources().addLast(result);
		return result;
	}

	/**
	 * Creates a property source for the directories applicable in the given
	 * environment.
	 * <p>
	 * The environment has to know about some basics. Typically, these are
	 * properties with names like "app.*"
	 */
	public static PropertySource createPropertySourceLocations(ConfigurableEnvironment env) {
		Log.info("property source create " + PS_LOCATIONS + " for " + SystemTools.getOSCode());

		ApplicationComponent app = ApplicationComponent.get();
		Map<String, Object> bootstrapMap = new HashMap<>();
		String propConfigUser = app.prefixProperty("config.user");
		String propConfigShared = app.prefixProperty("config.shared");
		String propDataUser = app.prefixProperty("data.user");
		String propDataShared = app.prefixProperty("data.shared");
		String propLogDir = app.prefixProperty("log.dir");
		String propLogName = app.prefixProperty("log.name");

		// Each location key takes the environment's template.* value if one is set, else the
		// default template.
		bootstrapMap.put(propConfigUser, env.getProperty("template.config.user", DEF_CONFIG_USER));
		bootstrapMap.put(propConfigShared, env.getProperty("template.config.shared", DEF_CONFIG_SHARED));
		bootstrapMap.put(propDataUser, env.getProperty("template.data.user", DEF_DATA_USER));
		bootstrapMap.put(propDataShared, env.getProperty("template.data.shared", DEF_DATA_SHARED));
		bootstrapMap.put(propLogDir, env.getProperty("template.log.dir", DEF_LOG_DIR));
		bootstrapMap.put(propLogName, app.getName());

		String propBaseDir = app.prefixProperty("base.dir");
		String propProfileDir = app.prefixProperty("profile.dir");
		String propDataDir = app.prefixProperty("data.dir");
		String propTempDir = app.prefixProperty("temp.dir");

		// Base and temp dirs take the user.dir and java.io.tmpdir values at creation time.
		bootstrapMap.put(propBaseDir, env.getProperty("user.dir"));
		// Profile and data dirs are placeholders for the shared config and data entries, so
		// overriding those entries moves these dirs too.
		bootstrapMap.put(propProfileDir, "${" + propConfigShared + "}");
		bootstrapMap.put(propDataDir, "${" + propDataShared + "}");
		bootstrapMap.put(propTempDir, env.getProperty("java.io.tmpdir"));

		return new MapPropertySource(PS_LOCATIONS, bootstrapMap);
	}

	public static PropertySource createPropertySourceResource(ConfigurableEnvironment env, String name,
			String path) {
		try {
			// An unresolvable placeholder throws IllegalArgumentException, which is not caught
			// here; only an IOException, such as a missing file, returns null.
			String expanded = env.resolveRequiredPlaceholders(path);
			Log.debug("Create PropertySource {} at {}", name, expanded);
			ResourcePropertySource propertySource = new ResourcePropertySource(name, expanded);
			Log.info("PropertySource {} at {} loaded", name, path);
			return propertySource;
		} catch (IOException e) {
			Log.info("PropertySource {} at {} not available", name, path);
			return null;
		}
	}

	public static PropertySource createPropertySourceResources(ConfigurableEnvironment env, ResourceLoader loader,
			String name, String path) {
		try {
			CompositePropertySource propertySource = new CompositePropertySource(name);
			String expanded = env.resolveRequiredPlaceholders(path);
			Log.debug("Create composite PropertySource {} at {}", name, expanded);
			// A pattern may match several files, each becoming one child; CompositePropertySource
			// answers from the first child that has a key, and zero matches leave an empty
			// composite.
			Resource[] resources = ResourcePatternUtils.getResourcePatternResolver(loader).getResources(expanded);
			for (Resource resource : resources) {
				Log.debug("Create composite PropertySource {} found {}", name, resource.getDescription());
				ResourcePropertySource child = new ResourcePropertySource(resource);
				propertySource.addPropertySource(child);
			}
			return propertySource;
		} catch (IOException e) {
			Log.info("Create PropertySource {} at {} not available", name, path);
			return null;
		}
	}

	/**
	 * Create a secret property source for the given environment.
	 */
	public static PropertySource createPropertySourceSecret(ConfigurableEnvironment env) {
		return new SecretPropertySource();
	}

	/**
	 * Example: prefix "app." and name "app.name" give "name"; names without the prefix give null.
	 */
	private static String getSubKey(String name, String keyPrefix) {
		if (name.startsWith(keyPrefix)) {
			return name.substring(keyPrefix.length());
		}
		return null;
	}

	/**
	 * A map of property keys with given prefix from all given property sources.
	 */
	public static Map<String, Object> getSubProperties(PropertySources propertySources, String keyPrefix) {
		Map<String, Object> subProperties = new LinkedHashMap<>();
		for (PropertySource<?> source : propertySources) {
			if (source instanceof EnumerablePropertySource) {
				for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
					String key = getSubKey(name, keyPrefix);
					if (key != null) {
						// computeIfAbsent keeps the value from the first source that has the key,
						// in iteration order. Values come straight from the source, so their
						// placeholders stay unresolved.
						subProperties.computeIfAbsent(key, (ignore) -> source.getProperty(name));
					}
				}
			}
		}
		// Callers get a read-only view in first-seen key order.
		return Collections.unmodifiableMap(subProperties);
	}

	private PropertySourceTools() {
	}

}
