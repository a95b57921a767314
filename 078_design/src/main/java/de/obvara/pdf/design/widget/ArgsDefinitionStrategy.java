/*
 * Builds an AcroForm field from a field definition's arguments by collecting annotation
 * definitions from several sources and handing them to the inherited creation logic. createField
 * rejects a name already in the document, then gathers definitions from the "annotations"
 * arguments and from a "formValue" form description, one per form field value. If both yield
 * nothing, the field's default annotation definition is used. Endorsement evidence definitions are
 * appended after that check, so they never take the default's place.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.design.shape.Shape;
import de.obvara.pdf.design.shape.ShapeFactories;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.form.model.CommonField;
import de.obvara.tools.form.model.FieldValue;
import de.obvara.tools.form.model.Form;
import de.obvara.tools.form.model.FormValue;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArgsDefinitionStrategy extends CommonFieldDefinitionStrategy {

	protected void createAnnotationDefinitionsFromAnnotations(
			IFieldDefinition fieldDefinition,
			List<AnnotationDefinition> annotationDefinitions) {
		// With no "annotations" entry nothing is added; otherwise each binding's value is turned
		// into arguments and copied, and the copy is what the new AnnotationDefinition receives.
		IArgs argAnnotations = ArgTools.getArgs(fieldDefinition.getFieldArgs(),
				"annotations", null);
		if (argAnnotations == null) {
			return;
		}
		for (IArgs.IBinding binding : argAnnotations) {
			IArgs annotationArgs = ArgTools.toArgs(binding.getValue()).copy();
			AnnotationDefinition annotDef = createAnnotationDefinition(
					fieldDefinition, annotationArgs);
			annotationDefinitions.add(annotDef);
		}
	}

	protected void createAnnotationDefinitionsFromForm(
			IFieldDefinition fieldDefinition,
			List<AnnotationDefinition> annotationDefinitions) {
		IArgs argFormValue = ArgTools.getArgs(fieldDefinition.getFieldArgs(),
				"formValue", null);
		// When createFromArgs yields null, for instance with no usable "formValue" entry, nothing
		// is added.
		FormValue formValue = FormValue.createFromArgs(argFormValue);
		if (formValue == null) {
			return;
		}
		try {
			// Template expressions in the values are expanded before use; an evaluation failure
			// surfaces to the caller of createField as an IllegalArgumentException carrying the
			// original message.
			formValue.expandValues(fieldDefinition.getTemplateEvaluator());
		} catch (EvaluationException e) {
			throw new IllegalArgumentException("invalid form value ("
					+ e.getMessage() + ")", e);
		}
		for (FieldValue fieldValue : formValue.getValues()) {
			IArgs annotationArgs = createArgsAnnotation(fieldValue);
			AnnotationDefinition annotDef = createAnnotationDefinition(
					fieldDefinition, annotationArgs);
			annotationDefinitions.add(annotDef);
		}
	}

	protected IArgs createArgsAnnotation(FieldValue fieldValue) {
		CommonField field = fieldValue.getField();
		Form form = field.getForm();
		IArgs annotationArgs = Args.create();
		annotationArgs.put("adjustForRotate", true);
		annotationArgs.put("x", field.getX());
		annotationArgs.put("y", field.getY());
		annotationArgs.put("width", field.getWidth());
		annotationArgs.put("height", field.getHeight());
		annotationArgs.put("pageRange", field.getPageRange());
		annotationArgs.put("hResize", field.getHResize());
		annotationArgs.put("vResize", field.getVResize());
		// Annotation type, title, subject and contents take the field's own property first, then
		// the same-named property of its form, else null.
		annotationArgs.put(
				"annotationType",
				field.getProperty("annotationType",
						form.getProperty("annotationType", null)));
		annotationArgs.put(
				"title",
				field.getProperty("title", form.getProperty("title", null)));
		annotationArgs.put(
				"subject",
				field.getProperty("subject", form.getProperty("subject", null)));
		annotationArgs.put(
				"contents",
				field.getProperty("contents",
						form.getProperty("contents", null)));
		// A null shape still yields a "shapes" entry, just an empty list.
		Shape shape = createShape(fieldValue);
		if (shape != null) {
			annotationArgs.put("shapes", ListTools.with(shape));
		} else {
			annotationArgs.put("shapes", Collections.emptyList());
		}
		return annotationArgs;
	}

	@Override
	public PDAcroFormField createField(PDDocument doc,
			IFieldDefinition fieldDefinition) {
		if (doc == null) {
			return null;
		}
		// An existing field with the same name is an error rather than something to reuse.
		if (detectAcroFormField(doc, fieldDefinition) != null) {
			throw new IllegalArgumentException("field '"
					+ fieldDefinition.getFieldName() + "' already present");
		}
		List<AnnotationDefinition> annotationDefinitions = new ArrayList<>();
		createAnnotationDefinitionsFromAnnotations(fieldDefinition,
				annotationDefinitions);
		createAnnotationDefinitionsFromForm(fieldDefinition,
				annotationDefinitions);
		// The default definition is used only when neither source produced an entry, so
		// endorsement definitions added below never replace it.
		if (annotationDefinitions.isEmpty()) {
			AnnotationDefinition annotDef = fieldDefinition
					.getDefaultAnnotationDefinition();
			annotationDefinitions.add(annotDef);
		}
		//
		// "endorsement" can carry situation specific field values (if
		// available)
		//
		createAnnotationDefinitionsFromEndorsement(fieldDefinition,
				annotationDefinitions);
		return createField(doc, fieldDefinition, annotationDefinitions);
	}

	/*
	 * We keep this as a separate factory method to be able to plugin simplified
	 * shape creation
	 */
	protected Shape createShape(FieldValue fieldValue) {
		return ShapeFactories.createShape(fieldValue);
	}
}
