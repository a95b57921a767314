/*
 * Creates a text-only signature appearance from a single string. The string is wrapped in a
 * SimpleTextElement laid out left-aligned, vertically centered and never scaled, and drawing is
 * inherited from TextBasedAppearanceCreator.
 */
package de.obvara.pdf.signature.appearance;

import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.enumeration.common.LayoutOptions;

/**
 * An {@link IAppearanceCreator} for text only based appearances.
 */
public class SimpleAppearanceCreator extends
		TextBasedAppearanceCreator<SimpleTextElement> {

	public SimpleAppearanceCreator(String text) {
		super();
		LayoutOptions layoutOptions = new LayoutOptions();
		layoutOptions.setHorizontalAlignment(EnumHAlign.LEFT);
		layoutOptions.setVerticalAlignment(EnumVAlign.CENTER);
		layoutOptions.setScaleWhen(EnumScaleWhen.NEVER);

		setText(new SimpleTextElement(text, layoutOptions));
	}

}
