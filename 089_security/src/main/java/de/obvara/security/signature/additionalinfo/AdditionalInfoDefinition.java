/*
 * Collects IAdditionalInfo definitions in a list in insertion order, duplicates included. The
 * iterator walks them in that order, and isEmpty reports whether none were added.
 */
package de.obvara.security.signature.additionalinfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdditionalInfoDefinition implements IAdditionalInfoDefinition {

	private List definitions = new ArrayList();

	public void addDefinition(IAdditionalInfo definition) {
		definitions.add(definition);
	}

	@Override
	public boolean isEmpty() {
		return definitions.isEmpty();
	}

	@Override
	public Iterator iterator() {
		return definitions.iterator();
	}
}
