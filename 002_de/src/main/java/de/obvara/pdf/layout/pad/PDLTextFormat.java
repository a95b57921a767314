/*
 * Holds character formatting: the font, size, leading, vertical shift, color, decoration flags and
 * an optional fixed glyph width. It derives scaled line metrics from the font descriptor on
 * demand. Height, ascent and descent are cached lazily and use 0 as the marker for "not yet
 * computed". setFont and setFontSize clear that cache, so later calls recompute against the new
 * font or size.
 */
package de.obvara.pdf.layout.pad;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;

/**
 * A character formatting definition.
 * <p>
 * This is a helper class.
 * 
 */
public class PDLTextFormat {

    /**
     * Divisor for font descriptor metrics, which are multiplied by the font size and divided by
     * this value; for example, an ascent of 718 at size 12 gives 12 * 718 / 1000 = 8.616.
     */
    private static final float THOUSAND = 1000f;

    private PDFont font;
    private float fontSize;
    private float leading;
    private float moveY = 0;
    private float[] color;
    private boolean underline = false;
    private boolean strike = false;
    /**
     * NaN means fixed-width mode is off; isFixedWidth tests exactly this, so any non-NaN value,
     * including 0, switches the mode on.
     */
    private float fixedWidth = Float.NaN;
    /**
     * Lazily computed metrics; a value of 0 means "compute on next access", so a metric that
     * really comes out as 0 is recomputed on every call.
     */
    private float scaledHeight;
    private float scaledAscent;
    private float scaledDescent;
    private boolean autoFontSize = false;

    public PDLTextFormat() {
        super();
    }

    /**
     * Produces a new format with the same font, size, leading, moveY, decoration flags, color and
     * fixed width; the color array is assigned by reference, so the copy and the original share
     * it.
     */
    public PDLTextFormat copy() {
        PDLTextFormat copy = new PDLTextFormat();
        copy.setFont(getFont());
        copy.setFontSize(getFontSize());
        copy.setUnderline(isUnderline());
        copy.setLeading(getLeading());
        copy.setMoveY(getMoveY());
        copy.setStrike(isStrike());
        copy.setColor(getColor());
        copy.setFixedWidth(getFixedWidth());
        return copy;
    }

    /**
     * Returns the color.
     * 
     * @return float[]
     */
    public float[] getColor() {
        return color;
    }

    public float getFixedWidth() {
        return fixedWidth;
    }

    /**
     * Returns the font.
     * 
     * @return PDFont
     */
    public PDFont getFont() {
        return font;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getGlyphWidthEncoded(byte[] encoded, int offset, int length) {
        return PDFontTools.getGlyphWidthEncodedScaled(getFont(),
                getFontSize(), encoded, offset, length);
    }

    public float getLeading() {
        return leading;
    }

    /**
     * Returns the moveY.
     * 
     * @return float
     */
    public float getMoveY() {
        return moveY;
    }

    /**
     * In fixed-width mode every byte of the sub-range counts as one cell, so fixedWidth 6 and
     * length 5 give 30. Otherwise the width comes from the font's scaled glyph widths.
     */
    public float getRenderingWidth(byte[] encoded, int offset, int length) {
        if (isFixedWidth()) {
            // Uses the requested length of the sub-range in fixed width mode.
            return getFixedWidth() * length;
        } else {
            return getGlyphWidthEncoded(encoded, offset, length);
        }
    }

    /**
     * Uses the descriptor ascent scaled by size / 1000. When the descriptor reports 0, it falls
     * back to two thirds of the scaled font height; for example, a height of 12 gives 8.
     */
    public float getScaledFontAscent() {
        if (scaledAscent == 0) {
            scaledAscent = getFont().getFontDescriptor().getAscent();
            if (scaledAscent == 0) {
                scaledAscent = getScaledFontHeight() / 3 * 2;
            } else {
                scaledAscent = getFontSize() * scaledAscent / THOUSAND;
            }
        }
        return scaledAscent;
    }

    /**
     * Uses the descriptor descent scaled by size / 1000, keeping the sign the descriptor gives.
     * When that descent is 0, it falls back to one third of the scaled font height; for example, a
     * height of 12 gives 4.
     */
    public float getScaledFontDescent() {
        if (scaledDescent == 0) {
            scaledDescent = getFont().getFontDescriptor().getDescent();
            if (scaledDescent == 0) {
                scaledDescent = getScaledFontHeight() / 3;
            } else {
                scaledDescent = getFontSize() * scaledDescent / THOUSAND;
            }
        }
        return scaledDescent;
    }

    /**
     * An explicit leading is returned as is, without scaling. Otherwise the descriptor leading is
     * used, then the bounding box height, then the x-height if there is no bounding box, and only
     * these font-derived values are scaled by size / 1000. For example, a box from -200 to 900 at
     * size 10 gives 1100 * 10 / 1000 = 11.
     */
    public float getScaledFontHeight() {
        if (scaledHeight == 0) {
            scaledHeight = getLeading();
            if (scaledHeight == 0) {
                scaledHeight = getFont().getFontDescriptor().getLeading();
                if (scaledHeight == 0) {
                    CDSRectangle bb = getFont().getFontDescriptor().getFontBB();
                    if (bb == null) {
                        scaledHeight = getFont().getFontDescriptor().getXHeight();
                    } else {
                        scaledHeight = bb.getUpperRightY() - bb.getLowerLeftY();
                    }
                }
                scaledHeight = getFontSize() * scaledHeight / THOUSAND;
            }
        }
        return scaledHeight;
    }

    /**
     * Zeroing the three caches makes the next metric getter recompute from the current font, size
     * and leading.
     */
    protected void invalidateCache() {
        scaledHeight = 0;
        scaledAscent = 0;
        scaledDescent = 0;
    }

    /**
     * @return the autoFontSize
     */
    public boolean isAutoFontSize() {
        return autoFontSize;
    }

    public boolean isFixedWidth() {
        return !Float.isNaN(fixedWidth);
    }

    /**
     * Returns false whenever no font is set; the sizes are compared with exact float equality.
     */
    public boolean isFont(PDFont font, float fontSize) {
        return this.font != null && this.font.equals(font)
                && this.fontSize == fontSize;
    }

    public boolean isStrike() {
        return strike;
    }

    public boolean isUnderline() {
        return underline;
    }

    /**
     * @param autoFontSize
     *            the autoFontSize to set
     */
    public void setAutoFontSize(boolean autoFontSize) {
        this.autoFontSize = autoFontSize;
    }

    /**
     * Sets the color.
     * 
     * @param color
     *            The color to set
     */
    public void setColor(float[] color) {
        this.color = color;
    }

    public void setFixedWidth(float fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    /**
     * Sets the current font.
     * 
     * @param font
     *            The font to set
     */
    public void setFont(PDFont font) {
        this.font = font;
        invalidateCache();
    }

    /**
     * @param size
     */
    public void setFontSize(float size) {
        fontSize = size;
        invalidateCache();
    }

    /**
     * Set leading. If 0, the fonts leading will be used.
     * 
     * @param leading
     */
    public void setLeading(float leading) {
        this.leading = leading;
    }

    /**
     * Sets the moveY.
     * 
     * @param moveY
     *            The moveY to set
     */
    public void setMoveY(float moveY) {
        this.moveY = moveY;
    }

    /**
     * Sets the strike.
     * 
     * @param strike
     *            The strike to set
     */
    public void setStrike(boolean strike) {
        this.strike = strike;
    }

    /**
     * Sets the underline.
     * 
     * @param underline
     *            The underline to set
     */
    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

}
