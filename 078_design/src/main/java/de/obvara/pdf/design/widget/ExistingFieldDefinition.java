/*
 * Describes a form field that should already exist in the document, and stays bound to that one
 * document. The field is looked up first through the AcroForm strategy and, only if that yields
 * null, through the tags strategy. A request to use the definition in any other document is
 * refused.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

public class ExistingFieldDefinition extends CommonFieldDefinition {

	public ExistingFieldDefinition(PDDocument doc, IArgs fieldArgs,
			IArgs contextArgs, IStringEvaluator templateEvaluator) {
		super(doc, fieldArgs, contextArgs, templateEvaluator);
	}

	@Override
	protected PDAcroFormField createField() {
		IFieldDefinitionStrategy factory = new AcroFormFieldDefinitionStrategy();
		PDAcroFormField field = factory.createField(getDocument(), this);
		if (field == null) {
			factory = new TagsFieldDefinitionStrategy();
			field = factory.createField(getDocument(), this);
		}
		return field;
	}

	@Override
	public ExistingFieldDefinition createInContext(PDDocument doc) {
		if (doc != getDocument()) {
			throw new IllegalArgumentException();
		}
		return this;
	}

}
