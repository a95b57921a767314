/*
 * Describes a form field that does not exist yet and builds it into the document. Its arguments
 * give a field type, which defaults to signature, and an "annotations" map. createField turns each
 * map entry into an AnnotationDefinition whose widget carries the field. Signature fields may also
 * get an extra invisible widget that owns the field. The field name is taken from the first
 * annotation that yields one, and the field's logical root is returned.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

/**
 * Model object for a field <br>
 */
public class NewFieldDefinition extends CommonFieldDefinition {
	public static final String ARG_FIELDTYPE = "fieldType";

	public static final String FIELDTYPE_SIG = PDAcroFormField.CN_FT_Sig
			.stringValue();

	/**
	 * Missing "annotations" yields an empty map, which for a signature field means an invisible
	 * signature.
	 */
	protected static IArgs getAnnotationDefinitions(IArgs args) {
		return ArgTools.getArgs(args, "annotations", Args
				.create());
	}

	private String fieldType;

	public NewFieldDefinition(PDDocument doc, IArgs args,
			IStringEvaluator evaluator) {
		super(doc, args, evaluator);
		initFromArgs();
	}

	protected AnnotationDefinition createAnnotationDefinition(Object value,
			boolean detached) {
		// The entry's arguments are copied so the annotation definition can change them without
		// touching the shared definition arguments.
		IArgs annotArgs = ArgTools.toArgs(value).copy();
		AnnotationDefinition annotDef = new AnnotationDefinition(this,
				annotArgs);
		// Detached annotations get no field name, so they do not join the field created by the
		// invisible widget.
		if (!detached) {
			annotDef.setFieldName(getFieldName());
		}
		annotDef.setDetached(detached);
		return annotDef;
	}

	protected AnnotationDefinition createAnnotationDefinitionInvisibleSig() {
		AnnotationDefinition annotDef = new AnnotationDefinition(this, Args
				.create());
		return annotDef;
	}

	@Override
	protected PDAcroFormField createField() {
		if (getDocument() == null) {
			return null;
		}
		// Creating twice for the same document is refused once detectField finds a field.
		if (detectField() != null) {
			throw new IllegalArgumentException("field '" + getFieldName()
					+ "' already present");
		}
		PDAcroFormField result = null;
		IArgs annotationDefinitions = getAnnotationDefinitions(getArgs());
		try {
			// more than one annotation defined for a signature field means:
			// detached signature
			boolean detached = (annotationDefinitions.size() > 1)
					&& isSignatureField();
			boolean invisible = (annotationDefinitions.size() == 0)
					&& isSignatureField();
			if (detached || invisible) {
				AnnotationDefinition annotDef = createAnnotationDefinitionInvisibleSig();
				PDAnnotation annot = annotDef.createAnnotations();
				if (StringTools.isEmpty(getFieldName())) {
					// we use the field name defined in the definition
					setFieldName(annotDef.getFieldName());
				}
				result = ((PDWidgetAnnotation) annot).getAcroFormField();
			}
			for (IArgs.IBinding binding : annotationDefinitions) {
				AnnotationDefinition annotDef = createAnnotationDefinition(
						binding.getValue(), detached);
				PDAnnotation annot = annotDef.createAnnotations();
				if (StringTools.isEmpty(getFieldName())) {
					// we use the field name defined in the definition
					setFieldName(annotDef.getFieldName());
				}
				// In the plain case the first annotation's widget supplies the field; later ones
				// do not replace it.
				if (result == null) {
					result = ((PDWidgetAnnotation) annot).getAcroFormField();
				}
			}
		} catch (Exception e) {
			// rethrow the IllegalArgumentException found in the cause chain
			throw (IllegalArgumentException) ExceptionTools.unwrapTypedFromChain(e,
					IllegalArgumentException.class);
		}
		if (result == null) {
			return null;
		}
		return result.getLogicalRoot();
	}

	@Override
	public NewFieldDefinition createInContext(PDDocument doc) {
		return new NewFieldDefinition(doc, getArgs(),
				getExpressionEvaluator());
	}

	@Override
	public String getFieldType() {
		return fieldType;
	}

	protected void initFromArgs() {
		setFieldType(ArgTools.getString(getArgs(), ARG_FIELDTYPE, FIELDTYPE_SIG));
	}

	protected boolean isSignatureField() {
		return FIELDTYPE_SIG.equals(getFieldType());
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

}
