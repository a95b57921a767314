/*
 * Builds an AcroForm field for a field definition by collecting annotation definitions from the
 * field args and passing them to the inherited createField. Definitions come first from the
 * "annotations" sub-arguments, one per binding. Next come the entries of a "formValue": each field
 * value is turned into position, size, page, resize and shape arguments. If neither source yields
 * any, the field definition's default annotation definition is used, and the inherited endorsement
 * step then adds its definitions.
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

/**
 * Creating an AcroForm field from the defaults in the IFieldDefinition applying
 * the arguments from the config files.
 * 
 */
public class ArgsDefinitionStrategy extends CommonFieldDefinitionStrategy {

	protected void createAnnotationDefinitionsFromAnnotations(
			IFieldDefinition fieldDefinition,
			List<AnnotationDefinition> annotationDefinitions) {
		IArgs argAnnotations = ArgTools.getArgs(
				fieldDefinition.getFieldArgs(),
				"annotations", null); //$NON-NLS-1$
		if (argAnnotations == null) {
			return;
		}

		for (IArgs.IBinding binding : argAnnotations) {
			// Each binding's value is copied, so writes to a definition's args, such as title,
			// subject and contents, stay out of the field args.
			IArgs annotationArgs = ArgTools.toArgs(binding.getValue()).copy();
			AnnotationDefinition annotDef = createAnnotationDefinition(
					fieldDefinition, annotationArgs);
			annotationDefinitions.add(annotDef);
		}
	}

	/**
	 * Create annotation definitions from the form value in the field
	 * arguments.
	 * 
	 * @param fieldDefinition
	 * @param annotationDefinitions
	 */
	protected void createAnnotationDefinitionsFromForm(
			IFieldDefinition fieldDefinition,
			List<AnnotationDefinition> annotationDefinitions) {
		IArgs argFormValue = ArgTools.getArgs(
				fieldDefinition.getFieldArgs(),
				"formValue", null); //$NON-NLS-1$
		FormValue formValue = FormValue.createFromArgs(argFormValue);
		// With no form value, this source adds no definitions.
		if (formValue == null) {
			return;
		}
		try {
			// Template expansion runs before the values are read; an evaluation failure is
			// rethrown as IllegalArgumentException, keeping the cause.
			formValue.expandValues(fieldDefinition.getTemplateEvaluator());
		} catch (EvaluationException e) {
			throw new IllegalArgumentException("invalid form value (" //$NON-NLS-1$
					+ e.getMessage() + ")", e); //$NON-NLS-1$
		}

		for (FieldValue fieldValue : formValue.getValues()) {
			IArgs annotationArgs = createArgsAnnotation(fieldValue);
			AnnotationDefinition annotDef = createAnnotationDefinition(
					fieldDefinition, annotationArgs);
			annotationDefinitions.add(annotDef);
		}
	}

	/**
	 * Maps a form field's geometry, page range and resize modes onto the argument keys that
	 * AnnotationDefinition reads. adjustForRotate is always true here. The annotation type comes
	 * from the field's own property, then the form's, then null.
	 */
	protected IArgs createArgsAnnotation(FieldValue fieldValue) {
		CommonField field = fieldValue.getField();
		Form form = field.getForm();
		IArgs annotationArgs = Args.create();
		annotationArgs.put("adjustForRotate", true); //$NON-NLS-1$
		annotationArgs.put("x", field.getX()); //$NON-NLS-1$
		annotationArgs.put("y", field.getY()); //$NON-NLS-1$
		annotationArgs.put("width", field.getWidth()); //$NON-NLS-1$
		annotationArgs.put("height", field.getHeight()); //$NON-NLS-1$
		annotationArgs.put("pageRange", field.getPageRange()); //$NON-NLS-1$
		annotationArgs.put("hResize", field.getHResize()); //$NON-NLS-1$
		annotationArgs.put("vResize", field.getVResize()); //$NON-NLS-1$
		annotationArgs.put(
				"annotationType", //$NON-NLS-1$
				field.getProperty("annotationType", //$NON-NLS-1$
						form.getProperty("annotationType", //$NON-NLS-1$
								null)));

		Shape shape = createShape(fieldValue);
		if (shape != null) {
			// The "shapes" key is always set: a one-element list with the created shape, or an
			// empty list.
			annotationArgs.put("shapes", //$NON-NLS-1$
					ListTools.with(new Shape[] { shape }));
		} else {
			annotationArgs.put("shapes", //$NON-NLS-1$
					Collections.emptyList());
		}
		return annotationArgs;
	}

	@Override
	public PDAcroFormField createField(PDDocument doc,
			IFieldDefinition fieldDefinition) {
		// Without a document no field is created and null is returned.
		if (doc == null) {
			return null;
		}
		// A field with the same definition already in the document is refused with
		// IllegalArgumentException.
		if (detectAcroFormField(doc, fieldDefinition) != null) {
			throw new IllegalArgumentException(
					"field '" + fieldDefinition.getFieldName() + "' already present"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		List<AnnotationDefinition> annotationDefinitions = new ArrayList<AnnotationDefinition>();
		createAnnotationDefinitionsFromAnnotations(fieldDefinition,
				annotationDefinitions);
		createAnnotationDefinitionsFromForm(fieldDefinition,
				annotationDefinitions);
		// Endorsement definitions are added only after this check, so they never stop the default
		// definition from being used.
		if (annotationDefinitions.isEmpty()) {
			// default to the field definition's default annotation
			AnnotationDefinition annotDef = fieldDefinition
					.getDefaultAnnotationDefinition();
			annotationDefinitions.add(annotDef);
		}
		createAnnotationDefinitionsFromEndorsement(fieldDefinition,
				annotationDefinitions);
		return createField(doc, fieldDefinition, annotationDefinitions);
	}

	protected Shape createShape(FieldValue fieldValue) {
		return ShapeFactories.createShape(fieldValue);
	}
}
