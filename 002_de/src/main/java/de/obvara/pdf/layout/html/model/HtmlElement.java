/*
 * Holds the box model of a table-related HTML element by delegating every size to two Extension
 * objects, one horizontal and one vertical, each created with this element as owner. Left and
 * bottom map to an extension's lower side, and right and top map to its upper side. The define*
 * methods parse attribute strings and style properties into these extensions and into the border
 * and background fields. Getters fall back to overridable defaults when no border or background
 * has been set. The descent is stored on its own and is read when cell text is placed.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.html.IStyle;
import de.obvara.pdf.layout.html.parser.PDLCssTools;

/**
 * Generic base implementation for specialized Table* element
 */
public abstract class HtmlElement {

	/**
	 * NaN marks an unset value; since NaN never equals itself, Float.isNaN is the only reliable
	 * test here.
	 */
	public static boolean isDefault(final float f) {
		return Float.isNaN(f);
	}

	private final Extension horizontalExtension;

	private final Extension verticalExtension;

	private final HtmlElement parent;

	/**
	 * Null means no explicit border; getBorder then returns getDefaultBorder, which is null in
	 * this class.
	 */
	private HtmlBorder border;

	/**
	 * Null means no explicit color; getBgColor then returns getDefaultBgColor, which is white in
	 * this class.
	 */
	private HtmlColor bgColor;

	// the number of units the text will extend
	// below the origin of the encompassing layout component
	private float descent;

	public HtmlElement(HtmlElement parent) {
		super();
		horizontalExtension = new HorizontalExtension(this);
		verticalExtension = new VerticalExtension(this);
		this.border = null;
		this.bgColor = null;
		this.parent = parent;
	}

	/**
	 * A null attribute leaves the current color unchanged; if HtmlColor.createColor yields null,
	 * setBgColor throws IllegalArgumentException.
	 */
	public void defineBgColor(String explode) {
		if (explode == null) {
			return;
		}
		setBgColor(HtmlColor.createColor(explode));
	}

	/**
	 * Blank text, "border" or "#DEFAULT" all create a border of width 1; any other value is
	 * treated as a number.
	 */
	public void defineBorder(String explode) {
		if (explode == null) {
			return;
		}
		if ((explode.trim().length() == 0) || explode.equals("border") || explode.equals("#DEFAULT")) {
			final HtmlBorder htmlBorder = new HtmlBorder();
			setBorder(htmlBorder);
			htmlBorder.setWidth(1);
		} else {
			// Float.parseFloat throws NumberFormatException on text such as "1px"; a width of 0 or
			// less creates no border and keeps any existing one, so "2.5" gives a 2.5-wide border
			// but "0" changes nothing.
			final float width = Float.parseFloat(explode);
			if (width > 0) {
				final HtmlBorder htmlBorder = new HtmlBorder();
				setBorder(htmlBorder);
				htmlBorder.setWidth(width);
			}
		}
	}

	/**
	 * The total must be defined first because content height is derived from it: a total of 100
	 * with 10 units of margin, border and padding leaves a content height of 90.
	 */
	public void defineHeight(String heightAttribute) {
		getVerticalExtension().defineExtension(heightAttribute);
		setContentHeight(
				getVerticalExtension().getTotalExtension() - getNonContentHeight());
	}

	/*
	 * handle minimal style support for padding e.g. cellpadding="50" <td
	 * style="padding:50px;">
	 */
	public void defineStyle(IStyle iStyle) {
		if (iStyle == null) {
			return;
		}

		{
			// The shorthand is applied before the side-specific properties, so for example
			// "padding-left" always overrides the left value set here, whatever order the style
			// lists them in.
			final String value = iStyle.getPropertyValue("padding");
			if (value != null) {
				final float padding = PDLCssTools.getSize(value);
				setLeftPadding(padding);
				setRightPadding(padding);
				setTopPadding(padding);
				setBottomPadding(padding);
			}
		}

		{
			String value = iStyle.getPropertyValue("padding-left");
			if (value != null) {
				setLeftPadding(PDLCssTools.getSize(value));
			}
		}
		{
			String value = iStyle.getPropertyValue("padding-right");
			if (value != null) {
				setRightPadding(PDLCssTools.getSize(value));
			}
		}
		{
			String value = iStyle.getPropertyValue("padding-top");
			if (value != null) {
				setTopPadding(PDLCssTools.getSize(value));
			}
		}
		{
			String value = iStyle.getPropertyValue("padding-bottom");
			if (value != null) {
				setBottomPadding(PDLCssTools.getSize(value));
			}
		}
		{
			// Height is handled last so that defineHeight subtracts the paddings set above when it
			// derives the content height.
			String value = iStyle.getPropertyValue("height");
			if (value != null) {
				defineHeight(value);
			}
		}
	}

	public void defineWidth(String widthAttribute) {
		getHorizontalExtension().defineExtension(widthAttribute);
	}

	public HtmlColor getBgColor() {
		if (bgColor == null) {
			return getDefaultBgColor();
		}
		return bgColor;
	}

	public HtmlBorder getBorder() {
		if (border == null) {
			return getDefaultBorder();
		}
		return border;
	}

	public float getBottomMargin() {
		return getVerticalExtension().getLowerMargin();
	}

	public float getBottomPadding() {
		return getVerticalExtension().getLowerPadding();
	}

	/**
	 * Return the content's height
	 */
	public float getContentHeight() {
		return getVerticalExtension().getContentExtension();
	}

	public float getContentWidth() {
		return getHorizontalExtension().getContentExtension();
	}

	protected HtmlColor getDefaultBgColor() {
		return HtmlColor.WHITE;
	}

	/**
	 * With no default border, renderers skip border drawing unless a border was set explicitly.
	 */
	protected HtmlBorder getDefaultBorder() {
		return null;
	}

	public float getDescent() {
		return descent;
	}

	public float getHeight() {
		return getVerticalExtension().getTotalExtension();
	}

	public Extension getHorizontalExtension() {
		return horizontalExtension;
	}

	public float getLeftMargin() {
		return getHorizontalExtension().getLowerMargin();
	}

	public float getLeftPadding() {
		return getHorizontalExtension().getLowerPadding();
	}

	/*
	 * The amount of space needed by a border, any margins, and any padding on a
	 * given side of an element X.
	 */
	public float getNonContentHeight() {
		return getVerticalExtension().getNonContentExtension();
	}

	public float getNonContentWidth() {
		return getHorizontalExtension().getNonContentExtension();
	}

	public HtmlElement getParent() {
		return parent;
	}

	public float getRightMargin() {
		return getHorizontalExtension().getUpperMargin();
	}

	public float getRightPadding() {
		return getHorizontalExtension().getUpperPadding();
	}

	public float getTopMargin() {
		return getVerticalExtension().getUpperMargin();
	}

	public float getTopPadding() {
		return getVerticalExtension().getUpperPadding();
	}

	public Extension getVerticalExtension() {
		return verticalExtension;
	}

	public float getWidth() {
		return getHorizontalExtension().getTotalExtension();
	}

	public boolean isHorizontalExtensionValueDefined() {
		return horizontalExtension.isExtensionValueDefined();
	}

	public boolean isVerticalExtensionValueDefined() {
		return verticalExtension.isExtensionValueDefined();
	}

	/**
	 * Because null is rejected, an explicit background cannot be reset to the default through this
	 * setter.
	 */
	public void setBgColor(HtmlColor bgColor) {
		if (bgColor == null) {
			throw new IllegalArgumentException("color may not be null");
		}
		this.bgColor = bgColor;
	}

	/**
	 * Unlike setBgColor this accepts null, which makes getBorder fall back to getDefaultBorder
	 * again.
	 */
	public void setBorder(HtmlBorder border) {
		this.border = border;
	}

	public void setBottomMargin(float bottomMargin) {
		getVerticalExtension().setLowerMargin(bottomMargin);
	}

	public void setBottomPadding(float bottomPadding) {
		getVerticalExtension().setLowerPadding(bottomPadding);
	}

	public void setContentHeight(float contentHeight) {
		getVerticalExtension().setContentExtension(contentHeight);
	}

	public void setContentWidth(float contentWidth) {
		getHorizontalExtension().setContentExtension(contentWidth);
	}

	public void setDescent(float d) {
		this.descent = d;
	}

	public void setHeight(float height) {
		getVerticalExtension().setTotalExtension(height);
	}

	public void setLeftMargin(float leftMargin) {
		getHorizontalExtension().setLowerMargin(leftMargin);
	}

	public void setLeftPadding(float leftPadding) {
		getHorizontalExtension().setLowerPadding(leftPadding);
	}

	public void setRightMargin(float rightMargin) {
		getHorizontalExtension().setUpperMargin(rightMargin);
	}

	public void setRightPadding(float rightPadding) {
		getHorizontalExtension().setUpperPadding(rightPadding);
	}

	public void setTopMargin(float topMargin) {
		getVerticalExtension().setUpperMargin(topMargin);
	}

	public void setTopPadding(float topPadding) {
		getVerticalExtension().setUpperPadding(topPadding);
	}

	public void setWidth(float width) {
		getHorizontalExtension().setTotalExtension(width);
	}

}
