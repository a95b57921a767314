/*
 * Spring Boot application builder that supplies its own environment, class loader and resource
 * loader, each created lazily on first getter call and then cached. Creating the resource loader
 * needs the class loader, and creating the class loader reads the environment. The environment
 * therefore comes first and gets the builtin, application component and location property sources.
 * The class loader adds any lib and classes/ entries found under the user and shared config
 * directories. A setter may replace any of the three before first use, and then the create method
 * for it is skipped.
 */
package de.obvara.spring.boot;

import de.obvara.spring.properties.PropertySourceTools;
import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.reflect.ClassLoaderTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.ResourceLoader;
import org.springframework.util.ClassUtils;
import org.springframework.web.context.support.StandardServletEnvironment;

public class XSpringApplicationBuilder extends SpringApplicationBuilder {
	private StandardServletEnvironment environment;

	private ResourceLoader resourceLoader;

	private ClassLoader classloader;

	public XSpringApplicationBuilder(Class<?>... sources) {
		super(sources);
	}

	public XSpringApplicationBuilder(ResourceLoader resourceLoader,
			Class<?>... sources) {
		super(resourceLoader, sources);
	}

	/**
	 * Resolves both config directories through the environment, so the location property sources
	 * must already be present for the keys to resolve.
	 */
	protected ClassLoader createClassloader() {
		// if we have any additional libraries in the config directory, we must
		// create a new classloader EXTENDING the default one
		ArrayList<URL> urls = new ArrayList<URL>();
		ApplicationComponent app = ApplicationComponent.get();
		String configUser = getEnvironment().getProperty(
				app.prefixProperty("config.user"));
		if (!StringTools.isEmpty(configUser)) {
			File libDir = new File(configUser, "lib"); //$NON-NLS-1$
			ClassLoaderTools.collectURLsScan(urls, libDir,
					Collections.emptyList());
			File classesDir = new File(configUser, "classes/"); //$NON-NLS-1$
			if (classesDir.exists()) {
				ClassLoaderTools.collectURLsFile(urls, classesDir);
			}
		}
		String configShared = getEnvironment().getProperty(
				app.prefixProperty("config.shared"));
		// The shared directory is skipped when it equals the user directory, so the same entries
		// are not collected twice.
		if (!StringTools.isEmpty(configShared)
				&& !LangTools.equals(configShared, configUser)) {
			File libDir = new File(configShared, "lib"); //$NON-NLS-1$
			ClassLoaderTools.collectURLsScan(urls, libDir,
					Collections.emptyList());
			File classesDir = new File(configShared, "classes/"); //$NON-NLS-1$
			if (classesDir.exists()) {
				ClassLoaderTools.collectURLsFile(urls, classesDir);
			}
		}
		// With no extra entries the default class loader is reused. Otherwise a loader with the
		// default one as parent serves the collected URLs.
		if (urls.isEmpty()) {
			return ClassUtils.getDefaultClassLoader();
		}
		return ClassLoaderTools.createClassLoader(
				ClassUtils.getDefaultClassLoader(), urls);
	}

	protected StandardServletEnvironment createEnvironment() {
		StandardServletEnvironment env = new StandardServletEnvironment();
		PropertySourceTools.addPropertySourceBuiltin(env);
		PropertySourceTools.addPropertySourceApplicationComponent(env);
		PropertySourceTools.addPropertySourceLocations(env);
		return env;
	}

	protected ResourceLoader createResourceLoader() {
		return new DefaultResourceLoader(
				getClassloader());
	}

	protected SpringApplication createSpringApplication(
			ResourceLoader resourceLoader, Class<?>... sources) {
		// Uses getResourceLoader(), which is backed by the config-extended class loader, and
		// installs the prepared environment so the added property sources are in effect.
		SpringApplication app = new SpringApplication(getResourceLoader(),
				sources);
		app.setEnvironment(getEnvironment());
		return app;
	}

	public ClassLoader getClassloader() {
		if (classloader == null) {
			classloader = createClassloader();
		}
		return classloader;
	}

	public StandardServletEnvironment getEnvironment() {
		if (environment == null) {
			environment = createEnvironment();
		}
		return environment;
	}

	public ResourceLoader getResourceLoader() {
		if (resourceLoader == null) {
			resourceLoader = createResourceLoader();
		}
		return resourceLoader;
	}

	public void setClassloader(ClassLoader classloader) {
		this.classloader = classloader;
	}

	protected void setEnvironment(StandardServletEnvironment environment) {
		this.environment = environment;
	}

	public void setResourceLoader(ResourceLoader resourceLoader) {
		this.resourceLoader = resourceLoader;
	}

}
