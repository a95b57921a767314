package de.obvara.tools.linkednode;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for keywords of linked items.
 */
public class KeywordTools {

	/**
	 * The distinct domains of <code>keywords</code>, in order of appearance (a new, modifiable
	 * list).
	 */
	public static List<String> allDomains(List<?> keywords) {
		List<String> result = new ArrayList<>();
		for (Object keyword : keywords) {
			// Every element must be a Keyword, or the cast throws ClassCastException.
			String domain = ((Keyword) keyword).getDomain();
			if (!result.contains(domain)) {
				result.add(domain);
			}
		}
		return result;
	}

	/**
	 * The distinct keywords of all items below <code>folder</code>.
	 */
	public static List<Keyword> allKeywords(ILinkedFolder folder) {
		List<Keyword> result = new ArrayList<>();
		collect(folder, result);
		return result;
	}

	/**
	 * The distinct values of the keywords of <code>domain</code> (a new, modifiable list).
	 */
	public static List<String> allValues(List<?> keywords, String domain) {
		List<String> result = new ArrayList<>();
		for (Object item : keywords) {
			Keyword keyword = (Keyword) item;
			// A null domain means the empty domain.
			if (keyword.getDomain().equals(domain == null ? "" : domain) //$NON-NLS-1$
					&& !result.contains(keyword.getValue())) {
				result.add(keyword.getValue());
			}
		}
		return result;
	}

	/**
	 * The text form of <code>keywords</code>: one keyword per line.
	 */
	public static String createKeywordString(List<?> keywords) {
		StringBuilder sb = new StringBuilder();
		if (keywords != null) {
			for (Object keyword : keywords) {
				// Keywords are separated by a newline, with none at the end. A null or empty list
				// gives "".
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(keyword);
			}
		}
		return sb.toString();
	}

	private static void collect(ILinkedFolder folder, List<Keyword> result) {
		if (folder == null) {
			return;
		}
		for (ILinkedNode node : folder.getNodes()) {
			if (node instanceof ILinkedItem) {
				for (Keyword keyword : ((ILinkedItem) node).getKeywords()) {
					// Keywords are equal by domain and value, so one shared by several items
					// appears once.
					if (!result.contains(keyword)) {
						result.add(keyword);
					}
				}
			}
			// Descending into a directory node reads its files if they have not been read yet.
			if (node.isFolder() && node instanceof ILinkedFolder) {
				collect((ILinkedFolder) node, result);
			}
		}
	}

	private KeywordTools() {
	}
}
