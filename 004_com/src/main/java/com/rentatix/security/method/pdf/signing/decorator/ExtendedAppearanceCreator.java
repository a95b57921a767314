/*
 * Lays out and draws a signature appearance made of an optional text element and an optional
 * graphics element. drawContents picks the drawing path from which elements are set. When both are
 * set, drawCaptionAndGraphics splits the bounds side by side or stacked according to the block
 * layout, using computeHorizontalLayout or computeVerticalLayout. Those methods measure each
 * element's smallest and largest extent and let computeLayout divide the available length, which
 * itself relies on computeProportional. The graphics element, layout and text layout options are
 * held as state and must be set before drawing.
 */
package com.rentatix.security.method.pdf.signing.decorator;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.layout.element.PDLImage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.signature.appearance.AbstractLayeredAppearanceCreator;
import de.obvara.pdf.signature.appearance.AbstractTextElement;
import de.obvara.pdf.signature.appearance.AppearanceElement;
import de.obvara.tools.enumeration.common.EnumBlockLayout;
import de.obvara.tools.enumeration.common.LayoutOptions;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ObjectHolder;

import java.awt.geom.Rectangle2D;

public class ExtendedAppearanceCreator extends
        AbstractLayeredAppearanceCreator<AbstractTextElement> {

    /**
     * Splits measure into two lengths written to measure1 and measure2 that add up to measure.
     * When both minima fit and at least one element can grow, each element gets its minimum plus a
     * share of the leftover space proportional to how much it can grow. Example: min1 20, max1 60,
     * min2 10, max2 30 and measure 70 leave a gap of 40. That gap is split 40:20 into 26.67 and
     * 13.33, giving final lengths of 46.67 and 23.33. Because all leftover space is handed out, a
     * result can exceed its maximum.
     */
    protected static void computeLayout(double min1, double max1, double min2,
            double max2, double measure, IValueHolder<Double> measure1,
            IValueHolder<Double> measure2) {
        // Example for this branch: minima of 30 and 20 in a measure of 40 scale down to 24 and 16,
        // keeping their 3:2 ratio.
        if ((min1 + min2) > measure || (min1 == max1 && min2 == max2)) {
            // too small space or no extra size - assign proportional to the
            // minimum sizes
            computeProportional(min1, min2, measure, measure1, measure2);
            return;
        }
        double gap = measure - min1 - min2;

        // compute widths relative to the free measure (extra space over the
        // minimum size).
        computeProportional(max1 - min1, max2 - min2, gap, measure1, measure2);

        // add the minimum sizes for the smallest variants and finish
        measure1.set(min1 + measure1.get());
        measure2.set(min2 + measure2.get());
    }

    /**
     * Divides measure in the ratio size1:size2. The second share is taken as the remainder, so the
     * two shares together give back measure.
     */
    protected static void computeProportional(double size1, double size2,
            double measure, IValueHolder<Double> measure1,
            IValueHolder<Double> measure2) {
        // assign measure by relation of the given sizes
        double width1 = size1 * (measure / (size1 + size2));
        measure1.set(width1);
        measure2.set(measure - width1);
    }

    private AppearanceElement graphics;

    private EnumBlockLayout layout;

    private LayoutOptions textLayoutOptions;

    /**
     * Places element1 at the left edge and element2 flush with the right edge, both at full bounds
     * height, with the fixed 5-unit gap between them. The minimum width is what an element reports
     * for an empty rectangle; the maximum is what it reports when offered 10000 units of width at
     * the bounds height.
     */
    protected void computeHorizontalLayout(AppearanceElement element1,
            AppearanceElement element2, IValueHolder<Rectangle2D> rect1,
            IValueHolder<Rectangle2D> rect2, Rectangle2D bounds) {
        double xGap = 5;
        double width = bounds.getWidth() - xGap;

        double y = bounds.getY();
        double height = bounds.getHeight();
        double minWidth1 = element1.getScaledBoundingBox(
                new Rectangle2D.Double()).getWidth();
        double maxWidth1 = element1.getScaledBoundingBox(
                new Rectangle2D.Double(0.0, 0.0, 10000.0, height)).getWidth();
        double minWidth2 = element2.getScaledBoundingBox(
                new Rectangle2D.Double()).getWidth();
        double maxWidth2 = element2.getScaledBoundingBox(
                new Rectangle2D.Double(0.0, 0.0, 10000.0, height)).getWidth();

        IValueHolder<Double> measure1 = new ObjectHolder<Double>();
        IValueHolder<Double> measure2 = new ObjectHolder<Double>();
        computeLayout(minWidth1, maxWidth1, minWidth2, maxWidth2, width,
                measure1, measure2);
        rect1.set(new Rectangle2D.Double(bounds.getMinX(), y, measure1.get(),
                height));
        rect2.set(new Rectangle2D.Double(bounds.getMaxX() - measure2.get(), y,
                measure2.get(), height));
    }

    /**
     * Stacks element1 at the high-Y end of the bounds and element2 at the low-Y end, both at full
     * bounds width, with the 5-unit gap between them. Heights come from the same empty-rectangle
     * and 10000-unit probes as in the horizontal case.
     */
    protected void computeVerticalLayout(AppearanceElement element1,
            AppearanceElement element2, IValueHolder<Rectangle2D> rect1,
            IValueHolder<Rectangle2D> rect2, Rectangle2D bounds) {
        // margin between upper and lower block
        double yGap = 5;
        double height = bounds.getHeight() - yGap;

        double x = bounds.getX();
        double width = bounds.getWidth();
        double minHeight1 = element1.getScaledBoundingBox(
                new Rectangle2D.Double()).getHeight();
        double maxHeight1 = element1.getScaledBoundingBox(
                new Rectangle2D.Double(0.0, 0.0, width, 10000.0)).getHeight();
        double minHeight2 = element2.getScaledBoundingBox(
                new Rectangle2D.Double()).getHeight();
        double maxHeight2 = element2.getScaledBoundingBox(
                new Rectangle2D.Double(0.0, 0.0, width, 10000.0)).getHeight();

        IValueHolder<Double> measure1 = new ObjectHolder<Double>();
        IValueHolder<Double> measure2 = new ObjectHolder<Double>();
        computeLayout(minHeight1, maxHeight1, minHeight2, maxHeight2, height,
                measure1, measure2);
        rect1.set(new Rectangle2D.Double(x, bounds.getMaxY() - measure1.get(),
                width, measure1.get()));
        rect2.set(new Rectangle2D.Double(x, bounds.getMinY(), width, measure2
                .get()));
    }

    /**
     * Text only: the text gets the whole bounds, and saving and restoring state keeps its drawing
     * state changes from affecting postProcessText.
     */
    protected void drawCaption(CSCreator content, PDWidgetAnnotation annotation,
            Rectangle2D bounds) {
        getText().initializeTextPad(annotation);
        content.saveState();
        getText().writeOn(content, bounds);
        content.restoreState();
        postProcessText(content);
    }

    protected void drawCaptionAndGraphics(CSCreator content,
            PDWidgetAnnotation annotation, Rectangle2D bounds) {

        AbstractTextElement textElement = getText();
        textElement.initializeTextPad(annotation);

        // if there is no space offer, we have to offer everything on every
        // element
        Rectangle2D textBounds = bounds;
        // With a layout that is neither horizontal nor vertical, both elements keep the full
        // bounds and are drawn over each other.
        Rectangle2D graphicsBounds = bounds;

        if (getLayout().isHorizontal()) {
            IValueHolder<Rectangle2D> textHolder = new ObjectHolder<Rectangle2D>();
            IValueHolder<Rectangle2D> graphicsHolder = new ObjectHolder<Rectangle2D>();
            if (getLayout() == EnumBlockLayout.TEXT_LEFT_OF_ICON) {
                computeHorizontalLayout(textElement, graphics, textHolder,
                        graphicsHolder, bounds);
            } else {
                computeHorizontalLayout(graphics, textElement, graphicsHolder,
                        textHolder, bounds);
            }
            textBounds = textHolder.get();
            graphicsBounds = graphicsHolder.get();
        } else if (getLayout().isVertical()) {
            IValueHolder<Rectangle2D> textRect = new ObjectHolder<Rectangle2D>();
            IValueHolder<Rectangle2D> graphicsRect = new ObjectHolder<Rectangle2D>();
            if (getLayout() == EnumBlockLayout.TEXT_ABOVE_ICON) {
                computeVerticalLayout(textElement, graphics, textRect,
                        graphicsRect, bounds);
            } else {
                computeVerticalLayout(graphics, textElement, graphicsRect,
                        textRect, bounds);
            }
            textBounds = textRect.get();
            graphicsBounds = graphicsRect.get();
        }

        // A zero or negative width or height left by the split means there is no room to draw, so
        // that element is skipped. Graphics are drawn first, so the text lands on top of them.
        if (graphicsBounds != null && graphicsBounds.getWidth() > 0
                && graphicsBounds.getHeight() > 0) {
            content.saveState();
            graphics.writeOn(content, graphicsBounds);
            content.restoreState();
        }

        if (textBounds != null && textBounds.getWidth() > 0
                && textBounds.getHeight() > 0) {
            content.saveState();
            textElement.writeOn(content, textBounds);
            content.restoreState();
        }

        // layered text requires a little post processing
        postProcessText(content);
    }

    /**
     * Chooses the path from which elements exist; with neither a text nor a graphics element,
     * nothing is drawn.
     */
    protected void drawContents(CSCreator content,
            PDWidgetAnnotation annotation, Rectangle2D bounds) {
        if (isTextSelected()) {
            if (isGraphicsSelected()) {
                drawCaptionAndGraphics(content, annotation, bounds);
            } else {
                drawCaption(content, annotation, bounds);
            }
        } else if (isGraphicsSelected()) {
            drawGraphics(content, annotation, bounds);
        }
    }

    protected void drawGraphics(CSCreator content,
            PDWidgetAnnotation annotation, Rectangle2D bounds) {
        content.saveState();
        getGraphics().writeOn(content, bounds);
        content.restoreState();
    }

    public AppearanceElement getGraphics() {
        return graphics;
    }

    public EnumBlockLayout getLayout() {
        return layout;
    }

    /**
     * Created lazily on first access, so callers always receive a non-null instance they can
     * modify in place.
     */
    public LayoutOptions getTextLayoutOptions() {
        if (textLayoutOptions == null) {
            textLayoutOptions = new LayoutOptions();
        }
        return textLayoutOptions;
    }

    protected boolean isGraphicsSelected() {
        return getGraphics() != null;
    }

    /**
     * Whether a text element is defined.
     */
    protected boolean isTextSelected() {
        return getText() != null;
    }

    protected void setGraphics(AppearanceElement graphics) {
        this.graphics = graphics;
    }

    /**
     * A null image clears the graphics, which makes isGraphicsSelected false and so skips the
     * graphics branches of drawContents.
     */
    public void setGraphics(PDLImage image, LayoutOptions options) {
        if (image == null) {
            this.graphics = null;
        } else {
            this.graphics = new GraphicsElement(image, options);
        }
    }

    public void setLayout(EnumBlockLayout textPlacement) {
        this.layout = textPlacement;
    }
}
