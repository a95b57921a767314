package de.obvara.tools.linkednode;

import java.util.ArrayList;
import java.util.List;

/**
 * A linked item with keywords.
 */
public class LinkedItem extends LinkedNode implements ILinkedItem {

	public static final String ATTR_KEYWORDS = "keywords"; //$NON-NLS-1$

	private final List<Keyword> keywords = new ArrayList<>();

	public LinkedItem() {
		super();
	}

	@Override
	public synchronized List<Keyword> getKeywords() {
		return new ArrayList<>(keywords);
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public void setKeywords(List<?> newKeywords) {
		synchronized (this) {
			keywords.clear();
			if (newKeywords != null) {
				for (Object keyword : newKeywords) {
					// Nulls and elements that are no Keyword are dropped. The whole list is
					// replaced.
					if (keyword instanceof Keyword) {
						keywords.add((Keyword) keyword);
					}
				}
			}
		}
		// The event is fired outside the lock, with a copy as the new value and no old value.
		triggerChanged(ATTR_KEYWORDS, null, getKeywords());
	}
}
