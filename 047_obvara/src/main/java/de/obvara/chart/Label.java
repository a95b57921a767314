/*
 * Holds a piece of text split into lines, plus a placement code and margins, and measures and
 * paints the box around it. Sizes are computed lazily: getPreferredWidth and getPreferredHeight
 * fill cached fields from the text style's font metrics on first call. setText or
 * resetDerivedAttributes clears those fields, so the next call measures again. Placement is a
 * single int that the is…Position predicates sort into top, bottom, left, right and centre groups,
 * and getPositionCode maps string forms onto it.
 */
package de.obvara.chart;

import de.obvara.graphic.FillStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A label is a chart component. However, it is a just point object. The size it
 * requires for painting is the preferred.
 */
public class Label extends ChartComponent {
	/**
	 * Position codes. USER_DEFINED and STANDARD belong to none of the is…Position groups below.
	 */
	public static final int USER_DEFINED = -1;

	public static final int STANDARD = 0;

	public static final int TOP_LEFT = 1;

	public static final int TOP_CENTER = 2;

	public static final int TOP_RIGHT = 3;

	public static final int MIDDLE_LEFT = 4;

	public static final int MIDDLE_RIGHT = 6;

	public static final int BOTTOM_LEFT = 7;

	public static final int BOTTOM_CENTER = 8;

	public static final int BOTTOM_RIGHT = 9;

	private int position = STANDARD;

	private boolean overlay = false;

	private int innerMargin = 8;

	private int outerMargin = 8;

	private String text;

	/**
	 * One entry per text line, filled by setText. Subclasses may supply their own list through
	 * setLines.
	 */
	private List lines = new ArrayList();

	/**
	 * Cached sizes. A value of 0 means not yet measured, so setting 0 makes the getter measure
	 * again.
	 */
	private int preferredWidth = 0;

	private int preferredHeight = 0;

	public Label() {
		super();
	}

	public Label(Chart chart) {
		super(chart);
	}

	public Label(String text) {
		super();
		setText(text);
	}

	public boolean isBottomPosition() {
		return getPosition() == BOTTOM_LEFT
				|| getPosition() == BOTTOM_CENTER
				|| getPosition() == BOTTOM_RIGHT;
	}

	@Override
	public FillStyle getDefaultBackground() {
		return new FillStyle(Color.white);
	}

	public boolean isHorizontalCenterPosition() {
		return getPosition() == TOP_CENTER || getPosition() == BOTTOM_CENTER;
	}
	
	public void setInnerMargin(int innerMargin) {
		this.innerMargin = innerMargin;
	}

	public int getInnerMargin() {
		return innerMargin;
	}

	public boolean isLeftPosition() {
		return getPosition() == TOP_LEFT || getPosition() == MIDDLE_LEFT
				|| getPosition() == BOTTOM_LEFT;
	}

	public int getLineCount() {
		return getLines().size();
	}

	/**
	 * Applies the text style to g before reading the metrics, so the height reflects this label's
	 * font; g stays formatted afterwards.
	 */
	public int getLineHeight(Graphics2D g) {
		getTextStyle().formatGraphics(g);
		return g.getFontMetrics().getHeight();
	}

	public void setLines(List lines) {
		this.lines = lines;
	}

	public List getLines() {
		return lines;
	}

	public void setOuterMargin(int outerMargin) {
		this.outerMargin = outerMargin;
	}

	public int getOuterMargin() {
		return outerMargin;
	}

	public void setOverlay(boolean overlay) {
		this.overlay = overlay;
	}

	public boolean isOverlay() {
		return overlay;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The input is upper-cased before lookup, so "top_left" and "Top" both work. A null value
	 * leaves the position unchanged.
	 */
	public void setPosition(String position) {
		if (position == null) {
			return;
		}
		setPosition(getPositionCode(position.toUpperCase()));
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Accepts the constant name, the name without its underscore, or the numeric code as a string.
	 * Centre and middle positions also accept a single word such as TOP or LEFT. Anything
	 * unrecognised yields STANDARD. Matching here is case-sensitive.
	 */
	public int getPositionCode(String position) {
		if (position.equals("TOP_LEFT") || position.equals("TOPLEFT")
				|| position.equals("1")) {
			return TOP_LEFT;
		} else if (position.equals("TOP_CENTER")
				|| position.equals("TOPCENTER") || position.equals("2")
				|| position.equals("TOP")) {
			return TOP_CENTER;
		} else if (position.equals("TOP_RIGHT") || position.equals("TOPRIGHT")
				|| position.equals("3")) {
			return TOP_RIGHT;
		} else if (position.equals("MIDDLE_LEFT")
				|| position.equals("MIDDLELEFT") || position.equals("4")
				|| position.equals("LEFT")) {
			return MIDDLE_LEFT;
		} else if (position.equals("MIDDLE_RIGHT")
				|| position.equals("MIDDLERIGHT") || position.equals("6")
				|| position.equals("RIGHT")) {
			return MIDDLE_RIGHT;
		} else if (position.equals("BOTTOM_LEFT")
				|| position.equals("BOTTOMLEFT") || position.equals("7")) {
			return BOTTOM_LEFT;
		} else if (position.equals("BOTTOM_CENTER")
				|| position.equals("BOTTOMCENTER") || position.equals("8")
				|| position.equals("BOTTOM")) {
			return BOTTOM_CENTER;
		} else if (position.equals("BOTTOM_RIGHT")
				|| position.equals("BOTTOMRIGHT") || position.equals("9")) {
			return BOTTOM_RIGHT;
		} else if (position.equals("USER_DEFINED")
				|| position.equals("USERDEFINED") || position.equals("-1")) {
			return USER_DEFINED;
		} else if (position.equals("STANDARD") || position.equals("0")) {
			return STANDARD;
		}
		return STANDARD;
	}

	public void setPreferredHeight(int preferredHeight) {
		this.preferredHeight = preferredHeight;
	}

	@Override
	public int getPreferredHeight(Graphics2D g) {
		// Example: line height 15, three lines and margin 8 give 15*3 + 16 = 61, which is then
		// kept until a reset.
		if (preferredHeight == 0) {
			preferredHeight = getLineHeight(g) * getLineCount() + 2
					* getInnerMargin();
		}
		return preferredHeight;
	}

	public void setPreferredWidth(int preferredWidth) {
		this.preferredWidth = preferredWidth;
	}

	@Override
	public int getPreferredWidth(Graphics2D g) {
		if (preferredWidth == 0) {
			getTextStyle().formatGraphics(g);
			for (Iterator iterator = getLines().iterator(); iterator.hasNext();) {
				String line = (String) iterator.next();
				int lineWidth = g.getFontMetrics().stringWidth(line);
				if (lineWidth > preferredWidth) {
					preferredWidth = lineWidth;
				}
			}
			preferredWidth += 2 * getInnerMargin();
		}
		return preferredWidth;
	}

	public boolean isRightPosition() {
		return getPosition() == TOP_RIGHT || getPosition() == MIDDLE_RIGHT
				|| getPosition() == BOTTOM_RIGHT;
	}

	public void setText(String string) {
		this.text = string;
		// A fresh list plus cleared caches make the next size query reflect the new text.
		lines = new ArrayList();
		resetDerivedAttributes();
		// split into lines
		StringTokenizer st = new StringTokenizer(text, "\n");
		// StringTokenizer skips empty tokens, so consecutive or leading newlines produce no blank
		// lines.
		while (st.hasMoreTokens()) {
			lines.add(st.nextToken());
		}
	}

	public String getText() {
		return text;
	}

	public boolean isTopPosition() {
		return getPosition() == TOP_LEFT || getPosition() == TOP_CENTER
				|| getPosition() == TOP_RIGHT;
	}

	public boolean isVerticalCenterPosition() {
		return getPosition() == MIDDLE_LEFT || getPosition() == MIDDLE_RIGHT;
	}

	@Override
	public void paintForeground(Graphics2D g) {
		super.paintForeground(g);
		// The background is filled before the border so the outline stays visible. Both use the
		// preferred size, which measures the text if it is not cached.
		if (getBackground() != null) {
			getBackground().formatGraphics(g);
			g.fillRect(getX(), getY(), getPreferredWidth(g) - 1,
					getPreferredHeight(g) - 1);
		}
		if (getBorder() != null) {
			getBorder().formatGraphics(g);
			g.drawRect(getX(), getY(), getPreferredWidth(g) - 1,
					getPreferredHeight(g) - 1);
		}
	}

	/**
	 * Zeroing both caches makes the next getPreferredWidth or getPreferredHeight call measure
	 * again.
	 */
	public void resetDerivedAttributes() {
		this.preferredHeight = 0;
		this.preferredWidth = 0;
	}

}
