/*
 * Owns a root LayoutContainer, and each layouter attached to the pad contributes its
 * TextLayouter's container as a child of that root. Elements go to the current PDLLayouter, which
 * fills its own container. close lets the layouter finish any pending element and then trims the
 * root. writeOn brackets a depth-first walk of the container tree with textBegin and textEnd, and
 * only PDLElement leaves write output.
 */
package de.obvara.pdf.layout.pad;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.layout.ILayoutVisitor;
import de.obvara.layout.LayoutContainer;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.element.PDLElement;
import de.obvara.pdf.layout.element.PDLTextElement;
import de.obvara.tools.attribute.AttributeMap;

import java.util.List;

/**
 * A layout container for text elements.
 */
public class PDLTextPad implements IPDLTextPad {

    private LayoutContainer layoutContainer = new LayoutContainer();
    private AttributeMap attributes;
    private PDLTextFormat textFormat;
    private PDLLayouter layouter;
    private PDLParagraphFormat paragraphFormat;

    public PDLTextPad(PDLTextFormat textFormat,
            PDLParagraphFormat paragraphFormat, PDLLayouter layouter) {
        // The formats are set before the layouter so that setLayouter can push the paragraph
        // alignment and maxlines into it; at this point flush is a no-op because no layouter is
        // set yet.
        super();
        setTextFormat(textFormat);
        setParagraphFormat(paragraphFormat);
        setLayouter(layouter);
    }

    /**
     * The layouter is flushed before trimming, so that a tab still waiting for trailing elements
     * is laid out into the container first.
     */
    public void close() {
        flush();
        getLayoutContainer().trim();
    }

    public PDLElement createTextElement(char[] sequence, int from, int to,
            int index) {
        return PDLTextElement.createTextElement(this, sequence, from, to, index);
    }

    /**
     * Closing the layouter places any pending tab and its trailing elements and records the
     * resulting overflow; with no layouter, nothing happens.
     */
    protected void flush() {
        if (getLayouter() != null) {
            getLayouter().close();
        }
    }

    /**
     * The attribute map is created only by setAttribute, so reading or removing before any set
     * returns null.
     */
    public final Object getAttribute(Object key) {
        if (attributes == null)
            return null;
        return attributes.get(key);
    }

    /**
     * {@inheritDoc}
     */
    public ILayoutContainer getLayoutContainer() {
        return layoutContainer;
    }

    public PDLLayouter getLayouter() {
        return layouter;
    }

    public List getOverflow() {
        return getLayouter().getOverflow();
    }

    public PDLParagraphFormat getParagraphFormat() {
        return paragraphFormat;
    }

    public PDLTextFormat getTextFormat() {
        return textFormat;
    }

    public void layoutElement(ILayoutComponent element) {
        getLayouter().layoutElement(element);
    }

    public final Object removeAttribute(Object key) {
        if (attributes == null)
            return null;
        return attributes.remove(key);
    }

    /**
     * Removes last element that was successfully layouted.
     * 
     */
    public void removeLastElement() {
        getLayouter().removeLast();
    }

    public final Object setAttribute(Object key, Object value) {
        if (attributes == null) {
            attributes = new AttributeMap();
        }
        return attributes.put(key, value);
    }

    /**
     * The previous layouter is flushed first so that its pending elements land in its own
     * container. The new container is added only when the layouter actually changes, so setting
     * the same one twice adds no duplicate child. Older containers stay in the root and are still
     * written.
     */
    public void setLayouter(PDLLayouter layouter) {
        flush();

        PDLLayouter oldLayouter = this.layouter;
        this.layouter = layouter;
        if (getLayouter() != null && getParagraphFormat() != null) {
            getLayouter().setHAlignment(getParagraphFormat().getHAlignment());
            getLayouter().setVAlignment(getParagraphFormat().getVAlignment());
            getLayouter().setMaxlines(getParagraphFormat().getMaxlines());
        }

        if (oldLayouter != layouter && layouter != null) {
            getLayoutContainer().add(getLayouter().getLayouter()
                    .getLayoutContainer());
        }
    }

    /**
     * Alignment and maxlines are pushed into the current layouter immediately; an undefined
     * horizontal alignment leaves the layouter's setting unchanged.
     */
    public void setParagraphFormat(PDLParagraphFormat paragraphFormat) {
        this.paragraphFormat = paragraphFormat;
        if (getLayouter() != null && getParagraphFormat() != null) {
            getLayouter().setHAlignment(getParagraphFormat().getHAlignment());
            getLayouter().setVAlignment(getParagraphFormat().getVAlignment());
            getLayouter().setMaxlines(getParagraphFormat().getMaxlines());
        }
    }

    public void setTextFormat(PDLTextFormat textFormat) {
        if (textFormat == this.textFormat) {
            return;
        }
        this.textFormat = textFormat;
    }

    /**
     * The anonymous visitor recurses through each container's children in order, writes every
     * PDLElement leaf to the device, and skips any other leaf.
     */
    public void writeOn(final ICSDevice device) {
        device.textBegin();
        ILayoutVisitor visitor = new ILayoutVisitor() {

            public Object visitFromLayoutComponent(ILayoutComponent component) {
                if (component instanceof PDLElement) {
                    PDLElement element = (PDLElement) component;
                    element.writeOn(device);
                }
                return null;
            }

            public Object visitFromLayoutContainer(ILayoutContainer container) {
                ILayoutComponent[] children = container.children();
                for (int i = 0; i < children.length; i++) {
                    ILayoutComponent component = children[i];
                    component.accept(this);
                }
                return null;
            }
        };
        getLayoutContainer().accept(visitor);
        device.textEnd();
    }
}
