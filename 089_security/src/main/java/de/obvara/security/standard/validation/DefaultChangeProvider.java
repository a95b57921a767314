/*
 * Collects document changes in the order they are added, duplicates included, and hands them out
 * as the subsequent changes.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IChangeProvider;
import de.obvara.security.validation.IDocumentChange;

import java.util.ArrayList;
import java.util.List;

public class DefaultChangeProvider implements IChangeProvider {

	private List<IDocumentChange> changes = new ArrayList<IDocumentChange>();

	public DefaultChangeProvider() {
		super();
	}

	/**
	 * Add a IDocumentChange
	 * 
	 * @param change
	 */
	public void addChange(IDocumentChange change) {
		changes.add(change);
	}

	/**
	 * Add a Collection of IDocumentChanges.
	 * 
	 * @param newChanges
	 */
	public void addChanges(List<IDocumentChange> newChanges) {
		changes.addAll(newChanges);
	}

	/**
	 * @see IChangeProvider#getSubsequentChanges()
	 */
	@Override
	public List<IDocumentChange> getSubsequentChanges() {
		// Returns the live list, so the caller's changes and later addChange calls show through
		// it.
		return changes;
	}

}
