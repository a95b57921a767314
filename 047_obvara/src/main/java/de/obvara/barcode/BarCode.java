package de.obvara.barcode;

import de.obvara.graphic.StandardComponent2D;

import java.awt.Graphics2D;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the linear barcodes: paints the bars of the code from the left and top margin on, then
 * the human readable text below them.
 * <p>
 * Sizes are in units (pixels of the target). A bar pattern is a string of element widths: 'n'
 * for a narrow and 'w' for a wide element, or a digit for that many narrow units; the matching
 * string of 'b' and 'w' says which element is a bar and which a space.
 */
public abstract class BarCode extends StandardComponent2D {

	private String code = "";

	/**
	 * The code as printed, with any check character the symbology adds.
	 */
	private String codeIntern;

	private boolean calculateChecksum = true;

	private boolean showText = true;

	private int narrowBarUnits = 1;

	private int wideBarUnits = 2;

	/**
	 * 0 means: the height of the component less the margins and the text line, or 50 units for a
	 * component without size.
	 */
	private int barHeightUnits = 0;

	private int leftMarginUnits = 10;

	private int topMarginUnits = 10;

	/**
	 * Paint position in units. paintElements advances currentX along the bars, and paintForeground
	 * resets it on each paint.
	 */
	private int currentX;

	private int currentY;

	/**
	 * Right end of the bars, used to centre the text. It stays 0 until set; after paintBars,
	 * paintForeground falls back to currentX.
	 */
	private int endOfCode;

	public BarCode() {
		super();
	}

	/**
	 * Initialize the barcode with the dimensions specified.
	 */
	public BarCode(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
	}

	/**
	 * Calculate the logical length of the barcode image. Normally only the bars, not the border.
	 */
	protected abstract int calculateBarWidth();

	/**
	 * The row of table whose symbol (column 0) is c, or -1.
	 */
	protected int findChar(String[][] table, String c) {
		// The first match wins. A result of -1 must be checked before it is used as an index or a
		// value.
		for (int i = 0; i < table.length; i++) {
			if (table[i][0].equals(c)) {
				return i;
			}
		}
		return -1;
	}

	public int getBarHeightUnits() {
		if (barHeightUnits > 0) {
			return barHeightUnits;
		}
		if (getHeight() == 0) {
			return 50;
		}
		// The text line is the font size plus 4 units of gap. The top margin counts twice, above
		// and below: height 100, margin 10 and font 12 give 100 - 20 - 16 = 64. The result is
		// never below 1.
		int textHeight = showText ? getTextStyle().getFont().getSize() + 4 : 0;
		return Math.max(1, getHeight() - 2 * getTopMarginUnits() - textHeight);
	}

	public String getCode() {
		return code;
	}

	public String getCodeIntern() {
		return codeIntern;
	}

	public int getCurrentX() {
		return currentX;
	}


	public int getEndOfCode() {
		return endOfCode;
	}

	public int getLeftMarginUnits() {
		return leftMarginUnits;
	}

	public int getNarrowBarUnits() {
		return narrowBarUnits;
	}

	public int getTopMarginUnits() {
		return topMarginUnits;
	}

	public int getWideBarUnits() {
		return wideBarUnits;
	}

	public boolean isCalculateChecksum() {
		return calculateChecksum;
	}

	public boolean isShowText() {
		return showText;
	}

	/**
	 * Width in units of one pattern element.
	 */
	protected int getElementUnits(char element) {
		if (element == 'n') {
			return getNarrowBarUnits();
		}
		if (element == 'w') {
			return getWideBarUnits();
		}
		// A digit is a module count, as in Code 128: '3' with narrowBarUnits 2 gives 6 units, and
		// '0' gives 0.
		if (Character.isDigit(element)) {
			return Character.digit(element, 10) * getNarrowBarUnits();
		}
		throw new IllegalArgumentException("invalid bar pattern " + element);
	}

	/**
	 * Paints the bars of the barcode image only.
	 */
	public abstract void paintBars(Graphics2D g2d);

	/**
	 * Paints the elements of pattern at the current position and moves on behind them; bars
	 * start topOffset units below the top margin and end at the bar height.
	 */
	protected void paintChar(Graphics2D g2d, String barsSpaces, String pattern,
			int topOffset) {
		// The height is shortened by topOffset so that all bars end on the same bottom line.
		paintElements(g2d, barsSpaces, pattern, topOffset, getBarHeightUnits()
				- topOffset);
	}

	protected void paintElements(Graphics2D g2d, String barsSpaces,
			String pattern, int topOffset, int height) {
		// barsSpaces is indexed alongside pattern, so it must be at least as long. Any element
		// other than 'b' only advances the position.
		getFillStyle().formatGraphics(g2d);
		for (int i = 0; i < pattern.length(); i++) {
			int width = getElementUnits(pattern.charAt(i));
			if (barsSpaces.charAt(i) == 'b') {
				g2d.fillRect(getCurrentX(), getTopMarginUnits() + topOffset,
						width, height);
			}
			setCurrentX(getCurrentX() + width);
		}
	}

	/**
	 * Paints the bars and, when shown, the text. The printed code is the code unless the bars
	 * set another one (e.g. with a check digit).
	 */
	@Override
	public void paintForeground(Graphics2D g2d) {
		super.paintForeground(g2d);
		// State is reset on every paint. Without this, a repaint would start where the previous
		// one ended and keep the previous check text.
		setCurrentX(getLeftMarginUnits());
		setCurrentY(getTopMarginUnits());
		setEndOfCode(0);
		setCodeIntern(null);
		paintBars(g2d);
		// When paintBars sets no text, the plain code is printed.
		if (getCodeIntern() == null) {
			setCodeIntern(getCode());
		}
		// When paintBars leaves the end unset, the position after the bars is taken as the end.
		if (getEndOfCode() == 0) {
			setEndOfCode(getCurrentX());
		}
		if (isShowText()) {
			paintText(g2d);
		}
	}

	/**
	 * Prints the code centred below the bars.
	 */
	public void paintText(Graphics2D g2d) {
		getTextStyle().formatGraphics(g2d);
		int fontHeight = g2d.getFontMetrics().getHeight();
		// Centre the text under the bars: bars from 10 to 110 and text 60 wide give shift 20,
		// placing the text at 30. Text wider than the bars starts at the left margin.
		int shift = (getEndOfCode() - getLeftMarginUnits() - g2d
				.getFontMetrics().stringWidth(getCodeIntern())) / 2;
		if (shift < 0) {
			shift = 0;
		}
		// The y value is the baseline, one font height plus 1 unit below the bottom of the bars.
		g2d.drawString(getCodeIntern(), getLeftMarginUnits() + shift,
				getBarHeightUnits() + fontHeight + 1 + getTopMarginUnits());
		setCurrentY(getBarHeightUnits() + fontHeight + 1 + getTopMarginUnits());
	}

	public void setBarHeightUnits(int barHeightUnits) {
		this.barHeightUnits = barHeightUnits;
	}

	public void setCalculateChecksum(boolean calculateChecksum) {
		this.calculateChecksum = calculateChecksum;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCodeIntern(String codeIntern) {
		this.codeIntern = codeIntern;
	}

	public void setCurrentX(int currentX) {
		this.currentX = currentX;
	}

	public void setCurrentY(int currentY) {
		this.currentY = currentY;
	}

	public void setEndOfCode(int endOfCode) {
		this.endOfCode = endOfCode;
	}

	public void setLeftMarginUnits(int leftMarginUnits) {
		this.leftMarginUnits = leftMarginUnits;
	}

	public void setNarrowBarUnits(int narrowBarUnits) {
		this.narrowBarUnits = narrowBarUnits;
	}

	/**
	 * Applies each entry through the setter of the same name, e.g. "code" through setCode and
	 * "calculateChecksum" through setCalculateChecksum; String values are converted to the type of
	 * the setter. A null map changes nothing.
	 * 
	 * @throws BarCodeException
	 *             for a name without a setter or a value that can not be applied
	 */
	public void setProperties(Map props) throws BarCodeException {
		if (props == null) {
			return;
		}
		// Entries are applied in the map's iteration order. A failing entry throws after the
		// earlier ones have already been set.
		for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			Method setter = findSetter(name);
			if (setter == null) {
				throw new BarCodeException("unknown property " + name);
			}
			try {
				// convert runs inside the try, so a NumberFormatException it throws is reported as
				// an invalid value.
				setter.invoke(this, convert(value, setter.getParameterTypes()[0]));
			} catch (InvocationTargetException e) {
				throw new BarCodeException("invalid value for " + name + ": "
						+ e.getTargetException().getMessage());
			} catch (IllegalArgumentException e) {
				throw new BarCodeException("invalid value for " + name + ": "
						+ value);
			} catch (IllegalAccessException e) {
				throw new BarCodeException("property " + name
						+ " can not be set");
			}
		}
	}

	private Method findSetter(String name) {
		if (name.length() == 0) {
			return null;
		}
		String methodName = "set" + Character.toUpperCase(name.charAt(0))
				+ name.substring(1);
		// Only public methods are searched, inherited ones included, so setters of subclasses are
		// found too. The first one-argument method with the name is taken.
		Method[] methods = getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodName)
					&& methods[i].getParameterTypes().length == 1) {
				return methods[i];
			}
		}
		return null;
	}

	private Object convert(Object value, Class type) {
		if (!(value instanceof String)) {
			return value;
		}
		// Strings are trimmed for parsing only; a String-typed setter gets the value as it came.
		String s = ((String) value).trim();
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(s);
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(s);
		}
		if (type == boolean.class || type == Boolean.class) {
			// Boolean.valueOf reads anything other than "true" as false, so other words are
			// rejected here.
			if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
				throw new IllegalArgumentException(s);
			}
			return Boolean.valueOf(s);
		}
		return value;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	public void setTopMarginUnits(int topMarginUnits) {
		this.topMarginUnits = topMarginUnits;
	}

	public void setWideBarUnits(int wideBarUnits) {
		this.wideBarUnits = wideBarUnits;
	}
}
