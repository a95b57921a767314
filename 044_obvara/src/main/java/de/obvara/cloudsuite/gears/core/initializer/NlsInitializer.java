/*
 * Sets up national language support while the context initializes. It registers a ThreadNlsContext
 * in the ServiceLocator and works out a local i18n directory, either from the prefixed i18n.dir
 * property or as the "i18n" subfolder of the prefixed config.shared path. A message bundle factory
 * for that directory is combined with a default NlsContextMessageBundleFactory. The combined
 * factory is then registered as the IMessageBundleFactory service.
 */
package de.obvara.cloudsuite.gears.core.initializer;

import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.message.BasicMessageBundleFactory;
import de.obvara.tools.message.IMessageBundleFactory;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.message.NlsContextMessageBundleFactory;
import de.obvara.tools.nls.INlsContext;
import de.obvara.tools.nls.ThreadNlsContext;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.string.StringTools;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;

/**
 * An initializer to configure NLS for the service.
 * <p>
 */
@Order(NlsInitializer.PRECEDENCE)
public class NlsInitializer
		implements
			ApplicationContextInitializer<ConfigurableApplicationContext> {

	/**
	 * Same order value as the one on FileEnvironmentInitializer.
	 */
	public static final int PRECEDENCE = -98;

	private static final Logger Log = LoggerFactory
			.getLogger(NlsInitializer.class);

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		// we need a NLS context. This ensures that one exists
		ThreadNlsContext nlsContext = new ThreadNlsContext();
		ServiceLocator.get().put(INlsContext.class, nlsContext);
		// Starts as null, so the first combineFactory call receives null as its existing factory.
		IMessageBundleFactory factory = null;
		// local i18n resources, will allow to configure i18n properties
		String key = ApplicationComponent.get().prefixProperty("i18n.dir");
		String i18nDir = applicationContext.getEnvironment().getProperty(key);
		// An empty or missing i18n.dir falls back to the config.shared directory joined with
		// "i18n".
		if (StringTools.isEmpty(i18nDir)) {
			key = ApplicationComponent.get().prefixProperty("config.shared");
			i18nDir = PathTools.join(applicationContext.getEnvironment().getProperty(key), "i18n");
		}
		try {
			ClassLoader classLoader = BasicMessageBundleFactory.createClassLoader(null, i18nDir);
			// A null class loader means no local resources were found, and the directory factory
			// is skipped.
			if (classLoader != null) {
				NlsContextMessageBundleFactory directoryFactory = new NlsContextMessageBundleFactory();
				directoryFactory.setClassloader(classLoader);
				factory = MessageTools.combineFactory(factory, directoryFactory);
				Log.info("i18n resources loaded from {}", i18nDir);
			} else {
				Log.info("i18n no local resources at ({})", i18nDir);
			}
		} catch (IOException ex) {
			// A lookup failure is only logged, and initialization continues with the default
			// factory alone.
			Log.warn("i18n resources lookup failed for {}", i18nDir, ex);
		}

		// fall back to the default message bundle lookup
		factory = MessageTools.combineFactory(factory, new NlsContextMessageBundleFactory());
		ServiceLocator.get().put(IMessageBundleFactory.class, factory);
	}
}
