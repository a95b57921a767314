/*
 * Describes a form field that is to be created from its args through the args strategy.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

public class NewFieldDefinition extends CommonFieldDefinition {

	public NewFieldDefinition(PDDocument doc, IArgs fieldArgs,
			IArgs contextArgs, IStringEvaluator templateEvaluator) {
		super(doc, fieldArgs, contextArgs, templateEvaluator);
	}

	@Override
	protected PDAcroFormField createField() {
		IFieldDefinitionStrategy factory = new ArgsDefinitionStrategy();
		return factory.createField(getDocument(), this);
	}

	@Override
	public CommonFieldDefinition createInContext(PDDocument doc) {
		// Unlike the existing definition, this never refuses a document: it always builds a fresh
		// definition from the same field args and context args, even when doc is the current one.
		return new NewFieldDefinition(doc, getFieldArgs(), getContextArgs(),
				getExpressionEvaluator());
	}

}
