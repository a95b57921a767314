/*
 * Turns an image field value into an Image shape. The value is resolved to a locator through a
 * template-expanding locator factory; a null locator yields no shape. An IOException becomes an
 * IllegalArgumentException. The shape is created with empty args, which installs a null-returning
 * supplier, and setImage then replaces it with the locator.
 */
package de.obvara.pdf.design.shape;

import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.form.model.FieldType;
import de.obvara.tools.form.model.FieldTypes;
import de.obvara.tools.form.model.FieldValue;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

/**
 * A Shape factory for image values.
 */
public class ImageShapeFactory extends CommonShapeFactory {

	@Override
	protected Shape basicCreateShape(FieldValue value) {
		try {
			ILocatorFactory locatorFactory = new ExpandingLocatorFactory(
					LocatorFactory.get(),
					TemplateEvaluator.get(Mode.UNTRUSTED));
			ILocator locator = LocatorTools
					.createLocator(value.getValue(), locatorFactory, null);
			if (locator == null) {
				return null;
			}
			Image shape = Image.create(Args.create());
			shape.setImage(locator);
			return shape;
		} catch (IOException e) {
			// The cause is not attached, so the original IOException message is lost.
			throw new IllegalArgumentException("cannot create locator");
		}

	}

	@Override
	protected FieldType getFieldType() {
		return FieldTypes.IMAGE;
	}

}
