/*
 * Turns a signature field's value into a drawable shape. A value holding recorded pen samples
 * becomes a samples shape in jsSignature format, and any other value is resolved as a locator and
 * drawn as an image. Returns null when neither applies.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.design.shape.sample.Samples;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.form.model.FieldType;
import de.obvara.tools.form.model.FieldTypes;
import de.obvara.tools.form.model.FieldValue;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

public class SignatureShapeFactory extends CommonShapeFactory {

	@Override
	protected Shape basicCreateShape(FieldValue fieldValue) {
		Object value = fieldValue.getValue();
		// Only an args value with a non-null samples entry takes the vector path; the transform
		// entry is copied even when it is absent, as null.
		if (value instanceof IArgs && ((IArgs) value).get("samples") != null) {
			IArgs args = Args.create();
			ArgTools.putPath(args, "type", "samples");
			ArgTools.putPath(args, "format", "jsSignature");
			ArgTools.putPath(args, "samples", ArgTools.getObject((IArgs) value, "samples", null));
			ArgTools.putPath(args, "transform", ArgTools.getObject((IArgs) value, "transform", null));
			return Samples.create(args);
		}
		try {
			// Locator text is expanded through the template evaluator in untrusted mode before it
			// is resolved.
			ILocatorFactory locatorFactory = new ExpandingLocatorFactory(LocatorFactory.get(),
					TemplateEvaluator.get(Mode.UNTRUSTED));
			ILocator locator = LocatorTools.createLocator(fieldValue.getValue(), locatorFactory, null);
			if (locator != null) {
				Image image = Image.create(Args.create());
				image.setImage(locator);
				return image;
			}
		} catch (IOException e) {
			// A failure while resolving reaches callers as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException("cannot create locator");
		}
		return null;
	}

	@Override
	protected FieldType getFieldType() {
		return FieldTypes.SIGNATURE;
	}
}
