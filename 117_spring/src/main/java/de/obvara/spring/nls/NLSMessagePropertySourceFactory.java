/*
 * Lets a @PropertySource declaration install an NLSMessagePropertySource. The given name and
 * resource are ignored, so each call yields a new source with the fixed nlsmsg name.
 */
package de.obvara.spring.nls;

import java.io.IOException;

import org.springframework.core.env.PropertySource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertySourceFactory;

public class NLSMessagePropertySourceFactory implements PropertySourceFactory {

	@Override
	public PropertySource<?> createPropertySource(String name, EncodedResource resource) throws IOException {
		return new NLSMessagePropertySource();
	}

}
