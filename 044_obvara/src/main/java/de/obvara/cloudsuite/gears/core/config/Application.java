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
@SpringBootApplication(scanBasePackages = { "de.obvara.cloudsuite", "de.obvara.security.auth.service" })
@Import(EclipseLinkJpaConfiguration.class)
public class Application {

	/**
	 * The server's application with its initializers.
	 */
	public static XSpringApplicationBuilder createBuilder() {
		XSpringApplicationBuilder builder = new XSpringApplicationBuilder(Application.class);
		builder.initializers(new ServiceLocatorInstaller(), new ConverterRegistrar(),
				new FileEnvironmentInitializer(), new NlsInitializer(), new EvaluatorInitializer());
		return builder;
	}

	public static void main(String[] args) {
		createBuilder().listeners(new LicenseCheckListener()).run(args);
	}

}
