/*
 * Builds a legend box with one row per chart series. Each row shows the series name as text, and a
 * parallel icons list holds, at the same index, an icon the series' plotter supplies (an Image, a
 * LineStyle or a FillStyle). Both lists are created lazily by createLabels the first time getLines
 * or getIcons finds them empty, so the chart must be set before the legend is measured or painted.
 * Sizing reuses Label's text measurement and widens it by an icon column, whose size
 * calculateIconSize derives from the icons. Painting draws Label's box, then each row's text and
 * icon.
 */
package de.obvara.chart;

import de.obvara.graphic.FillStyle;
import de.obvara.graphic.LineStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A legend is the chart facility that maps legend icons (images, lines, ...) to
 * the names of the series drawn. It is a special labels as the icons can also
 * signal certain properties of the series like the fillStyle or the lineStyle
 * used.
 * 
 */
public class Legend extends Label {
	/**
	 * Largest icon size over all icons. A value of 0 means not yet computed, which makes the size
	 * getters call calculateIconSize.
	 */
	private int iconWidth = 0;

	private int iconHeight = 0;

	private boolean verticalLayout = true;

	/**
	 * Gap in pixels between the icon column and the text.
	 */
	private int iconMargin = 4;

	/**
	 * Parallel to the label lines: icons.get(i) belongs to line i.
	 */
	private List icons = new ArrayList();

	public Legend() {
		super();
	}

	@Override
	public LineStyle getDefaultLineStyle() {
		return new LineStyle(new BasicStroke(1.0f), Color.black);
	}

	public void setIcons(List icons) {
		this.icons = icons;
	}

	/**
	 * An empty list triggers a rebuild from the chart's series, which also replaces the lines.
	 */
	public List getIcons() {
		// TODO only create here on demand?
		if (icons.isEmpty()) {
			createLabels();
		}
		return icons;
	}

	@Override
	public int getLineHeight(Graphics2D g) {
		// Rows are as tall as the taller of the font height and the largest icon. A 20-pixel image
		// with a 15-pixel font gives 20-pixel rows.
		int textHeight = super.getLineHeight(g);
		if (iconHeight > textHeight) {
			return iconHeight;
		}
		return textHeight;
	}

	@Override
	public List getLines() {
		// TODO only create here on demand?
		if (super.getLines().isEmpty()) {
			createLabels();
		}
		return super.getLines();
	}

	@Override
	public int getPreferredHeight(Graphics2D g) {
		if (iconWidth == 0) {
			calculateIconSize(g);
		}
		return super.getPreferredHeight(g);
	}

	@Override
	public int getPreferredWidth(Graphics2D g) {
		if (iconWidth == 0) {
			calculateIconSize(g);
		}
		// Example: a text block 88 wide (margins included), an icon 10 wide and an icon margin of
		// 4 give 102.
		return super.getPreferredWidth(g) + iconWidth + iconMargin;
	}

	@Override
	public boolean isRightPosition() {
		// STANDARD places the legend at the top right, together with isTopPosition.
		return super.isRightPosition() || getPosition() == STANDARD;
	}

	@Override
	public boolean isTopPosition() {
		return super.isTopPosition() || getPosition() == STANDARD;
	}

	public void setVerticalLayout(boolean verticalLayout) {
		this.verticalLayout = verticalLayout;
	}

	/**
	 * Goes through the getters, so an empty legend is first filled from the chart and the new row
	 * is appended after the series rows.
	 */
	public void addLine(String line, Object icon) {
		addLine(getLines(), line, getIcons(), icon);
	}

	public void addLine(List lines, String line, List icons, Object icon) {
		// Icon and line are appended together to keep their indices aligned. The cached sizes are
		// cleared so the new row is measured.
		icons.add(icon);
		lines.add(line);
		resetDerivedAttributes();
	}

	public void createLabels() {
		List lines = new ArrayList();
		List icons = new ArrayList();
		// Lists the series of the group returned for a null key in iteration order. Each icon
		// comes from the plotter of that serie's own group, keyed by the serie's index.
		for (Iterator iterator = getChart().getChartSerieGroup(null)
				.getChartSeries().iterator(); iterator.hasNext();) {
			ChartSerie serie = (ChartSerie) iterator.next();
			Object icon = serie.getGroup().getPlotter().getIcon(serie,
					serie.getIndex());
			addLine(lines, serie.getName(), icons, icon);
		}
		// The rows are built into local lists and installed at the end. With no series the lists
		// stay empty, and the next getter call rebuilds again.
		setLines(lines);
		setIcons(icons);
	}

	@Override
	public void paintForeground(Graphics2D g) {
		super.paintForeground(g);
		if (verticalLayout) {
			paintVertical(g);
		} else {
			paintHorizontal(g);
		}
	}

	/**
	 * Only raises iconWidth and iconHeight, never lowers them, so earlier maxima are kept. Styles
	 * count as 10x10, and an Image reports its own size. getWidth(null) returns -1 while the size
	 * is unknown, which never wins the maximum.
	 */
	private void calculateIconSize(Graphics2D g) {
		for (Iterator iterator = getIcons().iterator(); iterator.hasNext();) {
			Object icon = iterator.next();
			int currentWidth = 0;
			int currentHeight = 0;
			if (icon instanceof LineStyle) {
				currentWidth = 10;
				currentHeight = 10;
			}
			if (icon instanceof FillStyle) {
				// TODO get real size from style?
				currentWidth = 10;
				currentHeight = 10;
			}
			if (icon instanceof Image) {
				currentWidth = ((Image) icon).getWidth(null);
				currentHeight = ((Image) icon).getHeight(null);
			}
			if (currentWidth > iconWidth) {
				iconWidth = currentWidth;
			}
			if (currentHeight > iconHeight) {
				iconHeight = currentHeight;
			}
		}
	}

	private void paintHorizontal(Graphics2D g) {
		int innerPreferredWidth = getPreferredWidth(g) - 2 * getInnerMargin();
		int lineHeight = getLineHeight(g);
		for (int i = 0; i < getLineCount(); i++) {
			// The text style is reapplied for every row because the previous row's icon style
			// changed g.
			getTextStyle().formatGraphics(g);
			String text = (String) getLines().get(i);
			if ((text != null) && text.length() > 0) {
				AttributedString attributedText = new AttributedString(text);
				attributedText.addAttribute(TextAttribute.FONT, g.getFont());
				attributedText.addAttribute(TextAttribute.FOREGROUND, g
						.getPaint());
				// Text sits to the right of the icon column. The y value is the baseline at the
				// bottom of row i, (i + 1) row heights below the inner top.
				g.drawString(attributedText.getIterator(), (float) (getX()
						+ getInnerMargin() + iconWidth + iconMargin),
						(float) (getY() + getInnerMargin() + (i + 1) * lineHeight));
			}
			Object icon = getIcons().get(i);
			if (icon instanceof Image) {
				// Images are drawn from the top of row i.
				g.drawImage((Image) icon, getX() + getInnerMargin(), getY()
						+ getInnerMargin() + i * lineHeight, null);
			}
			if (icon instanceof LineStyle) {
				((LineStyle) icon).formatGraphics(g);
				// The line runs across the icon column half a row above the baseline, at the
				// vertical middle of row i. With row height 20 and i = 0, y = top + margin + 10.
				g.drawLine(getX() + getInnerMargin(),
						getY() + getInnerMargin() - lineHeight/2 + (i + 1) * lineHeight, getX()
								+ getInnerMargin() + iconWidth, getY()
								+ getInnerMargin() - lineHeight/2 + (i + 1) * lineHeight);
			}
			if (icon instanceof FillStyle) {
				((FillStyle) icon).formatGraphics(g);
				// The fill icon starts 10% into row i from its top and is 90% of a
				// row tall.
				g.fillRect(getX() + getInnerMargin(), (int) (getY()
						+ getInnerMargin() + lineHeight * 0.1 + i
						* lineHeight), iconWidth,
						(int) (lineHeight * 0.9));
			}
		}

	}


	/**
	 * Lays rows out in the same way as paintHorizontal, each row below the previous one, with text
	 * baselines at (i + 1) row heights.
	 */
	private void paintVertical(Graphics2D g) {
		int innerPreferredWidth = getPreferredWidth(g) - 2 * getInnerMargin();
		int lineHeight = getLineHeight(g);
		for (int i = 0; i < getLineCount(); i++) {
			// Reset for each row because a LineStyle or FillStyle icon in the previous row
			// reformatted g.
			getTextStyle().formatGraphics(g);
			String text = (String) getLines().get(i);
			if ((text != null) && text.length() > 0) {
				AttributedString attributedText = new AttributedString(text);
				attributedText.addAttribute(TextAttribute.FONT, g.getFont());
				attributedText.addAttribute(TextAttribute.FOREGROUND, g
						.getPaint());
				g.drawString(attributedText.getIterator(), (float) (getX()
						+ getInnerMargin() + iconWidth + iconMargin),
						(float) (getY() + getInnerMargin() + (i + 1) * lineHeight));
			}
			Object icon = getIcons().get(i);
			if (icon instanceof Image) {
				g.drawImage((Image) icon, getX() + getInnerMargin(), getY()
						+ getInnerMargin() + i * lineHeight, null);
			}
			if (icon instanceof LineStyle) {
				((LineStyle) icon).formatGraphics(g);
				g.drawLine(getX() + getInnerMargin(),
						getY() + getInnerMargin() - lineHeight/2 + (i + 1) * lineHeight, getX()
								+ getInnerMargin() + iconWidth, getY()
								+ getInnerMargin() - lineHeight/2 + (i + 1) * lineHeight);
			}
			if (icon instanceof FillStyle) {
				((FillStyle) icon).formatGraphics(g);
				g.fillRect(getX() + getInnerMargin(), (int) (getY()
						+ getInnerMargin() + lineHeight * 0.1 + (i * lineHeight)),
						iconWidth,
						(int) (lineHeight * 0.9));
			}
		}	
	}
}
