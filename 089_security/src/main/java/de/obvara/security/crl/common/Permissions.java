package de.obvara.security.crl.common;

import de.obvara.tools.infoset.IElement;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The permissions of a {@link CRLContainer} ("modify", "update"), stored as attributes of its
 * permissions element, for example <code>&lt;permissions modify="false"/&gt;</code>.
 */
public class Permissions {

	/**
	 * Read the permissions from the attributes of the element.
	 */
	public static Permissions parse(IElement ePermissions) {
		Permissions result = new Permissions();
		Iterator<String> names = ePermissions.attributeNames();
		while (names.hasNext()) {
			String name = names.next();
			// Every attribute becomes a permission; any value other than "true", ignoring case,
			// reads as false.
			result.setPermitted(name, Boolean.parseBoolean(ePermissions.attributeValue(name, null)));
		}
		return result;
	}

	/**
	 * Insertion order is kept, so serialize writes the attributes in the order they were parsed or
	 * set.
	 */
	private final Map<String, Boolean> permissions = new LinkedHashMap<String, Boolean>();

	public Permissions() {
		super();
	}

	/**
	 * @return The permission, or the default if it is not defined.
	 */
	public boolean isPermitted(String name, boolean defaultValue) {
		Boolean value = permissions.get(name);
		// A defined false overrides a default of true.
		if (value == null) {
			return defaultValue;
		}
		return value.booleanValue();
	}

	/**
	 * Write the permissions as attributes of the element.
	 */
	public void serialize(IElement ePermissions) {
		for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
			// Only sets or overwrites attributes; attributes already on the element that are not
			// in the map stay.
			ePermissions.setAttributeValue(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	public void setPermitted(String name, boolean permitted) {
		permissions.put(name, Boolean.valueOf(permitted));
	}

	/**
	 * @return The number of defined permissions.
	 */
	public int size() {
		return permissions.size();
	}

}
