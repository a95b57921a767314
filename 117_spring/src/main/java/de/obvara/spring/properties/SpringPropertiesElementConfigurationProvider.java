/*
 * Exposes the Spring environment as an element tree by building a single root
 * SpringPropertiesElementAdapter, with empty path and name, once the environment has been
 * injected. The canonicalizer, whether the default or a supplied one, is applied to keys and names
 * as the tree is traversed.
 */
package de.obvara.spring.properties;

import de.obvara.spring.tools.IPathCanonicalizer;
import de.obvara.spring.tools.PathCanonicalizer;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurationProvider;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * An {@link IElementConfigurationProvider} acting as an adapter to the Spring {@link ConfigurableEnvironment}.
 * 
 * Naturally the canonicalization acts on the fly while traversing the infoset of spring properties.
 * 
 */
public class SpringPropertiesElementConfigurationProvider implements IElementConfigurationProvider {

	@Autowired
	private ConfigurableEnvironment environment;

	private IElement rootElement;

	private IPathCanonicalizer canonicalizer;

	public SpringPropertiesElementConfigurationProvider() {
		canonicalizer = new PathCanonicalizer(false, false, false);
	}

	public SpringPropertiesElementConfigurationProvider(IPathCanonicalizer canonicalizer) {
		this.canonicalizer = canonicalizer;
	}

	public IPathCanonicalizer getCanonicalizer() {
		return canonicalizer;
	}

	public IElement getRootElement() {
		return rootElement;
	}

	@PostConstruct
	public void init() {
		// Runs after field injection, so the environment is set; until this runs, getRootElement
		// returns null.
		rootElement = new SpringPropertiesElementAdapter(environment, canonicalizer, "", "");
	}

	/**
	 * The root captured the canonicalizer when it was created, so a change made after init does
	 * not reach the existing tree.
	 */
	public void setCanonicalizer(IPathCanonicalizer canonicalizer) {
		this.canonicalizer = canonicalizer;
	}

}
