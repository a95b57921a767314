/*
 * Spring configuration that builds the PKCS#11 module registry from the bound pkcs11 properties
 * and exposes a device provider bean under a fixed name.
 */
package de.obvara.component.spring;

import de.obvara.security.device.pkcs11.ModuleRegistry;
import de.obvara.security.device.pkcs11.Pkcs11Exception;
import de.obvara.security.device.pkcs11.device.Pkcs11DeviceProvider;

import java.nio.file.Path;
import java.util.Map;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(Pkcs11Properties.class)
public class Pkcs11DeviceConfiguration {

	@Bean
	public ModuleRegistry moduleRegistry(Pkcs11Properties properties) throws Pkcs11Exception {
		ModuleRegistry result = new ModuleRegistry();
		// Without any pkcs11.modules entries the map is null and the registry starts empty.
		if (properties.modules() != null) {
			for (Map.Entry<String, Path> moduleEntry : properties.modules().entrySet()) {
				// A repeated name or path throws Pkcs11Exception, which fails creation of this
				// bean.
				result.registerModule(moduleEntry.getKey(), moduleEntry.getValue());
			}
		}
		return result;
	}

	@Bean("deviceProvider.pkcs11")
	public Pkcs11DeviceProvider pkcs11DeviceProvider() {
		return new Pkcs11DeviceProvider();
	}

}
