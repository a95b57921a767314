/*
 * Turns a list of annotation definitions into one AcroForm field. createField resolves the auto
 * type from the list size and adds a zero-sized invisible widget on the last page when no widget
 * would otherwise exist. It then creates all widget annotations before all markup annotations, so
 * the first field created can supply the text format for the rest. Endorsement evidence in the
 * context arguments becomes extra markup definitions. The first widget's local name is kept in
 * lastFieldName and passed to every later annotation creation by the same instance.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.appearance.widget.LayoutTools;
import de.obvara.pdf.app.endorsement.Endorsement;
import de.obvara.pdf.app.endorsement.EndorsementEvidence;
import de.obvara.pdf.design.shape.Shape;
import de.obvara.pdf.design.shape.sample.Samples;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.PointSpec;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.Collections;
import java.util.List;

public abstract class CommonFieldDefinitionStrategy implements
		IFieldDefinitionStrategy {

	/**
	 * Local name of the first widget field created by this instance; set only while it is still
	 * empty, and never cleared by this class.
	 */
	private String lastFieldName;

	protected AnnotationDefinition createAnnotationDefinition(
			IFieldDefinition fieldDefinition, IArgs args) {
		return new AnnotationDefinition(fieldDefinition, args);
	}

	protected IArgs createAnnotationDefinitionsFromEndorsement(
			IFieldDefinition fieldDefinition, EndorsementEvidence evidence) {
		// Each evidence becomes one markup annotation at its recorded position and page. Title,
		// subject and contents take the evidence value first, then the definition's default
		// annotation value, then the evidence default.
		IArgs annotationArgs = Args.create();
		annotationArgs.put("adjustForRotate", true);
		annotationArgs.put("x", evidence.getX());
		annotationArgs.put("y", evidence.getY());
		annotationArgs.put("width", evidence.getWidth());
		annotationArgs.put("height", evidence.getHeight());
		annotationArgs.put("hAlign", evidence.getHAlign());
		annotationArgs.put("vAlign", evidence.getVAlign());
		// The page number becomes a one-page range string, e.g. page 3 gives "3".
		annotationArgs.put("pageRange", String.valueOf(evidence.getPage()));
		annotationArgs.put("created", evidence.getTimestamp());
		annotationArgs.put(
				"title",
				LangTools.firstNonNull(	evidence.getTitle(), fieldDefinition
						.getDefaultAnnotationDefinition().getTitle(),
						evidence.getDefaultTitle()));
		annotationArgs.put(
				"subject",
				LangTools.firstNonNull(	evidence.getLabel(), fieldDefinition
						.getDefaultAnnotationDefinition().getSubject(),
						evidence.getDefaultLabel()));
		annotationArgs.put(
				"contents",
				LangTools.firstNonNull(	evidence.getDescription(), fieldDefinition
						.getDefaultAnnotationDefinition().getContents(),
						evidence.getDefaultDescription()));
		// evidence annotations are always created as markup
		annotationArgs.put("annotationType", "markup");
		// Subclasses may return null here, which leads to an empty shape list.
		Shape shape = createShape(evidence);
		if (shape != null) {
			annotationArgs.put("shapes", ListTools.with(shape));
		} else {
			annotationArgs.put("shapes", Collections.emptyList());
		}
		return annotationArgs;
	}

	protected void createAnnotationDefinitionsFromEndorsement(
			IFieldDefinition fieldDefinition,
			List<AnnotationDefinition> annotationDefinitions) {
		IArgs argEndorsement = ArgTools.getArgs(fieldDefinition
				.getContextArgs(), "endorsement", null);
		// Endorsements come from the context arguments, not the field arguments; when
		// createFromArgs yields null nothing is added.
		Endorsement endorsement = Endorsement.createFromArgs(argEndorsement);
		if (endorsement == null) {
			return;
		}
		for (EndorsementEvidence evidence : endorsement.getEvidences()) {
			IArgs annotationArgs = createAnnotationDefinitionsFromEndorsement(
					fieldDefinition, evidence);
			AnnotationDefinition annotDef = createAnnotationDefinition(
					fieldDefinition, annotationArgs);
			annotationDefinitions.add(annotDef);
		}
	}

	/**
	 * Answer the concrete {@link PDAcroFormField} for the list of
	 * {@link AnnotationDefinition}
	 * 
	 * @param doc
	 * @param fieldDefinition
	 * @param annotationDefinitions
	 * @return The current field.
	 */
	protected PDAcroFormField createField(PDDocument doc,
			IFieldDefinition fieldDefinition,
			List<AnnotationDefinition> annotationDefinitions) {
		// With an auto default, a list of one definition resolves to widget and a longer list to
		// markup.
		AnnotationType defaultType = fieldDefinition
				.getDefaultAnnotationType(annotationDefinitions.size());
		boolean widgetExists = false;
		for (AnnotationDefinition annotDef : annotationDefinitions) {
			// A widget will exist if any definition is explicitly a widget, or is auto while the
			// default resolves to widget; e.g. three auto definitions under an auto default
			// resolve to markup, so no widget exists.
			widgetExists = 	widgetExists ||	
							annotDef.getAnnotationType() == AnnotationType.widget ||
							(annotDef.getAnnotationType() == AnnotationType.auto && defaultType == AnnotationType.widget);
		}
		try {
			PDAcroFormField result = null;
			//
			// if no widget is present create an invisible one
			//
			if (!widgetExists) {
				// Markup annotations return no field, so this invisible widget provides the field
				// that a markup-only list would otherwise lack.
				result = createFieldInvisible(fieldDefinition, result);
			}
			//
			// create widget annotations first
			//
			result = createFieldAnnotations(annotationDefinitions,
					AnnotationType.widget, defaultType, result);
			//
			// then create the markup
			//
			result = createFieldAnnotations(annotationDefinitions,
					AnnotationType.markup, defaultType, result);
			// The result may be a child field, so its logical root is returned; null means no
			// widget produced a field.
			return result == null ? null : result.getLogicalRoot();
		} catch (Exception e) {
			// disclose original exception to clients as far as possible
			throw ExceptionTools.unwrapTypedFromChain(e, IllegalArgumentException.class);
		}
	}

	protected PDAcroFormField createFieldAnnotation(
			AnnotationDefinition annotDef) throws ObjectCreationException {
		// Passing the remembered name lets later annotations attach to the first widget's field; a
		// markup annotation yields null here.
		PDAnnotation annot = annotDef.createAnnotations(getLastFieldName());
		if (annot instanceof PDWidgetAnnotation) {
			PDAcroFormField field = ((PDWidgetAnnotation) annot)
					.getAcroFormField();
			// Only the first widget's name is stored; later widgets leave it unchanged.
			if (StringTools.isEmpty(getLastFieldName())) {
				setLastFieldName(field.getLocalName());
			}
			return field;
		}
		return null;
	}

	protected PDAcroFormField createFieldAnnotations(
			List<AnnotationDefinition> annotationDefinitions,
			AnnotationType currentType, AnnotationType defaultType,
			PDAcroFormField currentField) throws ObjectCreationException {
		for (AnnotationDefinition annotDef : annotationDefinitions) {
			// Auto types are overwritten in place, so after the widget pass every definition
			// already holds its resolved type.
			if (annotDef.getAnnotationType() == AnnotationType.auto) {
				annotDef.setAnnotationType(defaultType);
			}
			if (annotDef.getAnnotationType() != currentType) {
				continue;
			}
			// Once a field exists, each further annotation gets that field's text format so its
			// text matches.
			if (currentField != null) {
				annotDef.setTextFormatProvider(LayoutTools
						.createTextFormat(currentField));
			}
			PDAcroFormField tmpField = createFieldAnnotation(annotDef);
			// The first non-null field is kept; later results, including the nulls from markup,
			// never replace it.
			currentField = (currentField == null ? tmpField : currentField);
		}
		return currentField;
	}

	protected PDAcroFormField createFieldInvisible(
			IFieldDefinition fieldDefinition, PDAcroFormField result)
			throws ObjectCreationException {
		// A zero position and size on the last page give the widget no visible area. Its type is
		// forced to widget regardless of the default.
		Args argsInvisible = Args.create();
		ArgTools.putPath(argsInvisible, "position", "0x0");
		ArgTools.putPath(argsInvisible, "size", "0x0");
		ArgTools.putPath(argsInvisible, "pageRange", "last");
		AnnotationDefinition annotDef = createAnnotationDefinition(
				fieldDefinition, argsInvisible);
		annotDef.setAnnotationType(AnnotationType.widget);
		return createFieldAnnotation(annotDef);
	}
	
	/*
	 * We keep this as a separate factory method to be able to plugin simplified shape creation
	 */
	protected Shape createShape(EndorsementEvidence evidence) {
		IArgs argsData = ArgTools.toArgs(evidence.getData());
		// Only sample data is handled: it becomes a "jsSignature" samples shape anchored at the
		// origin and filling 100% of the annotation. Any other data throws
		// IllegalArgumentException, which aborts field creation.
		if (argsData.get("samples") != null) {
			Args args = Args.create();
			ArgTools.putPath(args, "type", "samples");
			ArgTools.putPath(args, "format", "jsSignature");
			ArgTools.putPath(args, "samples", ArgTools.getObject(argsData,
					"samples", null));
			ArgTools.putPath(args, "transform", ArgTools.getObject(argsData,
					"transform", null));
			Samples samples = Samples.create(args);
			samples.setPositionSpec(PointSpec.absolute(0.0, 0.0));
			samples.setSizeSpec(PointSpec.percent(100.0, 100.0));
			samples.setAlignment(RectAlignment.parse("start;fill"));
			return samples;
		}
		throw new IllegalArgumentException("evidence data not supported");
	}

	protected PDAcroFormField detectAcroFormField(PDDocument doc,
			IFieldDefinition definition) {
		if (doc == null) {
			return null;
		}
		PDAcroForm acroForm = doc.getAcroForm();
		if (acroForm == null) {
			return null;
		}
		// Without a field name there is nothing to look up, so no existing field is reported.
		if (StringTools.isEmpty(definition.getFieldName())) {
			return null;
		}
		PDAcroFormField field = acroForm.getField(definition.getFieldName());
		if (field == null) {
			return null;
		}
		return field.getLogicalRoot();
	}

	public String getLastFieldName() {
		return lastFieldName;
	}

	public void setLastFieldName(String lastFieldName) {
		this.lastFieldName = lastFieldName;
	}

}
