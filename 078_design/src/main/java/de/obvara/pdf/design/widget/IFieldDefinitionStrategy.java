/*
 * Strategy that produces the form field a definition describes, within a given document.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;

public interface IFieldDefinitionStrategy {

	PDAcroFormField createField(PDDocument doc, IFieldDefinition fieldDefinition);

}
