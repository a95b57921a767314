/*
 * Builds AcroForm fields and their annotations from field definitions and from endorsement
 * evidence. createField checks whether any widget will exist and, if none will, first adds a
 * zero-size widget on the last page. It then creates widget annotations before markup annotations,
 * and the first field created gives its text format to the annotations created after it. The
 * lastFieldName state ties the annotations together: the first widget created sets it while it is
 * empty, and it is passed to every later annotation creation. Each endorsement evidence becomes
 * the args of one markup annotation, each with a sample-based shape.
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
	 * Shared across createFieldAnnotation calls and set only while empty, so the first widget
	 * field's local name stays until setLastFieldName is called again.
	 */
	private String lastFieldName;

	protected AnnotationDefinition createAnnotationDefinition(
			IFieldDefinition fieldDefinition, IArgs args) {
		return new AnnotationDefinition(fieldDefinition, args);
	}

	/**
	 * Reads the "endorsement" context args. If Endorsement.createFromArgs returns null nothing is
	 * added; otherwise one annotation definition per evidence is appended to the caller's list.
	 */
	protected void createAnnotationDefinitionsFromEndorsement(
			IFieldDefinition fieldDefinition,
			List<AnnotationDefinition> annotationDefinitions) {
		IArgs argEndorsement = ArgTools.getArgs(
				fieldDefinition.getContextArgs(), "endorsement", null);
		Endorsement endorsement = Endorsement.createFromArgs(argEndorsement);
		if (endorsement == null) {
			return;
		}
		for (EndorsementEvidence evidence : endorsement.getEvidences()) {
			IArgs annotationArgs = createArgsAnnotation(fieldDefinition,
					evidence);
			AnnotationDefinition annotDef = createAnnotationDefinition(
					fieldDefinition, annotationArgs);
			annotationDefinitions.add(annotDef);
		}
	}

	/**
	 * Title, subject and contents each take the first non-null of three values: the evidence
	 * value, then the field's default annotation definition value, then the evidence default.
	 */
	protected IArgs createArgsAnnotation(IFieldDefinition fieldDefinition,
			EndorsementEvidence evidence) {
		IArgs annotationArgs = Args.create();
		annotationArgs.put("adjustForRotate", true);
		annotationArgs.put("x", evidence.getX());
		annotationArgs.put("y", evidence.getY());
		annotationArgs.put("width", evidence.getWidth());
		annotationArgs.put("height", evidence.getHeight());
		annotationArgs.put("hAlign", evidence.getHAlign());
		annotationArgs.put("vAlign", evidence.getVAlign());
		// The page number is stored as a string page range, so page 3 becomes "3".
		annotationArgs.put("pageRange", String.valueOf(evidence.getPage()));
		annotationArgs.put("created", evidence.getTimestamp());
		annotationArgs.put(
				"title",
				LangTools.firstNonNull(
						evidence.getTitle(),
						fieldDefinition.getDefaultAnnotationDefinition()
								.getTitle(), evidence.getDefaultTitle()));
		annotationArgs.put(
				"subject",
				LangTools.firstNonNull(
						evidence.getLabel(),
						fieldDefinition.getDefaultAnnotationDefinition()
								.getSubject(), evidence.getDefaultLabel()));
		annotationArgs.put(
				"contents",
				LangTools.firstNonNull(
						evidence.getDescription(),
						fieldDefinition.getDefaultAnnotationDefinition()
								.getContents(),
						evidence.getDefaultDescription()));
		annotationArgs.put("annotationType", "markup");
		Shape shape = createShape(evidence);
		// createShape throws when the evidence has no samples, so the empty list is reached only
		// when an override of createShape returns null.
		if (shape != null) {
			annotationArgs.put("shapes", ListTools.with(shape));
		} else {
			annotationArgs.put("shapes", Collections.emptyList());
		}
		return annotationArgs;
	}

	/**
	 * Returns the logical root of the first field created, or null when no widget produced a
	 * field.
	 */
	protected PDAcroFormField createField(PDDocument doc,
			IFieldDefinition fieldDefinition,
			List<AnnotationDefinition> annotationDefinitions) {
		// determine default type, this is the one for "auto"
		AnnotationType defaultType = fieldDefinition
				.getDefaultAnnotationType(annotationDefinitions.size());
		// is there an AnnotationDefinition that forces a widget?
		boolean widgetExists = false;
		for (AnnotationDefinition annotDef : annotationDefinitions) {
			// An auto definition counts as a widget when the default type for this number of
			// definitions is widget.
			widgetExists = widgetExists
					|| (annotDef.getAnnotationType() == AnnotationType.widget)
					|| ((annotDef.getAnnotationType() == AnnotationType.auto) && (defaultType == AnnotationType.widget));
		}
		try {
			PDAcroFormField result = null;
			// without any widget, create an invisible annot in some known place
			if (!widgetExists) {
				result = createFieldInvisible(fieldDefinition, result);
			}
			// first create all widget annotations
			result = createFieldAnnotations(annotationDefinitions,
					AnnotationType.widget, defaultType, result);
			// then create all markup annotations (such that they appear after
			// widgets)
			result = createFieldAnnotations(annotationDefinitions,
					AnnotationType.markup, defaultType, result);
			// Annotations may belong to a child field, so callers always get the root of the field
			// tree.
			return result == null ? null : result.getLogicalRoot();
		} catch (Exception e) {
			// Any failure is rethrown as the IllegalArgumentException taken from the exception's
			// cause chain.
			throw ExceptionTools.unwrapTypedFromChain(e,
					IllegalArgumentException.class);
		}
	}

	/**
	 * Only widget annotations yield a field; markup annotations return null and never set
	 * lastFieldName.
	 */
	protected PDAcroFormField createFieldAnnotation(AnnotationDefinition annotDef)
			throws ObjectCreationException {
		PDAnnotation annot = annotDef.createAnnotations(getLastFieldName());
		if (annot instanceof PDWidgetAnnotation) {
			PDAcroFormField field = ((PDWidgetAnnotation) annot)
					.getAcroFormField();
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
			// This changes the definition itself, so the markup pass over the same list sees the
			// type already resolved by the widget pass.
			if (annotDef.getAnnotationType() == AnnotationType.auto) {
				annotDef.setAnnotationType(defaultType);
			}
			if (annotDef.getAnnotationType() != currentType) {
				continue;
			}
			if (currentField != null) {
				// Once a field exists, each later annotation takes its text format from that
				// field.
				annotDef.setTextFormatProvider(LayoutTools
						.createTextFormat(currentField));
			}
			PDAcroFormField tmpField = createFieldAnnotation(annotDef);
			// keep the first field created
			currentField = (currentField == null ? tmpField : currentField);
		}
		return currentField;
	}

	protected PDAcroFormField createFieldInvisible(
			IFieldDefinition fieldDefinition, PDAcroFormField result)
			throws ObjectCreationException {
		Args argsInvisible = Args.create();
		// A zero position and zero size on the last page give the field a widget that takes no
		// visible space.
		ArgTools.putPath(argsInvisible, "position", "0x0");
		ArgTools.putPath(argsInvisible, "size", "0x0");
		ArgTools.putPath(argsInvisible, "pageRange", "last");
		AnnotationDefinition annotDef = createAnnotationDefinition(
				fieldDefinition, argsInvisible);
		// The type is forced to widget so that createFieldAnnotation returns a field rather than
		// null.
		annotDef.setAnnotationType(AnnotationType.widget);
		return createFieldAnnotation(annotDef);
	}

	/**
	 * Accepts only evidence data that has "samples". It builds a jsSignature samples shape placed
	 * at the annotation's origin at 100% of its size, so the drawing fills the annotation box.
	 */
	protected Shape createShape(EndorsementEvidence evidence) {
		IArgs argsData = ArgTools.toArgs(evidence.getData());
		if (argsData.get("samples") != null) {
			Args args = Args.create();
			ArgTools.putPath(args, "type", "samples");
			ArgTools.putPath(args, "format", "jsSignature");
			ArgTools.putPath(args, "samples",
					ArgTools.getObject(argsData, "samples", null));
			ArgTools.putPath(args, "transform",
					ArgTools.getObject(argsData, "transform", null));
			Samples samples = Samples.create(args);
			samples.setPositionSpec(PointSpec.absolute(0.0, 0.0));
			samples.setSizeSpec(PointSpec.percent(100.0, 100.0));
			samples.setAlignment(RectAlignment.parse("start;fill"));
			return samples;
		} else {
			throw new IllegalArgumentException("evidence data not supported");
		}
	}

	/**
	 * Returns the logical root of an existing field found by name, or null when the document, the
	 * AcroForm, the name or the field is missing.
	 */
	protected PDAcroFormField detectAcroFormField(PDDocument doc,
			IFieldDefinition definition) {
		if (doc == null) {
			return null;
		}
		PDAcroForm acroForm = doc.getAcroForm();
		if (acroForm == null) {
			return null;
		}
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
