/*
 * Logs the JVM input arguments when the context initializes, then every property of each
 * enumerable property source, grouped by source in the environment's order and name-sorted within
 * each source. A regex from the hide property, or one given through setHide, selects property
 * names whose values are printed as '?', both in the source listing and in -Dname=value arguments.
 * The environment is consulted only while no pattern is set, so a pattern from setHide takes
 * priority.
 */
package de.obvara.spring.properties;

import de.obvara.tools.string.StringTools;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;

/**
 * An application context initializer that logs the VM arguments and all
 * enumerable properties, allowing to examine the correct initialization of the
 * application properties. Values of property names matching the hide pattern
 * are masked.
 */
@Order
public class PrintProperties implements
		ApplicationContextInitializer<ConfigurableApplicationContext> {
	private static final Logger Log = LoggerFactory
			.getLogger(PrintProperties.class);

	private static final String HIDE_PROPERTY = "de.obvara.spring.tools.PrintProperties.hide";

	/**
	 * The name group ends at the first equals sign, so "-Da=b=c" gives the name "a".
	 */
	private static final Pattern SYSTEM_PROPERTY_PATTERN = Pattern
			.compile("-D(?<name>[^=]*)=(.*)");

	private Pattern hidePattern;

	@Override
	public void initialize(ConfigurableApplicationContext context) {
		// An empty or missing hide property leaves masking off, and then every value is logged in
		// full.
		if (hidePattern == null) {
			String regex = context.getEnvironment().getProperty(HIDE_PROPERTY);
			if (!StringTools.isEmpty(regex)) {
				hidePattern = Pattern.compile(regex);
			}
		}
		Log.info("");
		Log.info("spring properties");
		Log.info("+- vm arguments");
		RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
		List<String> arguments = runtimeMxBean.getInputArguments();
		for (String argument : arguments) {
			Log.info("   +- argument '{}'", maskArgument(argument));
		}

		Log.info("+- property sources");
		for (PropertySource<?> propertySource : context.getEnvironment()
				.getPropertySources()) {
			Log.info("   +- property source {}", propertySource.getName());
			if (propertySource instanceof EnumerablePropertySource<?> enumerablePropertySource) {
				var propertyNames = enumerablePropertySource.getPropertyNames();
				// Sorting gives an alphabetical listing within each source.
				Arrays.sort(propertyNames);
				for (String name : propertyNames) {
					// The mask is the character '?'; matches() requires the whole name to fit the
					// pattern, so "db.password" is not hidden by the pattern "password" alone.
					Object value = isHidden(name) ? '?' : enumerablePropertySource.getProperty(name);
					Log.info("   |  +- {}={}", name, value);
				}
			}
		}
	}

	private boolean isHidden(String name) {
		return hidePattern != null && hidePattern.matcher(name).matches();
	}

	private String maskArgument(String argument) {
		if (hidePattern == null) {
			return argument;
		}
		Matcher matcher = SYSTEM_PROPERTY_PATTERN.matcher(argument);
		// Arguments that are not -Dname=value, such as -Xmx settings, are logged unchanged.
		// Example: with pattern "secret", "-Dsecret=x" becomes "-Dsecret=?".
		if (matcher.matches()) {
			String name = matcher.group("name");
			if (isHidden(name)) {
				return "-D" + name + "=?";
			}
		}
		return argument;
	}

	public void setHide(Pattern hidePattern) {
		this.hidePattern = hidePattern;
	}

	@Override
	public String toString() {
		return "property printer";
	}

}
