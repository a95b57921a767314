package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * Contains the definition details for a single interactive field with at least
 * one connected widget instance.
 * 
 */
public abstract class CommonFieldDefinition implements IFieldDefinition {
	public static final String ARG_EMBEDFONTS = "embedFonts";

	private final PDDocument document;

	private String fieldName;

	private PDAcroFormField field;

	private final IArgs args;

	private final IStringEvaluator expressionEvaluator;

	private final IStringEvaluator templateEvaluator;

	private boolean embedFonts = true;

	/**
	 * Construct a new <code>FieldDefinition</code> using the argument args.
	 */
	protected CommonFieldDefinition(PDDocument doc, IArgs args,
			IStringEvaluator evaluator) {
		super();
		this.document = doc;
		this.args = args;
		this.expressionEvaluator = evaluator;
		// Templates are evaluated with the given evaluator first, and the global expression
		// evaluator is also consulted.
		this.templateEvaluator = TaggedStringEvaluator
				.decorate(new IStringEvaluator[] { evaluator,
						ExpressionEvaluator.get() });
		initFromArgs();
	}

	abstract protected PDAcroFormField createField();

	protected PDAcroFormField detectField() {
		if (getDocument() == null || getDocument().getAcroForm() == null) {
			return null;
		}
		// try to find an field with the configured name in the document
		PDAcroFormField field = getDocument().getAcroForm().getField(
				getFieldName());
		if (field == null) {
			return null;
		}
		// A lookup by name may hit a partial node, so the logical root field is returned.
		return field.getLogicalRoot();
	}

	public IArgs getArgs() {
		return args;
	}

	public PDDocument getDocument() {
		return document;
	}

	public IStringEvaluator getExpressionEvaluator() {
		return expressionEvaluator;
	}

	final public PDAcroFormField getField() {
		if (field == null) {
			// The field is created lazily once and cached; a null result is retried on the next
			// call.
			field = createField();
		}
		return field;
	}

	public String getFieldName() {
		return fieldName;
	}

	public IStringEvaluator getTemplateEvaluator() {
		return templateEvaluator;
	}

	private void initFromArgs() {
		// The name key that FieldDefinitionTools reads is the fallback for "fieldName"; without
		// either the current field name, null at construction, is kept.
		String name = ArgTools.getString(getArgs(), FieldDefinitionTools.ARG_NAME,
				getFieldName());
		setFieldName(ArgTools.getString(getArgs(), "fieldName", name));
		setEmbedFonts(ArgTools.getBool(getArgs(), ARG_EMBEDFONTS,
				isEmbedFonts()));
	}

	public boolean isEmbedFonts() {
		return embedFonts;
	}

	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
		// The name is mirrored into the args so that arg-based consumers see the same value.
		ArgTools.putPath(getArgs(), "fieldName", fieldName);
	}
}
