/*
 * Declares the contract of a text pad that supports attributes, holds the current text and
 * paragraph formats and a PDLLayouter, feeds layout components to that layouter, reports the
 * elements that did not fit through getOverflow, and finally writes its laid-out contents to a
 * content-stream device.
 */
package de.obvara.pdf.layout.pad;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.element.PDLElement;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.List;

public interface IPDLTextPad extends IAttributeSupport {

    public void close();

    public PDLElement createTextElement(char[] sequence, int from, int to,
            int index);

    /**
     * Return the container that contains the contents of the pad.
     * 
     * @return the root container of this pad
     */
    public ILayoutContainer getLayoutContainer();

    public PDLLayouter getLayouter();

    public List getOverflow();

    public PDLParagraphFormat getParagraphFormat();

    public PDLTextFormat getTextFormat();

    public void layoutElement(ILayoutComponent component);

    public void removeLastElement();

    public void setLayouter(PDLLayouter layouter);

    public void setParagraphFormat(PDLParagraphFormat paragraphFormat);

    public void setTextFormat(PDLTextFormat textFormat);

    public void writeOn(ICSDevice device);

}
