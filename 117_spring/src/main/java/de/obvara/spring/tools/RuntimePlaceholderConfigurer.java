package de.obvara.spring.tools;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.ConfigurablePropertyResolver;
import org.springframework.util.StringValueResolver;

/**
 * Variation of the placeholder configurer that allows run-time nesting.
 * 
 * Doing so means variables constructed at run-time are resolved too. This
 * additional resolver requires the ? instead of the standard $ in the variable
 * resolution expression.
 * 
 */
public class RuntimePlaceholderConfigurer extends PropertySourcesPlaceholderConfigurer {

	/**
	 * Resolve placeholders within bean definition property values and
	 * {@code @Value} annotations. After resolution, any "?{" is turned into
	 * "${".
	 * 
	 * @param beanFactoryToProcess
	 * @param propertyResolver the PropertyResolver to resolve placeholders
	 *            against
	 * 
	 * @throws org.springframework.beans.factory.BeanDefinitionStoreException
	 *             if the "ignoreUnresolvablePlaceholders" flag is
	 *             {@code false} and the resolver encounters an unresolvable
	 *             placeholder.
	 */
	protected void processProperties(ConfigurableListableBeanFactory beanFactoryToProcess,
			final ConfigurablePropertyResolver propertyResolver) throws BeansException {

		// The resolver is configured from this configurer's settings before any value is resolved.
		propertyResolver.setPlaceholderPrefix(placeholderPrefix);
		propertyResolver.setPlaceholderSuffix(placeholderSuffix);
		propertyResolver.setValueSeparator(valueSeparator);

		StringValueResolver valueResolver = new StringValueResolver() {
			@Override
			public String resolveStringValue(String strVal) {
				// In lenient mode an unresolvable placeholder is kept as literal text. In strict
				// mode it raises an exception.
				String resolved = (ignoreUnresolvablePlaceholders
						? propertyResolver.resolvePlaceholders(strVal)
						: propertyResolver.resolveRequiredPlaceholders(strVal));
				if (trimValues) {
					resolved = resolved.trim();
				}
				// The null marker is compared after trimming, so a padded marker still yields
				// null. The "?{" to "${" rewrite happens after resolution, so the produced
				// "${...}" is left for a later, run-time resolution pass and is not resolved here.
				return (resolved.equals(nullValue) ? null : resolved.replace("?{", "${"));
			}
		};

		// Applies the resolver to all bean definitions and embedded values of the factory.
		doProcessProperties(beanFactoryToProcess, valueResolver);
	}

}
