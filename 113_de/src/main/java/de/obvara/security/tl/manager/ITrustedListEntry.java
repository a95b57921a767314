/*
 * Contract for one cached trusted list: its source and pointer, whether it is loaded, current and
 * valid, and how to load, update, validate it and reach the pointers it contains.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.security.tl.validation.IVSTrustedList;

import java.io.IOException;
import java.util.List;

public interface ITrustedListEntry {
	List<ITrustedListPointer> getDerivedPointers();

	ITrustedListPointer getPointer();

	ITrustedList getTrustedList();

	String getUrl();

	boolean isLoaded();

	boolean isUpdateAvailable();

	boolean isValid();

	void load() throws IOException;

	void update() throws IOException;
	
	void updateFrom(ITrustedListEntry entry) throws IOException;

	IVSTrustedList validate();
}
