/*
 * Registers the builtin and platform-specific property sources through PropertySourceTools, both
 * as an environment post-processor and as a context initializer. The tools method returns early
 * once the builtin source exists, so when both paths run the sources are still added only once.
 */
package de.obvara.spring.properties;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * A component that creates the builtin property sources very early in the
 * application startup.
 */
public class BuiltinPropertySourceRegistrar implements EnvironmentPostProcessor,
		Ordered, ApplicationContextInitializer<ConfigurableApplicationContext> {
	/**
	 * Sorts just after anything ordered at HIGHEST_PRECEDENCE.
	 */
	public static final int ORDER = Ordered.HIGHEST_PRECEDENCE + 1;

	@Override
	public int getOrder() {
		return ORDER;
	}

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		PropertySourceTools.addPropertySourceBuiltin(applicationContext
				.getEnvironment());
	}

	@Override
	public void postProcessEnvironment(ConfigurableEnvironment environment,
			SpringApplication application) {
		PropertySourceTools.addPropertySourceBuiltin(environment);
	}

}
