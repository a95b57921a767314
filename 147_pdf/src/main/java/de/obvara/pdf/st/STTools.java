package de.obvara.pdf.st;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.obvara.pdf.cos.COSObjectKey;

/**
 * Helpers on the file structure.
 */
public final class STTools {

	private STTools() {
	}

	/**
	 * The objects in use in the revision closed by section (this section and
	 * all previous ones; newer entries hide older ones).
	 */
	public static Map<COSObjectKey, STXRefEntry> getOccupiedEntries(
			STXRefSection section) {
		Map<COSObjectKey, STXRefEntry> result = new LinkedHashMap<COSObjectKey, STXRefEntry>();
		Set<Integer> seen = new HashSet<Integer>();
		List<STXRefSection> chain = new ArrayList<STXRefSection>();
		// The walk stops at a section already in the chain, so a /Prev loop that points back
		// cannot make it run forever.
		for (STXRefSection s = section; s != null && !chain.contains(s); s = s
				.getPrevious()) {
			chain.add(s);
		}
		for (STXRefSection s : chain) {
			for (STXRefEntry entry : s.getEntries().values()) {
				// Sections are walked newest first, so the first entry seen for an object number
				// wins. This check comes before the occupied test, so a newer free entry also
				// hides older entries in use.
				if (!seen.add(entry.getObjectNumber())) {
					continue;
				}
				if (entry.isOccupied()) {
					result.put(entry.getKey(), entry);
				}
			}
		}
		return result;
	}

	/**
	 * The objects in use written in section itself.
	 */
	public static Map<COSObjectKey, STXRefEntry> getOccupiedEntriesExclusive(
			STXRefSection section) {
		Map<COSObjectKey, STXRefEntry> result = new LinkedHashMap<COSObjectKey, STXRefEntry>();
		if (section == null) {
			return result;
		}
		for (STXRefEntry entry : section.getEntries().values()) {
			if (entry.isOccupied()) {
				result.put(entry.getKey(), entry);
			}
		}
		return result;
	}
}
