/*
 * Sample health indicator that reports fixed details (a plain string, a two-entry map and a nested
 * Health object) to show how each kind of value renders in an actuator response, with a status
 * taken from configuration.
 */
package de.obvara.cloudsuite.gears.core.manage.beans;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;

/**
 * A demo health indicator reporting fixed sample details and the status
 * configured by {@code demoHealthIndicator.status}.
 */
public class DemoHealthIndicator extends AbstractHealthIndicator {

	/**
	 * Defaults to UP when the property is unset; any other string, for example DOWN, is passed to
	 * the builder as the status code.
	 */
	@Value("${demoHealthIndicator.status:UP}")
	private String status;

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		builder.withDetail("foo", "bar");
		HashMap<String, Object> map = new HashMap<>();
		map.put("a", "b");
		map.put("x", "y");
		builder.withDetail("diedel", map);
		builder.withDetail("nested", Health.up().withDetail("key", "value").build());
		builder.status(status);
	}

}
