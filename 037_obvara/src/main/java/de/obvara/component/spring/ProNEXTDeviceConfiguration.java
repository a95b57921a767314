/*
 * Registers a ProNEXTDeviceProvider as a Spring bean under the name "deviceProvider.pronext", so
 * other components can look it up by that name.
 */
package de.obvara.component.spring;

import de.obvara.security.device.pronext.device.ProNEXTDeviceProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProNEXTDeviceConfiguration {

	@Bean(name="deviceProvider.pronext")
	public ProNEXTDeviceProvider proNEXTDeviceProvider() {
		return new ProNEXTDeviceProvider();
	}
}
