package de.obvara.pdf.content.text;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.obvara.pdf.content.CSDeviceBasedInterpreter;

/**
 * A device finding a search string (ignoring case and white space differences) in the text
 * shown by a content stream. The hits of the last stream interpreted are available from
 * {@link #getHits()}.
 */
public class CSTextSearcher extends CSTextDevice {

	/** Characters of context on each side of a hit in its label. */
	private static final int CONTEXT = 20;

	/** The text collected, one entry per character, with the box of its glyph (or null). */
	private final StringBuilder text = new StringBuilder();

	private final List<Rectangle2D> boxes = new ArrayList<Rectangle2D>();

	private List<CSTextSearchHit> hits;

	private Point2D lastEnd;

	private double lastHeight;

	private String searchString;

	public CSTextSearcher() {
		super();
	}

	private void appendSeparator() {
		// This never writes a leading blank or two blanks in a row. Each blank gets a null box,
		// which keeps text and boxes the same length.
		if (text.length() > 0 && text.charAt(text.length() - 1) != ' ') {
			text.append(' ');
			boxes.add(null);
		}
	}

	protected List<CSTextSearchHit> createHits() {
		List<CSTextSearchHit> result = new ArrayList<CSTextSearchHit>();
		if (searchString == null || searchString.trim().isEmpty()) {
			return result;
		}
		// The needle is trimmed and inner white space is collapsed to single blanks, matching how
		// the collected text stores white space.
		String needle = searchString.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
		String haystack = text.toString().toLowerCase(Locale.ROOT);
		int from = 0;
		while (true) {
			int index = haystack.indexOf(needle, from);
			// If lower-casing changed the length, indexes no longer line up with boxes, and the
			// search stops.
			if (index < 0 || haystack.length() != boxes.size()) {
				break;
			}
			int end = index + needle.length();
			Rectangle2D rect = null;
			for (int i = index; i < end; i++) {
				Rectangle2D box = boxes.get(i);
				// Separator blanks have no box and add nothing to the rectangle.
				if (box == null) {
					continue;
				}
				if (rect == null) {
					rect = (Rectangle2D) box.clone();
				} else {
					rect.add(box);
				}
			}
			// A hit made only of blanks has no box and is dropped.
			if (rect != null) {
				int start = Math.max(0, index - CONTEXT);
				int stop = Math.min(text.length(), end + CONTEXT);
				String label = (start > 0 ? "..." : "") + text.substring(start, stop).trim() //$NON-NLS-1$ //$NON-NLS-2$
						+ (stop < text.length() ? "..." : ""); //$NON-NLS-1$ //$NON-NLS-2$
				result.add(new CSTextSearchHit(text.substring(index, end), label, rect));
			}
			// The search resumes after the hit, so overlapping occurrences are not reported.
			from = end;
		}
		return result;
	}

	/**
	 * @return the hits in the last stream interpreted
	 */
	public List<CSTextSearchHit> getHits() {
		if (hits == null) {
			hits = createHits();
		}
		return hits;
	}

	/**
	 * @return the search string
	 */
	public String getSearchString() {
		return searchString;
	}

	@Override
	protected void onGlyph(String glyphText, Rectangle2D bounds, Point2D origin, Point2D end,
			double height) {
		if (glyphText == null || glyphText.isEmpty()) {
			return;
		}
		if (lastEnd != null) {
			double tolerance = Math.max(lastHeight, height);
			double dy = Math.abs(origin.getY() - lastEnd.getY());
			double dx = origin.getX() - lastEnd.getX();
			if (dy > tolerance * 0.5 || dx > tolerance * 0.15 || dx < -tolerance) {
				appendSeparator();
			}
		}
		for (int i = 0; i < glyphText.length(); i++) {
			char c = glyphText.charAt(i);
			if (Character.isWhitespace(c)) {
				appendSeparator();
			} else {
				text.append(c);
				// Every character of a multi-character glyph text shares the glyph's box.
				boxes.add(bounds);
			}
		}
		lastEnd = end;
		lastHeight = height;
		// New text makes the cached hits stale.
		hits = null;
	}

	@Override
	public void open(CSDeviceBasedInterpreter interpreter) {
		super.open(interpreter);
		text.setLength(0);
		boxes.clear();
		hits = null;
		lastEnd = null;
		lastHeight = 0;
	}

	/**
	 * Set the text to search.
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString;
		this.hits = null;
	}
}
