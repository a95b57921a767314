/*
 * Holds the ordered list of identifiers that ChangeIdentifierContext consults, and fills it with
 * the default identifiers at construction.
 */
package de.obvara.pdf.signature.history;

import java.util.ArrayList;
import java.util.List;

public class DefaultChangeIdentifierRegistry implements
		IChangeIdentifierRegistry {

	private List<IChangeIdentifier> identifiers = new ArrayList<IChangeIdentifier>();

	public DefaultChangeIdentifierRegistry() {
		super();
		registerDefaultIdentifiers();
	}

	@Override
	public List<IChangeIdentifier> getIdentifiers() {
		return identifiers;
	}

	/**
	 * The order matters because the context stops at the first identifier that marks an object
	 * processed. FallbackChangeIdentifier comes last, so it only sees objects that every earlier
	 * identifier left alone.
	 */
	protected void registerDefaultIdentifiers() {
		registerIdentifier(new IdentityChangeIdentifier());
		registerIdentifier(new XRefStreamChangeIdentifier());
		registerIdentifier(new CatalogChangeIdentifier());
		registerIdentifier(new StructTreeChangeIdentifier());
		registerIdentifier(new DSSChangeIdentifier());
		registerIdentifier(new TrailerChangeIdentifier());
		registerIdentifier(new FormChangeIdentifier());
		registerIdentifier(new PageChangeIdentifier());
		registerIdentifier(new FontChangeIdentifier());
		registerIdentifier(new FallbackChangeIdentifier());
	}

	/**
	 * The identifier is appended, so one registered after construction runs after
	 * FallbackChangeIdentifier.
	 */
	@Override
	public void registerIdentifier(IChangeIdentifier changeIdentifier) {
		this.identifiers.add(changeIdentifier);
	}

	/**
	 * Removal uses the identifier's equals and removes only the first occurrence.
	 */
	@Override
	public void unregisterIdentifier(IChangeIdentifier changeIdentifier) {
		this.identifiers.remove(changeIdentifier);
	}

}
