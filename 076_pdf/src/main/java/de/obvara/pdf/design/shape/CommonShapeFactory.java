/*
 * Runs the shared createShape flow: check the field type, let the subclass build the shape, then
 * apply common placement and resize settings.
 */
package de.obvara.pdf.design.shape;

import de.obvara.tools.enumeration.common.EnumResize;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.form.model.CommonField;
import de.obvara.tools.form.model.FieldType;
import de.obvara.tools.form.model.FieldValue;
import de.obvara.tools.geometry.PointSpec;

/**
 * Common base class for shape factories.
 */
abstract public class CommonShapeFactory implements IShapeFactory {

	protected boolean acceptType(FieldValue value) {
		// Types are compared by reference, so only the exact instance from getFieldType matches.
		return value.getField().getType() == getFieldType();
	}

	abstract protected Shape basicCreateShape(FieldValue fieldValue);

	protected void basicCustomizeShape(Shape shape, FieldValue fieldValue) {
		CommonField field = fieldValue.getField();
		shape.setPositionSpec(PointSpec.absolute(0, 0));
		shape.setSizeSpec(PointSpec.percent(100, 100));
		RectAlignment align = RectAlignment.create();
		EnumResize hResize = field.getHResize();
		EnumResize vResize = field.getVResize();
		// A missing vertical resize copies the horizontal one, not the default: hResize INFLATE
		// with vResize unset gives INFLATE on both axes, both unset give FILL on both.
		hResize = hResize == null ? createResizeDefault(fieldValue) : hResize;
		vResize = vResize == null ? hResize : vResize;
		align.setHorizontalResize(hResize);
		align.setVerticalResize(vResize);
		shape.setAlignment(align);
	}

	protected EnumResize createResizeDefault(FieldValue fieldValue) {
		return EnumResize.FILL;
	}

	@Override
	public final Shape createShape(FieldValue value) {
		// Another field type yields null; customisation runs only on a non-null shape.
		if (!acceptType(value)) {
			return null;
		}
		Shape shape = basicCreateShape(value);
		if (shape != null) {
			basicCustomizeShape(shape, value);
		}
		return shape;
	}

	abstract protected FieldType getFieldType();
}
