package de.obvara.pdf.content.text;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import de.obvara.pdf.content.CSDeviceBasedInterpreter;

/**
 * A device collecting the text shown by a content stream, in stream order. Line breaks and
 * blanks are inserted where the glyph positions jump. The text is reset when a new stream is
 * interpreted.
 */
public class CSTextExtractor extends CSTextDevice {

	private final StringBuilder content = new StringBuilder();

	private Point2D lastEnd;

	private double lastHeight;

	public CSTextExtractor() {
		super();
	}

	/**
	 * @return the text collected from the last stream interpreted
	 */
	public String getContent() {
		return content.toString();
	}

	@Override
	protected void onGlyph(String text, Rectangle2D bounds, Point2D origin, Point2D end,
			double height) {
		if (text == null) {
			return;
		}
		if (lastEnd != null) {
			// The thresholds scale with the larger of the two font heights.
			double tolerance = Math.max(lastHeight, height);
			double dy = Math.abs(origin.getY() - lastEnd.getY());
			double dx = origin.getX() - lastEnd.getX();
			// A vertical jump of more than half a height starts a new line. Otherwise, a gap over
			// 0.15 of a height, or a step back of more than a full height, becomes a blank.
			if (dy > tolerance * 0.5) {
				appendBreak("\n"); //$NON-NLS-1$
			} else if (dx > tolerance * 0.15 || dx < -tolerance) {
				appendBreak(" "); //$NON-NLS-1$
			}
		}
		content.append(text);
		lastEnd = end;
		lastHeight = height;
	}

	private void appendBreak(String separator) {
		int length = content.length();
		if (length == 0) {
			return;
		}
		char last = content.charAt(length - 1);
		if (last == '\n') {
			return;
		}
		// A pending blank is turned into the line break, so separators never stack.
		if (last == ' ' && "\n".equals(separator)) { //$NON-NLS-1$
			content.setCharAt(length - 1, '\n');
			return;
		}
		if (last != ' ') {
			content.append(separator);
		}
	}

	@Override
	public void open(CSDeviceBasedInterpreter interpreter) {
		super.open(interpreter);
		// Collected text and position tracking start fresh for each stream.
		content.setLength(0);
		lastEnd = null;
		lastHeight = 0;
	}

	@Override
	public void textEnd() {
		// the text object ends, positions of the next one decide about separators
	}
}
