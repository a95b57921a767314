/*
 * Creates a SpringServerFileEnvironment backed by the context environment and publishes that same
 * instance in two places: as the static shared FileEnvironment and as the singleton bean
 * "fileEnvironment". Static callers and injected beans therefore see the same lazily resolved
 * directories.
 */
package de.obvara.cloudsuite.gears.core.initializer;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;

/**
 * An initializer to configure the shared {@link FileEnvironment}.
 * <p>
 */
@Order(-98)
public class FileEnvironmentInitializer
		implements
			ApplicationContextInitializer<ConfigurableApplicationContext> {

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		IFileEnvironment fileEnvironment = new SpringServerFileEnvironment(
				applicationContext
						.getEnvironment());
		FileEnvironment.setShared(fileEnvironment);
		applicationContext
				.getBeanFactory()
				.registerSingleton("fileEnvironment", fileEnvironment);
	}
}
