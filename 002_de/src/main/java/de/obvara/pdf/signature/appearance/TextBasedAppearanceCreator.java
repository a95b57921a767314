package de.obvara.pdf.signature.appearance;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.awt.geom.Rectangle2D;

/**
 * An abstract implementation for text only based appearances.
 *
 * @param <T> the text element type
 */
public abstract class TextBasedAppearanceCreator<T extends AbstractTextElement>
		extends AbstractLayeredAppearanceCreator<T> {

	@Override
	protected void drawContents(CSCreator creator, PDWidgetAnnotation widget,
			Rectangle2D bbox) {
		
		// The text pad is initialized for this widget before each draw.
		getText().initializeTextPad(widget);
		// The graphics state is saved and restored around the text, so its changes do not reach
		// the post processing.
		creator.saveState();
		getText().writeOn(creator, bbox);
		creator.restoreState();
		postProcessText(creator);
	}

}
