/*
 * During context initialization, builds a DirectoryMessageClassLoaderProvider that points at a
 * message directory and registers it in the ServiceLocator under IMessageClassLoaderProvider. The
 * directory comes from the prefixed i18n.dir property, or else from the i18n subfolder of
 * config.shared.
 */
package de.obvara.spring.nls;

import de.obvara.spring.initializer.CommonApplicationContextInitializer;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.message.DirectoryMessageClassLoaderProvider;
import de.obvara.tools.message.IMessageClassLoaderProvider;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.string.StringTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;

@Order(-98)
public class DirectoryMessageClassLoaderInitializer
		extends CommonApplicationContextInitializer<ConfigurableApplicationContext> {

	private final static Logger Log = LoggerFactory
			.getLogger(DirectoryMessageClassLoaderInitializer.class);

	@Override
	public void initialize(ConfigurableApplicationContext ctxt) {
		super.initialize(ctxt);
		String i18nDir = getPropertyPrefixed(ctxt, "i18n.dir");
		// Example: with i18n.dir unset and config.shared set to /etc/app, the provider path
		// becomes /etc/app joined with i18n.
		if (StringTools.isEmpty(i18nDir)) {
			i18nDir = PathTools.join(getPropertyPrefixed(ctxt, "config.shared"), "i18n");
		}
		Log.info("message directory set to '{}'", i18nDir);
		DirectoryMessageClassLoaderProvider provider = new DirectoryMessageClassLoaderProvider();
		provider.setPath(i18nDir);
		ServiceLocator.get().put(IMessageClassLoaderProvider.class, provider);
	}

}
