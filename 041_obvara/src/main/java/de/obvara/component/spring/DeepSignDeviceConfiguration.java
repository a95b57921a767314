/*
 * Spring configuration that registers a single DeepSignDeviceProvider bean named
 * deviceProvider.deepsign, built with its no-argument constructor.
 */
package de.obvara.component.spring;

import de.obvara.security.device.deepsign.device.DeepSignDeviceProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DeepSignDeviceConfiguration {

	/**
	 *
	 * @return The {@link DeepSignDeviceProvider}
	 */
	@Bean(name = "deviceProvider.deepsign")
	public DeepSignDeviceProvider deepsignDeviceProvider() {
		return new DeepSignDeviceProvider();
	}
}
