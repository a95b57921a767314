package de.obvara.pdf.design.shape;

import de.obvara.tools.enumeration.common.EnumResize;
import de.obvara.tools.form.model.FieldValue;
import de.obvara.tools.form.model.TextBasedField;
import de.obvara.tools.functor.Args;

/**
 * Factory to create {@link Shape}s for content representing text based fields.
 * Returns a {@link Text} shape with the assigned text of the field.
 */
public abstract class TextBasedShapeFactory extends CommonShapeFactory {

	@Override
	protected Shape basicCreateShape(FieldValue fieldValue) {
		// The cast requires every field handled here to be a TextBasedField.
		TextBasedField field = (TextBasedField) fieldValue.getField();
		Text shape = Text.create(Args.create());
		shape.setText(fieldValue.getFormattedValue());
		// The field size is copied as is, so a size of zero or less reaches the Text shape
		// unchanged.
		shape.setFontSize(field.getFontSize());
		return shape;
	}

	@Override
	protected EnumResize createResizeDefault(FieldValue fieldValue) {
		TextBasedField field = (TextBasedField) fieldValue.getField();
		// Without a positive font size the text is fitted to the box (FILL); with one it keeps its
		// size (NEVER), unless the field sets its own resize.
		if (field.getFontSize() <= 0) {
			return field.getHResize() == null ? EnumResize.FILL : field
					.getHResize();
		}
		return field.getHResize() == null ? EnumResize.NEVER : field
				.getHResize();
	}

}
