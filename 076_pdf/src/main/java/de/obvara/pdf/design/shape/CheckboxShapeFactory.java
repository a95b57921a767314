/*
 * Builds the drawn form of a checkbox field as a group: a path drawing a square box, plus a check
 * mark when the value converts to true, and the field label as text to the right of the box. The
 * box size follows the field's font size.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.design.shape.sample.Path;
import de.obvara.pdf.design.shape.sample.Sample;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.form.model.FieldType;
import de.obvara.tools.form.model.FieldTypes;
import de.obvara.tools.form.model.FieldValue;
import de.obvara.tools.form.model.TextBasedField;
import de.obvara.tools.functor.Args;
import de.obvara.tools.geometry.PointSpec;
import de.obvara.tools.lang.BooleanTools;

public class CheckboxShapeFactory extends CommonShapeFactory {

	@Override
	protected Shape basicCreateShape(FieldValue fieldValue) {
		TextBasedField field = (TextBasedField) fieldValue.getField();
		float fontSize = field.getFontSize();
		// A negative font size falls back to 10; e.g. font size 12 gives boxSize 18 and inset 3.6,
		// while -1 gives boxSize 15 and inset 3.
		float size = fontSize < 0 ? 10f : fontSize;
		float boxSize = 1.5f * size;
		float inset = boxSize / 5.0f;

		// The first two samples, with the third value 0, run diagonally from the origin to
		// (boxSize, boxSize). The five that follow trace the box, moved in by inset on every side.
		Path path = Path.create(Args.create());
		path.setStrokeWidth(3);
		// round cap and round join
		path.setStrokeCap(1);
		path.setStrokeJoin(1);
		path.setPositionSpec(PointSpec.absolute(0, 0));
		path.setAlignment(RectAlignment.parse("center;fill"));
		try {
			path.addSample(new Sample(0, 0, 0));
			path.addSample(new Sample(boxSize, boxSize, 0));
			path.addSample(new Sample(inset, inset, 1));
			path.addSample(new Sample(boxSize - inset, inset, 1));
			path.addSample(new Sample(boxSize - inset, boxSize - inset, 1));
			path.addSample(new Sample(inset, boxSize - inset, 1));
			path.addSample(new Sample(inset, inset, 1));
			// Only a true value adds the check mark; with boxSize 18 it runs through (4.5, 7.2),
			// (7.2, 3.6) and (13.5, 14.4), after a sample at the origin with third value 0.
			if (BooleanTools.toBoolean(fieldValue.getValue(), false)) {
				path.addSample(new Sample(0, 0, 0));
				path.addSample(new Sample(boxSize * 0.25, boxSize * 0.4, 1));
				path.addSample(new Sample(boxSize * 0.4, boxSize * 0.2, 1));
				path.addSample(new Sample(boxSize * 0.75, boxSize * 0.8, 1));
			}
		} catch (ConversionException e) {
			throw new IllegalArgumentException("field " + field.getId()
					+ " illegal boolean value", e);
		}

		Text text = Text.create(Args.create());
		text.setText(field.getLabel());
		text.setFontSize(fontSize);
		// The label starts at x = boxSize, the right edge of the box.
		text.setPositionSpec(PointSpec.absolute(boxSize, 0));
		text.setAlignment(RectAlignment.parse("center;fill"));

		Group shape = Group.create(Args.create());
		shape.addShape(path);
		shape.addShape(text);
		return shape;
	}

	@Override
	protected void basicCustomizeShape(Shape shape, FieldValue fieldValue) {
		super.basicCustomizeShape(shape, fieldValue);
	}

	@Override
	protected FieldType getFieldType() {
		return FieldTypes.CHECKBOX;
	}
}
