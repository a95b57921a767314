/*
 * Finds the AcroForm field for a field definition, attaches markup annotations built from the
 * definition's endorsement, and, when the definition carries an appearance creator, installs it
 * and builds the field's appearance.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.exception.ExceptionTools;

import java.util.ArrayList;
import java.util.List;

public class AcroFormFieldDefinitionStrategy extends CommonFieldDefinitionStrategy {

	//CHECKSTYLE:OFF
	@Override
	public PDAcroFormField createField(PDDocument doc,
		IFieldDefinition fieldDefinition) {
		//CHECKSTYLE:ON
		PDAcroFormField field = detectAcroFormField(doc, fieldDefinition);
		// With no field there is nothing to annotate or style, so the definition yields null.
		if (field == null) {
			return null;
		}
		List<AnnotationDefinition> annotationDefinitions = new ArrayList<>();
		createAnnotationDefinitionsFromEndorsement(fieldDefinition, annotationDefinitions);
		//CHECKSTYLE:OFF
		try {
			createFieldAnnotations(annotationDefinitions, AnnotationType.markup, AnnotationType.markup, field);
		} catch (Exception e) {
			// createField declares no checked exceptions, so whatever unwrapTypedFromChain returns
			// for IllegalArgumentException must be unchecked.
			throw ExceptionTools.unwrapTypedFromChain(e, IllegalArgumentException.class);
		}
		//CHECKSTYLE:ON
		IAppearanceCreator appearanceCreator = fieldDefinition.getAppearanceCreator();
		if (appearanceCreator != null) {
			// The creator is stored on the field first, because createAppearance is then called
			// with the field alone and takes no creator argument.
			AppearanceCreatorTools.setAppearanceCreator(field, appearanceCreator);
			AppearanceCreatorTools.createAppearance(field);
		}
		return field;
	}
}
