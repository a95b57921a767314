/*
 * Applies every Spring-supplied Registration to the JAX-RS FeatureContext; returning true keeps
 * the feature enabled.
 */
package de.obvara.spring.jaxrs;

import jakarta.ws.rs.core.Feature;
import jakarta.ws.rs.core.FeatureContext;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class JaxrsConfigurationFeature implements Feature {

	@Autowired(required = false)
	private List<Registration> registrations;

	@Override
	public boolean configure(FeatureContext context) {
		// Stays null when no Registration beans exist, because injection is optional.
		if (registrations != null) {
			for (Registration registration : registrations) {
				registration.configure(context);
			}
		}
		return true;
	}

}
