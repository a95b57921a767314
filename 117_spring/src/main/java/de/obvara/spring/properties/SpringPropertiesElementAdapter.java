/*
 * Presents the Spring environment's properties as a read-only tree of elements and attributes by
 * splitting dotted keys at each '.': with keys "app.db.url" and "app.name", the root has element
 * "app", whose node has element "db" and attribute "name". On first access the root canonicalizes
 * every key of each enumerable property source, stores the environment's resolved value under that
 * key in a map shared by the whole tree, and records the keys as its subset. Each child is created
 * on demand with a dotted path and lazily filters its parent's subset by that path. All setters
 * throw, and values are a snapshot taken when the root is first used.
 */
package de.obvara.spring.properties;

import de.obvara.spring.tools.IPathCanonicalizer;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.infoset.AbstractAttribute;
import de.obvara.tools.infoset.AbstractElement;
import de.obvara.tools.infoset.IAttribute;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.INode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;

public class SpringPropertiesElementAdapter extends AbstractElement {

	/**
	 * Created anew on each lookup; it carries only the owning element and the canonical name
	 * passed to AbstractAttribute.
	 */
	public class SpringPropertiesAttributeAdapter extends AbstractAttribute {

		public SpringPropertiesAttributeAdapter(SpringPropertiesElementAdapter element, String name) {
			super(element, name);
		}

	}

	private final ConfigurableEnvironment environment;

	/**
	 * Canonical dotted path from the root, "" for the root itself; child paths are built with
	 * prefixed.
	 */
	private final String path;

	private final SpringPropertiesElementAdapter parent;

	private final String name;

	/**
	 * Stays null until initNode runs, so it doubles as the initialization flag; holds the leaf
	 * names directly under this node.
	 */
	private Set<String> attributes;

	/**
	 * First segments of keys that continue past this node, e.g. "db" for key "app.db.url" under
	 * node "app".
	 */
	private Set<String> elements;

	/**
	 * Maps each canonical full key to its resolved value; the root's map is handed to every
	 * descendant, and only the root fills it.
	 */
	private Map<String, Object> properties;

	/**
	 * Canonical full keys under this node's prefix; a child reads its parent's set, so the parent
	 * must be initialized first, which holds because lookups and iterators call initNode before
	 * creating children.
	 */
	private Set<String> subset;

	private final IPathCanonicalizer canonicalizer;

	protected SpringPropertiesElementAdapter(ConfigurableEnvironment environment, IPathCanonicalizer canonicalizer,
			String path, String name) {
		super(false);
		this.environment = environment;
		this.parent = null;
		this.path = path;
		this.name = name;
		this.properties = new HashMap<>();
		this.canonicalizer = canonicalizer;
	}

	protected SpringPropertiesElementAdapter(ConfigurableEnvironment environment, SpringPropertiesElementAdapter parent,
			String path, String name) {
		super(false);
		this.environment = environment;
		this.parent = parent;
		this.path = path;
		this.name = name;
		this.properties = parent.properties;
		this.canonicalizer = parent.canonicalizer;
	}

	public IAttribute attribute(String name) {
		initNode();
		// canonicalize the name
		String tmpName = canonicalizer.canonicalize(name);
		if (attributes.contains(tmpName)) {
			return new SpringPropertiesAttributeAdapter(this, tmpName);
		}
		return null;
	}

	public Iterator<IAttribute> attributeIterator() {
		initNode();
		return new ConversionIterator<String, IAttribute>(attributes.iterator()) {
			@Override
			protected IAttribute createTargetObject(String name) {
				return new SpringPropertiesAttributeAdapter(SpringPropertiesElementAdapter.this, name);
			}
		};
	}

	public Iterator<String> attributeNames() {
		initNode();
		return attributes.iterator();
	}

	protected Object basicGetAttributeData(IAttribute attribute, String name) {
		initNode();
		// canonicalize the name
		String tmpName = canonicalizer.canonicalize(name);
		// Attributes are looked up by full key, so name "name" on node "app" reads "app.name".
		return properties.get(prefixed(tmpName));
	}

	protected Object basicGetAttributeRaw(IAttribute attribute, String name) {
		return basicGetAttributeData(attribute, name);
	}

	protected String basicGetAttributeValue(IAttribute attribute, String name) {
		initNode();
		// canonicalize the name
		String tmpName = canonicalizer.canonicalize(name);
		Object value = properties.get(prefixed(tmpName));
		if (value == null) {
			return null;
		}
		// value is an actual property value -> we extract the string
		// representation
		if (value instanceof String) {
			return (String) value;
		}
		// Non-string values are turned into text by the environment's ConversionService.
		return environment.getConversionService().convert(value, String.class);
	}

	protected void basicSetAttributeData(IAttribute attribute, String name, Object data) {
		// The tree is a read-only view, so each of the three setters rejects writes.
		throw new UnsupportedOperationException();
	}

	protected void basicSetAttributeRaw(IAttribute attribute, String name, Object raw) {
		throw new UnsupportedOperationException();
	}

	protected void basicSetAttributeValue(IAttribute attribute, String name, String value) {
		throw new UnsupportedOperationException();
	}

	public IElement element(String name) {
		initNode();
		// canonicalize the name
		String tmpName = canonicalizer.canonicalize(name);
		if (elements.contains(tmpName)) {
			// A new adapter is built on every call, and it rebuilds its sets lazily from this
			// node's subset.
			return new SpringPropertiesElementAdapter(environment, this, prefixed(tmpName), tmpName);
		}
		return null;
	}

	public Iterator<IElement> elementIterator() {
		initNode();
		return elements.stream().<IElement>map(e -> new SpringPropertiesElementAdapter(environment, this, prefixed(e), e))
				.iterator();
	}

	public Iterator<IElement> elementIterator(String name) {
		initNode();
		// canonicalize the name
		String tmpName = canonicalizer.canonicalize(name);
		if (elements.contains(tmpName)) {
			// Names in the set are unique, so at most one element can match.
			return Collections.<IElement>singleton(new SpringPropertiesElementAdapter(environment, this, prefixed(tmpName), tmpName))
					.iterator();
		}
		return Collections.emptyListIterator();
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public boolean hasAttribute(String name) {
		initNode();
		// canonicalize the name
		String tmpName = canonicalizer.canonicalize(name);
		return attributes.contains(tmpName);
	}

	public boolean hasAttributes() {
		initNode();
		return !attributes.isEmpty();
	}

	public boolean hasElements() {
		initNode();
		return !elements.isEmpty();
	}

	public boolean hasElements(String name) {
		initNode();
		// canonicalize the name
		String tmpName = canonicalizer.canonicalize(name);
		return elements.contains(tmpName);
	}

	protected void initNode() {
		if (attributes != null) {
			return;
		}
		// The root gets prefix "", so every key matches; a node at path "app" gets "app.".
		String tmpPrefix = prefixed("");

		attributes = new HashSet<>();
		elements = new HashSet<>();
		subset = new HashSet<>();
		if (parent == null) {

			for (PropertySource<?> propertySource : environment.getPropertySources()) {
				// Only enumerable sources can list their keys; other sources contribute nothing to
				// the tree.
				if (propertySource instanceof EnumerablePropertySource) {
					for (String key : ((EnumerablePropertySource<?>) propertySource).getPropertyNames()) {
						String tmpKey = canonicalizer.canonicalize(key);
						if (tmpKey.startsWith(tmpPrefix)) {
							// The value is resolved through the environment by the raw key, so the
							// highest-precedence source wins when several define it; if two raw
							// keys canonicalize to the same key, the one enumerated last wins.
							Object value = environment.getProperty(key, Object.class);
							properties.put(tmpKey, value);
							subset.add(tmpKey);
						}
					}
				}
			}
			// The root passes its own subset here; re-adding keys that are already present leaves
			// it unchanged.
			initSubset(subset, tmpPrefix);
		} else {
			initSubset(parent.subset, tmpPrefix);
		}
	}

	protected void initSubset(Set<String> tmp, String tmpPrefix) {
		for (String tmpKey : tmp) {
			if (tmpKey.startsWith(tmpPrefix)) {
				String tmpRest = tmpKey.substring(tmpPrefix.length());
				// Only the first '.' counts: rest "db.url" yields element "db", and rest "url"
				// yields attribute "url"; a name can be both when keys "a" and "a.b" both exist.
				int pos = tmpRest.indexOf('.');
				if (pos >= 0) {
					// there is more to come - an element
					elements.add(tmpRest.substring(0, pos));
				} else {
					// leaf - an attribute
					attributes.add(tmpRest);
				}
				// Matching keys are recorded so that this node's own children can filter them
				// again.
				subset.add(tmpKey);
			}
		}
	}

	public Iterator<INode> nodeIterator() {
		initNode();
		Stream<IAttribute> streamAttrs = attributes.stream().map(
				name -> new SpringPropertiesAttributeAdapter(this, name));
		Stream<IElement> streamElem = elements.stream().map(
				name -> new SpringPropertiesElementAdapter(environment, this, prefixed(name), name));
		// Attributes come before elements.
		return Stream.concat(streamAttrs, streamElem).iterator();
	}

	protected String prefixed(String name) {
		return path.isEmpty() ? name : path + "." + name;
	}

}
