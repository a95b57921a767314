package de.obvara.spring.preferences;

import de.obvara.spring.tools.IPathCanonicalizer;
import de.obvara.spring.tools.PathCanonicalizer;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * A type of Preferences, that only provides a restricted set of "roots". All
 * known roots are given in a components registration specification
 *
 * <pre>
 * {@code
 * 	<bean class="de.obvara.spring.preferences.SpringMappedPreferences">
 * 		<property name="nameMapping">
 * 			<map>
 * 				<entry key="c" value="config.c" />
 * 				<entry key="k1">
 * 					<value>config.k1</value>
 * 				</entry>
 * 			</map>
 * 		</property>
 * 	</bean>
 * }
 * </pre>
 *
 * The name mapping map contains all known preferences roots as keys and the
 * node path as value.
 */
public class SpringMappedPreferences extends AbstractPreferences {
	@Autowired
	private ConfigurableEnvironment environment;
	private Map<String, String> nameMapping = new HashMap<>();
	private IPathCanonicalizer canonicalizer;

	public SpringMappedPreferences() {
		// Root node with no parent and an empty name; the mapped roots are its only children.
		super(null, "");
		this.canonicalizer = new PathCanonicalizer(false, false, false);
	}

	public SpringMappedPreferences(IPathCanonicalizer canonicalizer) {
		super(null, "");
		this.canonicalizer = canonicalizer;
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		// Child names are exactly the keys of the name mapping.
		return nameMapping.keySet().toArray(new String[nameMapping.size()]);
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		// Names without a mapping still get a node, so asking for an unknown root never fails.
		String mapped = nameMapping.get(name);
		if (mapped == null) {
			return new SpringUnknownPreferences(environment, null, "");
		}
		// Each mapped child is its own root over the environment with the mapped value as path,
		// e.g. "c" reads properties starting with "config.c.".
		return new SpringPreferences(environment, canonicalizer, mapped, "");
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
	}

	public IPathCanonicalizer getCanonicalizer() {
		return canonicalizer;
	}

	protected ConfigurableEnvironment getEnvironment() {
		return environment;
	}

	public Map<String, String> getNameMapping() {
		return nameMapping;
	}

	@Override
	protected String getSpi(String key) {
		// This node holds no keys of its own; all values live in the mapped children.
		return null;
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		return new String[0];
	}

	@Override
	protected void putSpi(String key, String value) {
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
	}

	@Override
	protected void removeSpi(String key) {
	}

	public void setCanonicalizer(IPathCanonicalizer canonicalizer) {
		this.canonicalizer = canonicalizer;
	}

	public void setEnvironment(ConfigurableEnvironment environment) {
		this.environment = environment;
	}

	/**
	 * The map is stored as given, so later changes to it change the known roots.
	 */
	public void setNameMapping(Map<String, String> rootNameMapping) {
		this.nameMapping = rootNameMapping;
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
	}

}
