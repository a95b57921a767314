package de.obvara.cloudsuite.gears.core.config;

import de.obvara.cloudsuite.gears.core.initializer.EvaluatorInitializer;
import de.obvara.cloudsuite.gears.core.initializer.FileEnvironmentInitializer;
import de.obvara.cloudsuite.gears.core.initializer.NlsInitializer;
import de.obvara.spring.boot.XSpringApplicationBuilder;
import de.obvara.spring.eclipselink.EclipseLinkJpaConfiguration;
import de.obvara.spring.initializer.ServiceLocatorInstaller;
import de.obvara.spring.license.LicenseCheckListener;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * The gears server: a Spring Boot application over the cloudsuite packages. Its start stops unless
 * the main license product is authorized.
 */
@SpringBootApplication(scanBasePackages = "de.obvara.cloudsuite")
@Import(EclipseLinkJpaConfiguration.class)
public class Application {

	public static void main(String[] args) {
		new XSpringApplicationBuilder(Application.class)
				.initializers(new ServiceLocatorInstaller(), new ConverterRegistrar(),
						new FileEnvironmentInitializer(), new NlsInitializer(),
						new EvaluatorInitializer())
				.listeners(new LicenseCheckListener())
				.run(args);
	}

}
