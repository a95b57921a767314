package de.obvara.pdf.signature.appearance;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.awt.geom.Rectangle2D;

/**
 * A layered signature appearance (layers n0 and n2) whose content layer n2 shows a text element
 * of type T and whatever a subclass draws with it.
 */
public abstract class AbstractLayeredAppearanceCreator<T extends AbstractTextElement>
		extends
		de.obvara.pdf.app.appearance.common.AbstractLayeredAppearanceCreator {

	/**
	 * May be null when the appearance shows no text.
	 */
	private T text;

	protected AbstractLayeredAppearanceCreator() {
		super();
	}

	@Override
	protected CSContent createAppearanceLayerN2Content(PDAnnotation annotation,
			PDForm form) {
		CSCreator creator = CSCreator.createNew(form);
		CDSRectangle bbox = form.getBoundingBox();
		Rectangle2D bounds = bbox.toNormalizedRectangle();
		// Other annotation types give a null widget, which drawContents must accept.
		PDWidgetAnnotation widget = annotation instanceof PDWidgetAnnotation ? (PDWidgetAnnotation) annotation
				: null;
		drawContents(creator, widget, bounds);
		// Closed before getContent so that the returned content is complete.
		creator.close();
		return creator.getContent();
	}

	/**
	 * Draw the content of layer n2 into bounds.
	 */
	protected abstract void drawContents(CSCreator creator,
			PDWidgetAnnotation widget, Rectangle2D bounds);

	/**
	 * @return The text element, or null if the appearance shows no text.
	 */
	public T getText() {
		return text;
	}

	/**
	 * Hook run after the text element has been drawn; nothing by default.
	 */
	protected void postProcessText(CSCreator creator) {
		// nothing to do by default
	}

	public void setText(T text) {
		this.text = text;
	}
}
