package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public abstract class CommonFieldDefinition implements IFieldDefinition {

	private final PDDocument document;

	private AnnotationDefinition defaultAnnotationDefinition;

	private String fieldName;

	private PDAcroFormField cachedField;

	private final IArgs fieldArgs;

	private final IArgs contextArgs;

	private final IStringEvaluator expressionEvaluator;

	private final IStringEvaluator templateEvaluator;

	private IAppearanceCreator appearanceCreator;

	private boolean embedFonts = true;

	private String fieldType = IFieldDefinition.FIELDTYPE_SIG;

	protected CommonFieldDefinition(PDDocument doc, IArgs fieldArgs,
			IArgs contextArgs, IStringEvaluator evaluator) {
		document = doc;
		this.fieldArgs = fieldArgs;
		this.contextArgs = contextArgs;
		this.expressionEvaluator = evaluator;
		// Template strings are evaluated leniently with an untrusted-mode expression evaluator,
		// while getExpressionEvaluator returns the evaluator as passed in.
		this.templateEvaluator = TaggedStringEvaluator.decorateLenient(evaluator,
				ExpressionEvaluator.get(Mode.UNTRUSTED));
		// Called from the constructor, so overrides run before subclass fields are initialized.
		initFromArgs();
	}

	protected abstract PDAcroFormField createField();

	@Override
	public String createFieldName() {
		return getDefaultAnnotationDefinition().createFieldName();
	}

	@Override
	public IAppearanceCreator getAppearanceCreator() {
		return appearanceCreator;
	}

	@Override
	public IArgs getContextArgs() {
		return contextArgs;
	}

	@Override
	public AnnotationDefinition getDefaultAnnotationDefinition() {
		return defaultAnnotationDefinition;
	}

	@Override
	public AnnotationType getDefaultAnnotationType(int count) {
		//
		// in auto mode signature fields with one annotation default to widgets,
		// such with more default to markup annotations
		//
		if (getDefaultAnnotationDefinition().getAnnotationType() == AnnotationType.auto) {
			// For example, with count 1 the type is widget and with count 3 it is markup. Any type
			// that is neither auto nor markup resolves to widget.
			return count > 1 ? AnnotationType.markup : AnnotationType.widget;
		}
		if (getDefaultAnnotationDefinition().getAnnotationType() == AnnotationType.markup) {
			return AnnotationType.markup;
		}
		return AnnotationType.widget;
	}

	@Override
	public PDDocument getDocument() {
		return document;
	}

	public IStringEvaluator getExpressionEvaluator() {
		return expressionEvaluator;
	}

	/**
	 * Answer the field managed by this definition. If not yet present it is
	 * created via {@link #createField()} and cached.
	 * 
	 * @return The result field
	 */
	@Override
	public final PDAcroFormField getField() {
		// The field is created once; if createField returns null, it is tried again on the next
		// call.
		if (cachedField == null) {
			cachedField = createField();
		}
		return cachedField;
	}

	@Override
	public IArgs getFieldArgs() {
		return fieldArgs;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getFieldType() {
		return fieldType;
	}

	@Override
	public IStringEvaluator getTemplateEvaluator() {
		return templateEvaluator;
	}

	protected void initFromArgs() {
		// The default annotation definition is built from the same args as the field, so its
		// title, subject and contents serve as fallbacks for evidence annotations.
		setDefaultAnnotationDefinition(new AnnotationDefinition(this,
				getFieldArgs()));
		// "name" is read first so that "fieldName", when present, overrides it.
		String legacyName = ArgTools.getString(getFieldArgs(), "name", getFieldName()); // legacy
		setFieldName(ArgTools.getString(getFieldArgs(), "fieldName",
				legacyName));
		setFieldType(ArgTools.getString(getFieldArgs(), "fieldType",
				getFieldType()));
		setEmbedFonts(ArgTools.getBoolStrict(getFieldArgs(), "embedFonts",
				isEmbedFonts()));
	}

	/**
	 * Should the font used to create an appearance stream embedded in the pdf
	 * document. By default the Font used to create an appearance stream will be
	 * embedded. Client can veto against this behavior by providing false as a
	 * parameter.
	 * 
	 * @return <code>true</code> if fonts are embedded
	 */
	@Override
	public boolean isEmbedFonts() {
		return embedFonts;
	}

	public void setAppearanceCreator(IAppearanceCreator appearanceCreator) {
		this.appearanceCreator = appearanceCreator;
	}

	public void setDefaultAnnotationDefinition(
			AnnotationDefinition defaultAnnotationDefinition) {
		this.defaultAnnotationDefinition = defaultAnnotationDefinition;
	}

	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
		// The name is also written back into the field args, so args and field stay in step.
		ArgTools.putPath(getFieldArgs(), "fieldName", fieldName);
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
		ArgTools.putPath(getFieldArgs(), "fieldType", fieldType);
	}
}
