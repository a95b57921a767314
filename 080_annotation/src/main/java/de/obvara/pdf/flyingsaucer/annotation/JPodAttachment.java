/*
 * Places a file attachment annotation for an element, taking the embedded file from its Base64
 * content attribute and name, media type and description from other attributes. Layout reserves
 * one line height and the width of fifteen 'x' characters. When painting, the base class creates
 * the annotation through the file attachment factory with these attributes, and this class then
 * reworks it: it drops the text and the down and rollover appearances, sets the border width, and
 * adjusts the rectangle using padding, offset and width attributes.
 */
package de.obvara.pdf.flyingsaucer.annotation;

import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.flyingsaucer.JPodOutputDevice;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDAppearanceTools;
import de.obvara.pdf.pd.PDFileAttachmentAnnotation;
import de.obvara.pdf.pd.PDForm;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.locator.ByteArrayLocator;

import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.render.FSFont;
import org.xhtmlrenderer.render.RenderingContext;

/**
 * An annotation that attaches a binary file dynamically from a given data source.
 */
public class JPodAttachment extends JPodAnnotation {

	@Override
	protected void createAnnotationAppearance(RenderingContext context,
			JPodOutputDevice device, BlockBox box) {
		// The cast relies on createFactory looking up the file attachment subtype; any other
		// annotation type would raise ClassCastException.
		PDFileAttachmentAnnotation attachmentAnnotation = (PDFileAttachmentAnnotation) getAnnotation();
		attachmentAnnotation.setText(null);
		PDAppearance appearance = PDAnnotationTools.getAppearance(attachmentAnnotation);
		PDForm form = PDAppearanceTools.getNormalAppearance(appearance, null);
		// Removing the down (D) and rollover (R) entries leaves only the normal appearance.
		if (appearance.cosHasField(PDAppearance.DK_D)) {
			appearance.cosRemoveField(PDAppearance.DK_D);
		}
		if (appearance.cosHasField(PDAppearance.DK_R)) {
			appearance.cosRemoveField(PDAppearance.DK_R);
		}
		attachmentAnnotation.setAppearance(appearance);

		int borderWidth = DOMTools.getAttrInt(box.getElement(), "borderwidth", 0);
		attachmentAnnotation.setBorderStyleWidth(borderWidth);

		CSCreator csc = CSCreator.createNew(form);
		CDSRectangle bbox = attachmentAnnotation.getRectangle();
		int vertPadding = DOMTools.getAttrInt(box.getElement(), "paddingy", 0);
		// Missing attributes default to 0 and leave the rectangle unchanged; e.g. height 30 with
		// paddingy 4 gives 26.
		bbox.setHeight(bbox.getHeight() - vertPadding);

		int offsetX = DOMTools.getAttrInt(box.getElement(), "offsetx", 0);
		// Shifts the lower-left x, e.g. 100 with offsetx 5 becomes 105.
		bbox.setLowerLeftX(bbox.getLowerLeftX() + offsetX);

		// use the width attribute only if set
		int width = DOMTools.getAttrInt(box.getElement(), "width", 0);
		// Zero or negative keeps the width the factory produced.
		if (width > 0) {
			bbox.setWidth(width);
		}
		// The adjusted rectangle is written back so the changes reach the annotation.
		attachmentAnnotation.setRectangle(bbox);

		csc.saveState();
		csc.close();
	}

	@Override
	protected Map getFactoryAttributes(RenderingContext context,
			JPodOutputDevice device, BlockBox box) {
		// Starts from the base class's empty map.
		Map factoryAttributes = super.getFactoryAttributes(context, device, box);
		String fileContent = DOMTools.getAttrString(box.getElement(), "content", null);
		// Without a content attribute no locator is put, and the factory gets none.
		if (fileContent != null) { // content submitted
			// Invalid Base64 raises IllegalArgumentException, which paint does not catch because
			// it only handles ObjectCreationException.
			byte[] buffer = Base64.getDecoder().decode(fileContent);
			ByteArrayLocator fileLocator = new ByteArrayLocator(buffer,
					DOMTools.getAttrString(box.getElement(), "filename", "tempFile.pdf"));
			factoryAttributes.put("locator", fileLocator);
		}
		// Set for every attachment, independent of element attributes.
		factoryAttributes.put("pdfa3", true); // mark embedded files for PDF/A-3
		factoryAttributes.put("mediaType", DOMTools.getAttrString(box.getElement(), "mimetype", "application/pdf"));
		factoryAttributes.put("description", DOMTools.getAttrString(box.getElement(), "description", ""));
		return factoryAttributes;
	}

	@Override
	protected int initComputeHeight(LayoutContext context, BlockBox box,
			UserAgentCallback userAgent) {
		// One line height of the element's style, truncated to int.
		return (int) box.getStyle().getLineHeight(context);
	}

	@Override
	protected int initComputeWidth(LayoutContext context, BlockBox box,
			UserAgentCallback userAgent) {
		FSFont font = box.getStyle().getFSFont(context);
		// Fifteen 'x' characters measured in the element's font give a fixed width.
		char[] stringChars = new char[15]; // width of 15 characters
		Arrays.fill(stringChars, 'x');
		String simulatedString = new String(stringChars);
		return context.getTextRenderer().getWidth(context.getFontContext(),
				font, simulatedString);
	}

	@Override
	protected IAnnotationFactory createFactory() {
		// Called once per instance, since getFactory caches the result.
		return AnnotationOutlet.get().lookupAnnotationFactory(
				PDFileAttachmentAnnotation.CN_Subtype_FileAttachment);
	}
}
