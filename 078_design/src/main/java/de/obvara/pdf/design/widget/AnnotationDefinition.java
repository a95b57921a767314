/*
 * Holds one annotation's settings, read from an argument tree, and creates the matching
 * annotations. The constructor resolves every setting in initFromArgs. For widgets it falls back
 * to the field definition's default annotation definition; otherwise it falls back to this
 * object's own field initializers. createAnnotations then picks a field name, appearance creator
 * and factory. For each selected page it builds an annotation from the expanded args and the
 * application's rectangle, locks non-widget annotations and generates appearances. Title, subject
 * and contents live only inside the args, so their setters write into that shared object.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.app.appearance.ITextFormatProvider;
import de.obvara.pdf.app.appearance.common.FontInfo;
import de.obvara.pdf.app.page.PageSelector;
import de.obvara.pdf.app.page.PageTools;
import de.obvara.pdf.app.page.StaticSinglePageSelector;
import de.obvara.pdf.design.shape.Group;
import de.obvara.pdf.design.shape.ShapeAppearanceCreator;
import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.tools.kernel.PDFColorTools;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.enumeration.common.EnumResize;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Map;

public class AnnotationDefinition {

	public static final String ARG_SHAPES = "shapes";

	/**
	 * May be null; then isWidget is false and the document and template evaluator are null.
	 */
	private final IFieldDefinition fieldDefinition;

	/**
	 * Not copied here; setTitle, setSubject and setContents write into this same object, and
	 * createShape and createAnnotation read it.
	 */
	private final IArgs args;

	//CHECKSTYLE:OFF
	private boolean adjustForRotate = true;
	/**
	 * These initializers act as fallback defaults: when no default definition applies,
	 * initFromArgs reads them back through this object's getters.
	 */
	private EnumAlignment hAlign = EnumAlignment.START;
	private EnumAlignment vAlign = EnumAlignment.START;
	/**
	 * Position and size are stored in distanceUnit; getPosition and getSize convert them to
	 * points.
	 */
	private Point2D positionScaled;
	private Point2D sizeScaled;
	/**
	 * auto counts as a widget whenever a field definition exists; only markup turns widget
	 * creation off.
	 */
	private AnnotationType annotationType = AnnotationType.auto;
	private AnnotationApplication annotationApplication = new PlainApplication();
	private EnumDistanceUnit distanceUnit = EnumDistanceUnit.POINT;
	private PageSelector pageSelector;
	/**
	 * Not read from args; it is only set through its setter and is passed to every created
	 * annotation.
	 */
	private ITextFormatProvider textFormatProvider;
	private FontInfo fontInfo = new FontInfo();
	/**
	 * Null resize values are replaced in createShape; vertical falls back to the horizontal
	 * result.
	 */
	private EnumResize hResize;
	private EnumResize vResize;
	//CHECKSTYLE:ON

	public AnnotationDefinition(IFieldDefinition fieldDefinition, IArgs args) {
		super();
		this.fieldDefinition = fieldDefinition;
		this.args = args;
		// All settings are fixed here, so later edits to args change only title, subject and
		// contents, which the getters read live.
		initFromArgs();
	}

	//CHECKSTYLE:OFF
	protected PDAnnotation createAnnotation(IAnnotationFactory factory, PDPage page, String fieldName)
			throws ObjectCreationException {
		// Templates are expanded before the args are turned into attributes, so the factory sees
		// evaluated values.
		ArgTools.expandDeep(getArgs(), getTemplateEvaluator());
		Map attributes = ArgTools.toMap(getArgs());
		// The rectangle is computed per page, so page-relative alignment uses each page's own crop
		// box.
		Rectangle2D rect = getAnnotationApplication().createRect(this, page);
		// Widgets get the field name plus a field type: "Sig" with empty flags, "Tx" with the edit
		// flag set; any other type throws IllegalArgumentException.
		if (isWidget()) {
			attributes.put("fieldName", fieldName);
			if ("Sig".equals(getFieldDefinition().getFieldType())) {
				attributes.put(
						de.obvara.pdf.pd.PDAcroFormField.DK_FT,
						de.obvara.pdf.pd.PDAcroFormField.CN_FT_Sig);
				AcroFormFieldFlags flags = new AcroFormFieldFlags(0);
				attributes.put(de.obvara.pdf.pd.PDAcroFormField.DK_Ff, flags);
				return
						factory.createAnnotation(page, rect, attributes);
			}
			if ("Tx".equals(getFieldDefinition().getFieldType())) {
				attributes.put(
						de.obvara.pdf.pd.PDAcroFormField.DK_FT,
						de.obvara.pdf.pd.PDAcroFormField.CN_FT_Tx);
				AcroFormFieldFlags flags = new AcroFormFieldFlags(0);
				flags.setEdit(true);
				attributes.put(de.obvara.pdf.pd.PDAcroFormField.DK_Ff, flags);
				return
						factory.createAnnotation(page, rect, attributes);
			}
			throw new IllegalArgumentException("field type '" + getFieldDefinition().getFieldType()
					+ "' not supported");
		} else {
			return factory.createAnnotation(page, rect, attributes);
		}
	}
	//CHECKSTYLE:ON

	protected IAnnotationFactory createAnnotationFactory() {
		// Widgets use the widget-subtype factory; everything else is created through the ink
		// markup factory.
		if (isWidget()) {
			return
					AnnotationOutlet
							.get()
							.lookupAnnotationFactory(
									PDWidgetAnnotation.CN_Subtype_Widget);

		} else {
			return
					AnnotationOutlet
							.get()
							.lookupAnnotationFactory(
									PDMarkupAnnotation.CN_Subtype_Ink);
		}
	}

	public PDAnnotation createAnnotations(String currentFieldName) throws ObjectCreationException {
		String tmpFieldName;
		// An empty name asks the application for one; it may still be empty, and then the first
		// created field's local name is used.
		if (StringTools.isEmpty(currentFieldName)) {
			tmpFieldName = getAnnotationApplication().createFieldName(this);
		} else {
			tmpFieldName = currentFieldName;
		}
		// The creator and factory are made once and shared by all pages.
		IAppearanceCreator appearanceCreator = createAppearanceCreator();
		IAnnotationFactory factory = createAnnotationFactory();
		PageSelector tempSelector = getPageSelector();
		if (tempSelector == null) {
			// Without a selector, only page index 0 is targeted.
			tempSelector = new StaticSinglePageSelector(0);
		}
		Iterator<PDPage> it = tempSelector.getPages(getDocument());
		// Holds the last page's annotation; null when the selector yields no pages.
		PDAnnotation result = null;
		while (it.hasNext()) {
			//CHECKSTYLE:OFF
			PDPage page = it.next();
			result = createAnnotation(factory, page, tmpFieldName);
			// Non-widget annotations are locked, content-locked and read-only so they act as fixed
			// marks.
			if (!isWidget()) {
				result.getFlags().setLocked(true);
				result.getFlags().setLockedContents(true);
				result.getFlags().setReadOnly(true);
			}
			if (result instanceof PDWidgetAnnotation) {
				PDWidgetAnnotation wa = (PDWidgetAnnotation) result;
				PDAcroFormField field = wa.getAcroFormField();
				if (StringTools.isEmpty(tmpFieldName)) {
					// Taking the first field's name makes every later page reuse it instead of
					// generating another.
					tmpFieldName = field.getLocalName();
				}
				getFontInfo().initField(field);
			}
			AppearanceCreatorTools.setTextFormatProvider(result, getTextFormatProvider());
			AppearanceCreatorTools.createAppearance(result, appearanceCreator);
			//CHECKSTYLE:ON
		}
		return result;
	}

	//CHECKSTYLE:OFF
	protected IAppearanceCreator createAppearanceCreator() {
		// A "shapes" argument takes priority over the field definition's creator; with neither, no
		// creator is used.
		IArgs argsShapes = ArgTools.getArgs(getArgs(), ARG_SHAPES, null);
		if (argsShapes != null) {
			return createAppearanceCreatorFromShapes();
		} else if (getFieldDefinition() != null) {
			return
					getFieldDefinition().getAppearanceCreator();
		} else {
			return null;
		}
	}
	//CHECKSTYLE:ON

	protected IAppearanceCreator createAppearanceCreatorFromShapes() {
		ShapeAppearanceCreator creator = new ShapeAppearanceCreator();
		creator.setShape(createShape());
		if (getFieldDefinition() != null) {
			// Font embedding follows the field definition; without one the creator keeps its own
			// default.
			creator.setEmbedFonts(getFieldDefinition().isEmbedFonts());
		}
		return creator;
	}

	public String createFieldName() {
		return getAnnotationApplication().createFieldName(this);
	}

	public Rectangle2D createRect() {
		return getAnnotationApplication().createRect(this);
	}

	public Group createShape() {
		ArgTools.expandDeep(getArgs(), getTemplateEvaluator());
		// position and size place the annotation on the page, not the shapes in its appearance
		IArgs shapeArgs = getArgs().copy();
		shapeArgs.undefine("position");
		shapeArgs.undefine("size");
		Group group = Group.create(shapeArgs);
		RectAlignment alignment = new RectAlignment();
		EnumResize tmpResize;
		// Example: hResize and vResize both null gives FILL for both; hResize set and vResize null
		// gives the horizontal value for both.
		tmpResize = getHResize() == null ? EnumResize.FILL : getHResize();
		alignment.setHorizontalResize(tmpResize);
		tmpResize = getVResize() == null ? tmpResize : getVResize();
		alignment.setVerticalResize(tmpResize);
		group.setAlignment(alignment);
		return group;
	}

	public AnnotationApplication getAnnotationApplication() {
		return annotationApplication;
	}

	public AnnotationType getAnnotationType() {
		return annotationType;
	}

	public IArgs getArgs() {
		return args;
	}

	/**
	 * Read live from args, so values written by setContents or initFromArgs are seen here.
	 */
	public String getContents() {
		return ArgTools.getString(getArgs(), "contents", null);
	}

	public EnumDistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	public PDDocument getDocument() {
		if (getFieldDefinition() == null) {
			return null;
		}
		return getFieldDefinition().getDocument();
	}

	public IFieldDefinition getFieldDefinition() {
		return fieldDefinition;
	}

	public FontInfo getFontInfo() {
		return fontInfo;
	}

	public EnumAlignment getHAlign() {
		return hAlign;
	}

	public EnumResize getHResize() {
		return hResize;
	}

	public PageSelector getPageSelector() {
		return pageSelector;
	}

	//CHECKSTYLE:OFF
	public Point2D getPosition() {
		if (positionScaled != null) {
			if (EnumDistanceUnit.POINT == getDistanceUnit()) {
				// In POINT units the stored object itself is returned, so callers changing it
				// change this definition.
				return positionScaled;
			} else {
				// Other units produce a new point converted to points on each call.
				double tmpX = getDistanceUnit().convertTo(EnumDistanceUnit.POINT, positionScaled.getX());
				double tmpY = getDistanceUnit().convertTo(EnumDistanceUnit.POINT, positionScaled.getY());
				return new Point2D.Double(tmpX, tmpY);
			}
		}
		return null;
	}
	//CHECKSTYLE:ON

	public Point2D getPositionScaled() {
		return positionScaled;
	}

	//CHECKSTYLE:OFF
	public Point2D getSize() {
		// Same conversion as getPosition, applied to width and height.
		if (sizeScaled != null) {
			if (EnumDistanceUnit.POINT == getDistanceUnit()) {
				return sizeScaled;
			} else {
				double tmpX = getDistanceUnit().convertTo(EnumDistanceUnit.POINT, sizeScaled.getX());
				double tmpY = getDistanceUnit().convertTo(EnumDistanceUnit.POINT, sizeScaled.getY());
				return new Point2D.Double(tmpX, tmpY);
			}
		}
		return null;
	}
	//CHECKSTYLE:ON

	public Point2D getSizeScaled() {
		return sizeScaled;
	}

	public String getSubject() {
		return ArgTools.getString(getArgs(), "subject", null);
	}

	public IStringEvaluator getTemplateEvaluator() {
		if (getFieldDefinition() == null) {
			return null;
		}
		return getFieldDefinition().getTemplateEvaluator();
	}

	public ITextFormatProvider getTextFormatProvider() {
		return textFormatProvider;
	}

	public String getTitle() {
		return ArgTools.getString(getArgs(), "title", null);
	}

	public EnumAlignment getVAlign() {
		return vAlign;
	}

	public EnumResize getVResize() {
		return vResize;
	}

	//CHECKSTYLE:OFF
	protected void initFromArgs() {
		AnnotationDefinition defaultDef = null;
		// isWidget still sees the initial auto type here, because annotationType is only read from
		// args further down, so any definition with a field definition consults the default.
		if (isWidget()) {
			defaultDef = getFieldDefinition().getDefaultAnnotationDefinition();
		}
		if (defaultDef == null) {
			// Falling back to this makes the defaults below come from the field initializers.
			defaultDef = this;
		}
		IArgs applyArgs = ArgTools.getArgs(getArgs(), "apply", null);
		// An "apply" sub-tree selects a new application; otherwise the default's instance is
		// shared.
		setAnnotationApplication(applyArgs == null ? defaultDef.getAnnotationApplication()
				: AnnotationApplication.createFromArgs(applyArgs));
		setAdjustForRotate(ArgTools.getBoolStrict(getArgs(), "adjustForRotate", defaultDef.isAdjustForRotate()));
		EnumDistanceUnit tmpDistanceUnit = ArgTools.getEnumItemStrict(getArgs(),
				EnumDistanceUnit.META,
				"unit", defaultDef.getDistanceUnit());
		setDistanceUnit(tmpDistanceUnit);
		setPositionScaled(ArgTools.getPointStrict(getArgs(), "position", "x", "y",
				defaultDef.getPositionScaled()));
		setSizeScaled(
				ArgTools.getPointStrict(getArgs(), "size", "width", "height", defaultDef.getSizeScaled()));
		// The default's page selector is only used when args name none.
		PageSelector tmpPageSelector = PageTools.getPageSelector(getArgs(), null);
		if (tmpPageSelector == null) {
			tmpPageSelector = defaultDef.getPageSelector();
		}
		setPageSelector(tmpPageSelector);
		setAnnotationType(ArgTools.getEnumStrict(getArgs(), AnnotationType.class,
				"annotationType", defaultDef.getAnnotationType()));
		// Font settings are first copied from the default, then single entries from the "font"
		// sub-tree override them; family name and style are not inherited.
		getFontInfo().setFontFactory(defaultDef.getFontInfo().getFontFactory());
		getFontInfo().setFontName(defaultDef.getFontInfo().getFontName());
		getFontInfo().setFontSize(defaultDef.getFontInfo().getFontSize());
		getFontInfo().setFontColor(defaultDef.getFontInfo().getFontColor());
		IArgs fontArgs = ArgTools.getArgs(args, "font", null);
		if (fontArgs != null) {
			String fontFamilyName = ArgTools.getString(fontArgs, "fontFamilyName", null);
			if (fontFamilyName != null) {
				getFontInfo().setFontFamilyName(fontFamilyName);
			}
			String fontStyle = ArgTools.getString(fontArgs, "fontStyle", null);
			if (fontStyle != null) {
				getFontInfo().setFontStyle(fontStyle);
			}
			String fontName = ArgTools.getString(fontArgs, "fontName", null);
			if (fontName != null) {
				getFontInfo().setFontName(fontName);
			}
			String fontSize = ArgTools.getString(fontArgs, "fontSize", null);
			if (fontSize != null) {
				// A non-numeric fontSize makes Float.parseFloat throw NumberFormatException.
				getFontInfo().setFontSize(Float.parseFloat(fontSize));
			}
			String fontColor = ArgTools.getString(fontArgs, "fontColor", null);
			if (fontColor != null) {
				getFontInfo().setFontColor(PDFColorTools.parse(fontColor));
			}
		}
		EnumAlignment fieldHalign = EnumAlignment.createFromArgs(getArgs(), "hAlign", defaultDef.getHAlign());
		setHAlign(fieldHalign);
		EnumAlignment fieldValign = EnumAlignment.createFromArgs(getArgs(), "vAlign", defaultDef.getVAlign());
		setVAlign(fieldValign);
		setHResize(ArgTools.getEnumItemStrict(getArgs(), EnumResize.META, "hResize",
				defaultDef.getHResize()));
		setVResize(ArgTools.getEnumItemStrict(getArgs(), EnumResize.META, "vResize",
				defaultDef.getVResize()));
		// When args lack a value, the default's is written into this definition's args, so later
		// reads see it.
		setTitle(ArgTools.getString(getArgs(), "title", defaultDef.getTitle()));
		setSubject(ArgTools.getString(getArgs(), "subject", defaultDef.getSubject()));
		setContents(ArgTools.getString(getArgs(),
				"contents", defaultDef.getContents()));
	}
	//CHECKSTYLE:ON

	public boolean isAdjustForRotate() {
		return adjustForRotate;
	}

	public boolean isWidget() {
		// Needs a field definition, and any type except markup qualifies.
		return getFieldDefinition() != null && getAnnotationType() != AnnotationType.markup;
	}

	public void setAdjustForRotate(boolean adjustForRotate) {
		this.adjustForRotate = adjustForRotate;
	}

	public void setAnnotationApplication(AnnotationApplication annotationApplication) {
		this.annotationApplication = annotationApplication;
	}

	public void setAnnotationType(AnnotationType annotationType) {
		this.annotationType = annotationType;
	}

	public void setContents(String contents) {
		// Stored in args rather than a field, matching getContents; setTitle and setSubject do the
		// same.
		getArgs().put("contents", contents);
	}

	public void setDistanceUnit(EnumDistanceUnit distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public void setFontInfo(FontInfo fontInfo) {
		this.fontInfo = fontInfo;
	}

	public void setHAlign(EnumAlignment hAlign) {
		this.hAlign = hAlign;
	}

	public void setHResize(EnumResize hResize) {
		this.hResize = hResize;
	}

	public void setPageSelector(PageSelector pageSelector) {
		this.pageSelector = pageSelector;
	}

	public void setPositionScaled(Point2D positionScaled) {
		this.positionScaled = positionScaled;
	}

	public void setSizeScaled(Point2D sizeScaled) {
		this.sizeScaled = sizeScaled;
	}

	public void setSubject(String subject) {
		getArgs().put("subject", subject);
	}

	public void setTextFormatProvider(ITextFormatProvider textFormatProvider) {
		this.textFormatProvider = textFormatProvider;
	}

	public void setTitle(String title) {
		getArgs().put("title", title);
	}

	public void setVAlign(EnumAlignment vAlign) {
		this.vAlign = vAlign;
	}

	public void setVResize(EnumResize vResize) {
		this.vResize = vResize;
	}

}
