/*
 * Field definition that never creates a field: it resolves an existing field by name in its own
 * document and reports that field's type. It can be used only with the document it was built for.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * Definition of a field.
 * 
 */
public class ExistingFieldDefinition extends CommonFieldDefinition {
	/**
	 * Construct a new <code>FieldDefinition</code> using the argument args.
	 */
	public ExistingFieldDefinition(PDDocument doc, IArgs args,
			IStringEvaluator evaluator) {
		super(doc, args, evaluator);
		initFromArgs();
	}

	@Override
	protected PDAcroFormField createField() {
		return detectField();
	}

	@Override
	public ExistingFieldDefinition createInContext(PDDocument doc) {
		// Documents are compared by identity, and the same instance is returned.
		if (doc != getDocument()) {
			throw new IllegalArgumentException();
		}
		return this;
	}

	@Override
	public String getFieldType() {
		// Returns null when no field with the name exists, and
		// AnnotationDefinition.createAnnotation then rejects the null type.
		PDAcroFormField field = getField();
		if (field == null) {
			return null;
		}
		return field.cosGetFieldType().stringValue();
	}

	private void initFromArgs() {
		// noop;
	}

}
