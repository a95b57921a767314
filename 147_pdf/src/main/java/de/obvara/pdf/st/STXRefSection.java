package de.obvara.pdf.st;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSObjectKey;

/**
 * A cross reference section of the file (table or stream) with its trailer;
 * sections are chained to the previous revision by /Prev.
 */
public class STXRefSection {

	private final long offset;

	/**
	 * Keyed by number and generation in insertion order. Through addEntry, two generations of one
	 * number can coexist.
	 */
	private final Map<COSObjectKey, STXRefEntry> entries = new LinkedHashMap<COSObjectKey, STXRefEntry>();

	private COSDictionary trailer;

	private STXRefSection previous;

	private boolean streamed;

	public STXRefSection(long offset) {
		this.offset = offset;
	}

	public void addEntry(STXRefEntry entry) {
		// Replaces an entry with the same number and generation.
		entries.put(entry.getKey(), entry);
	}

	/**
	 * Add entry unless an entry for its object number exists already.
	 */
	public void addEntryIfAbsent(STXRefEntry entry) {
		// Compares only object numbers, ignoring generation, with a linear scan.
		for (COSObjectKey key : entries.keySet()) {
			if (key.getObjectNumber() == entry.getObjectNumber()) {
				return;
			}
		}
		entries.put(entry.getKey(), entry);
	}

	/**
	 * The entries of this section only.
	 */
	public Map<COSObjectKey, STXRefEntry> getEntries() {
		// A read-only view: later addEntry calls show through it.
		return Collections.unmodifiableMap(entries);
	}

	/**
	 * The entry for object number in this section only, or null.
	 */
	public STXRefEntry getEntry(int objectNumber) {
		// With several generations, the first one added is returned.
		for (STXRefEntry entry : entries.values()) {
			if (entry.getObjectNumber() == objectNumber) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The file offset of this section (its startxref value).
	 */
	public long getOffset() {
		return offset;
	}

	public STXRefSection getPrevious() {
		return previous;
	}

	public COSDictionary getTrailer() {
		return trailer;
	}

	public boolean isStreamed() {
		return streamed;
	}

	public void setPrevious(STXRefSection previous) {
		this.previous = previous;
	}

	public void setStreamed(boolean streamed) {
		this.streamed = streamed;
	}

	public void setTrailer(COSDictionary trailer) {
		this.trailer = trailer;
	}

	@Override
	public String toString() {
		return "xref@" + offset + " (" + entries.size() + " entries)"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
