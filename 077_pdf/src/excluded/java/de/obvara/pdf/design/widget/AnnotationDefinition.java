/*
 * Holds the placement, type, font and appearance settings for one annotation and uses them to
 * create annotations on the pages of the field definition's document. The constructor calls
 * initFromArgs, which reads each setting from the args. A missing setting falls back to a default
 * definition: the field definition's default annotation definition for widgets, otherwise this
 * object's own initial values. createAnnotations builds one appearance creator and one factory,
 * then walks the selected pages. For each page it turns the expanded args into an attribute map
 * and asks the annotation application for a rectangle. Title, subject and contents live inside the
 * args, so their setters change the map later handed to the factory.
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

/**
 * Describes how to create an annotation and its {@link IAppearanceCreator},
 * based on a field definition and a set of arguments.
 * 
 */
public class AnnotationDefinition {
	/**
	 * When this key is present in the args, createAppearanceCreator builds the appearance from
	 * shapes instead of using the field definition's creator.
	 */
	private static final String ARG_SHAPES = "shapes"; //$NON-NLS-1$

	private final IFieldDefinition fieldDefinition;

	private final IArgs args;

	private boolean adjustForRotate = true;

	private EnumAlignment hAlign = EnumAlignment.START;

	private EnumAlignment vAlign = EnumAlignment.START;

	/**
	 * Position in distanceUnit, as read from the args; getPosition converts it to points.
	 */
	private Point2D positionScaled;

	private Point2D sizeScaled;

	/**
	 * Starts as auto, and initFromArgs reads it last, so isWidget sees auto during most of
	 * initFromArgs.
	 */
	private AnnotationType annotationType = AnnotationType.auto;

	private AnnotationApplication annotationApplication;

	private EnumDistanceUnit distanceUnit;

	private PageSelector pageSelector;

	private ITextFormatProvider textFormatProvider;

	private FontInfo fontInfo = new FontInfo();

	/**
	 * Null here lets createShape fall back to FILL horizontally.
	 */
	private EnumResize hResize;

	private EnumResize vResize;

	public AnnotationDefinition(IFieldDefinition fieldDefinition, IArgs args) {
		super();

		// These run before initFromArgs because, without another default definition, initFromArgs
		// reads its fallbacks from this object's own getters.
		annotationApplication = new PlainApplication();
		distanceUnit = EnumDistanceUnit.POINT;
		this.fieldDefinition = fieldDefinition;
		this.args = args;
		initFromArgs();
	}

	protected PDAnnotation createAnnotation(IAnnotationFactory factory,
			PDPage page, String fieldName) throws ObjectCreationException {
		// Templates in the args are expanded before they are copied into the map, so the factory
		// receives evaluated values.
		ArgTools.expandDeep(getArgs(), getTemplateEvaluator());
		Map attributes = ArgTools.toMap(getArgs());
		// Uses the page-aware createRect of the application, unlike the public createRect, which
		// passes no page.
		Rectangle2D rect = getAnnotationApplication().createRect(this, page);
		if (isWidget()) {
			attributes.put("fieldName", fieldName); //$NON-NLS-1$
			// Only signature ("Sig") and text ("Tx") field types are accepted; any other type
			// throws IllegalArgumentException.
			if ("Sig" //$NON-NLS-1$
					.equals(getFieldDefinition().getFieldType())) {
				attributes.put(PDAcroFormField.DK_FT,
						PDAcroFormField.CN_FT_Sig);
				// A signature field gets all field flags cleared.
				AcroFormFieldFlags flags = new AcroFormFieldFlags(0);
				attributes.put(PDAcroFormField.DK_Ff, flags);
				return factory.createAnnotation(page, rect, attributes);
			} else if ("Tx" //$NON-NLS-1$
					.equals(getFieldDefinition().getFieldType())) {
				attributes.put(PDAcroFormField.DK_FT,
						PDAcroFormField.CN_FT_Tx);
				// A text field starts with only the edit flag set.
				AcroFormFieldFlags flags = new AcroFormFieldFlags(0);
				flags.setEdit(true);
				attributes.put(PDAcroFormField.DK_Ff, flags);
				return factory.createAnnotation(page, rect, attributes);
			} else {
				throw new IllegalArgumentException("field type '" //$NON-NLS-1$
						+ getFieldDefinition().getFieldType()
						+ "' not supported"); //$NON-NLS-1$
			}
		} else {
			// Markup annotations get the attributes without a field name or field type.
			return factory.createAnnotation(page, rect, attributes);
		}
	}

	protected IAnnotationFactory createAnnotationFactory() {
		// The widget subtype factory serves widgets; every other definition gets the Ink markup
		// factory.
		if (isWidget()) {
			return AnnotationOutlet.get().lookupAnnotationFactory(
					PDWidgetAnnotation.CN_Subtype_Widget);
		} else {
			return AnnotationOutlet.get().lookupAnnotationFactory(
					PDMarkupAnnotation.CN_Subtype_Ink);
		}
	}

	/**
	 * Returns only the annotation made for the last selected page, or null when the selector
	 * yields no pages.
	 */
	public PDAnnotation createAnnotations(String currentFieldName)
			throws ObjectCreationException {
		String tmpFieldName;
		// An empty name, null included, makes the annotation application generate one.
		if (StringTools.isEmpty(currentFieldName)) {
			tmpFieldName = getAnnotationApplication().createFieldName(this);
		} else {
			tmpFieldName = currentFieldName;
		}
		// One appearance creator and one factory are shared by the annotations of all selected
		// pages.
		IAppearanceCreator appearanceCreator = createAppearanceCreator();
		IAnnotationFactory factory = createAnnotationFactory();

		PageSelector tempSelector = getPageSelector();
		if (tempSelector == null) {
			// Without a page selector, a single-page selector for page index 0 is used.
			tempSelector = new StaticSinglePageSelector(0);
		}
		Iterator<PDPage> it = tempSelector.getPages(getDocument());
		PDAnnotation result = null;
		while (it.hasNext()) {
			PDPage page = it.next();
			result = createAnnotation(factory, page, tmpFieldName);
			if (!isWidget()) {
				// markup annotations are locked against later changes
				result.getFlags().setLocked(true);
				result.getFlags().setLockedContents(true);
				result.getFlags().setReadOnly(true);
			}

			if (result instanceof PDWidgetAnnotation) {
				PDAcroFormField field = ((PDWidgetAnnotation) result)
						.getAcroFormField();
				// If the name is still empty, the first widget's field name is taken, so later
				// pages are created with that same name.
				if (StringTools.isEmpty(tmpFieldName)) {
					tmpFieldName = field.getLocalName();
				}
				// Font settings are written into the AcroForm field before its appearance is
				// created below.
				getFontInfo().initField(field);
			}
			// The text format provider is attached first, so it is already on the annotation when
			// createAppearance runs.
			AppearanceCreatorTools.setTextFormatProvider(result,
					getTextFormatProvider());
			AppearanceCreatorTools.createAppearance(result, appearanceCreator);
		}
		return result;
	}

	protected IAppearanceCreator createAppearanceCreator() {
		// Any "shapes" entry takes precedence. Otherwise the field definition's own creator is
		// used, and null is returned without a field definition.
		IArgs argsShapes = ArgTools.getArgs(getArgs(), ARG_SHAPES, null);
		if (argsShapes != null) {
			return createAppearanceCreatorFromShapes();
		} else if (getFieldDefinition() != null) {
			return getFieldDefinition().getAppearanceCreator();
		}
		return null;
	}

	protected IAppearanceCreator createAppearanceCreatorFromShapes() {
		ShapeAppearanceCreator creator = new ShapeAppearanceCreator();
		creator.setShape(createShape());
		// Font embedding comes from the field definition; without one the creator keeps its own
		// setting.
		if (getFieldDefinition() != null) {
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

	/**
	 * Builds a group from the expanded args. Horizontal resize defaults to FILL, and vertical
	 * resize defaults to whatever horizontal got. Example: hResize null and vResize null give FILL
	 * for both, while hResize X and vResize null give X for both.
	 */
	public Group createShape() {
		ArgTools.expandDeep(getArgs(), getTemplateEvaluator());
		Group group = Group.create(getArgs());
		RectAlignment alignment = new RectAlignment();
		EnumResize tmpResize = getHResize() == null ? EnumResize.FILL
				: getHResize();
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
	 * Read back from the args, where setContents stores it.
	 */
	public String getContents() {
		return ArgTools.getString(getArgs(), "contents", //$NON-NLS-1$
				null);
	}

	public EnumDistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	public PDDocument getDocument() {
		// Without a field definition there is no document, and createAnnotations passes that null
		// on to the page selector.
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

	/**
	 * Returns null when unset. In POINT units the stored object itself is returned; in other units
	 * a new point is converted to points coordinate by coordinate.
	 */
	public Point2D getPosition() {
		if (positionScaled != null) {
			if (EnumDistanceUnit.POINT == getDistanceUnit()) {
				return positionScaled;
			} else {
				double tmpX = getDistanceUnit().convertTo(EnumDistanceUnit.POINT,
						positionScaled.getX());
				double tmpY = getDistanceUnit().convertTo(EnumDistanceUnit.POINT,
						positionScaled.getY());
				return new Point2D.Double(tmpX, tmpY);
			}
		} else {
			return null;
		}
	}

	public Point2D getPositionScaled() {
		return positionScaled;
	}

	/**
	 * Same conversion rule as getPosition, applied to width and height.
	 */
	public Point2D getSize() {
		if (sizeScaled != null) {
			if (EnumDistanceUnit.POINT == getDistanceUnit()) {
				return sizeScaled;
			} else {
				double tmpX = getDistanceUnit().convertTo(EnumDistanceUnit.POINT,
						sizeScaled.getX());
				double tmpY = getDistanceUnit().convertTo(EnumDistanceUnit.POINT,
						sizeScaled.getY());
				return new Point2D.Double(tmpX, tmpY);
			}
		} else {
			return null;
		}
	}

	public Point2D getSizeScaled() {
		return sizeScaled;
	}

	public String getSubject() {
		return ArgTools.getString(getArgs(), "subject", //$NON-NLS-1$
				null);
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
		return ArgTools
				.getString(getArgs(), "title", null); //$NON-NLS-1$
	}

	public EnumAlignment getVAlign() {
		return vAlign;
	}

	public EnumResize getVResize() {
		return vResize;
	}

	/**
	 * For every setting the value in the args wins, and otherwise the default definition's value
	 * is used. Example: args without "unit" and no other default definition give POINT, the
	 * constructor's initial unit.
	 */
	protected void initFromArgs() {
		AnnotationDefinition defaultDef = null;
		// annotationType is still auto here, because it is read further down, so this test is true
		// whenever a field definition exists.
		if (isWidget()) {
			defaultDef = getFieldDefinition().getDefaultAnnotationDefinition();
		}
		if (defaultDef == null) {
			defaultDef = this;
		}

		IArgs applyArgs = ArgTools.getArgs(getArgs(), "apply", //$NON-NLS-1$
				null);
		// An "apply" sub-argument set creates a new application; otherwise the default
		// definition's application object is shared.
		setAnnotationApplication(applyArgs == null ? defaultDef
				.getAnnotationApplication() : AnnotationApplication
				.createFromArgs(applyArgs));
		setAdjustForRotate(ArgTools.getBoolStrict(getArgs(),
				"adjustForRotate", defaultDef //$NON-NLS-1$
						.isAdjustForRotate()));
		EnumDistanceUnit tmpDistanceUnit = (EnumDistanceUnit) ArgTools
				.getEnumItemStrict(getArgs(), EnumDistanceUnit.META,
						"unit", defaultDef //$NON-NLS-1$
								.getDistanceUnit());
		setDistanceUnit(tmpDistanceUnit);
		// The position is read through the keys position, x and y, falling back to the default
		// definition's scaled position, in the unit chosen just above.
		setPositionScaled(ArgTools.getPointStrict(getArgs(),
				"position", //$NON-NLS-1$
				"x", //$NON-NLS-1$
				"y", //$NON-NLS-1$
				defaultDef.getPositionScaled()));
		setSizeScaled(ArgTools.getPointStrict(getArgs(),
				"size", "width", //$NON-NLS-1$ //$NON-NLS-2$
				"height", defaultDef.getSizeScaled())); //$NON-NLS-1$
		PageSelector tmpPageSelector = PageTools.getPageSelector(getArgs(),
				null);
		if (tmpPageSelector == null) {
			tmpPageSelector = defaultDef.getPageSelector();
		}
		setPageSelector(tmpPageSelector);

		setAnnotationType((AnnotationType) ArgTools.getEnumStrict(getArgs(),
				AnnotationType.class, "annotationType", defaultDef //$NON-NLS-1$
						.getAnnotationType()));

		// Font settings are first copied from the default definition, then individually overridden
		// by entries of the "font" sub-arguments.
		getFontInfo().setFontFactory(
				defaultDef.getFontInfo().getFontFactory());
		getFontInfo().setFontName(defaultDef.getFontInfo().getFontName());
		getFontInfo().setFontSize(defaultDef.getFontInfo().getFontSize());
		getFontInfo().setFontColor(defaultDef.getFontInfo().getFontColor());
		IArgs fontArgs = ArgTools.getArgs(args, "font", null); //$NON-NLS-1$
		if (fontArgs != null) {
			String fontFamilyName = ArgTools.getString(fontArgs,
					"fontFamilyName", null); //$NON-NLS-1$
			if (fontFamilyName != null) {
				getFontInfo().setFontFamilyName(fontFamilyName);
			}
			String fontStyle = ArgTools.getString(fontArgs,
					"fontStyle", null); //$NON-NLS-1$
			if (fontStyle != null) {
				getFontInfo().setFontStyle(fontStyle);
			}
			String fontName = ArgTools.getString(fontArgs,
					"fontName", null); //$NON-NLS-1$
			if (fontName != null) {
				getFontInfo().setFontName(fontName);
			}
			String fontSize = ArgTools.getString(fontArgs,
					"fontSize", null); //$NON-NLS-1$
			if (fontSize != null) {
				// A font size text that is not a number makes Float.parseFloat throw
				// NumberFormatException out of the constructor.
				getFontInfo().setFontSize(Float.parseFloat(fontSize));
			}
			String fontColor = ArgTools.getString(fontArgs,
					"fontColor", null); //$NON-NLS-1$
			if (fontColor != null) {
				getFontInfo().setFontColor(
						PDFColorTools.parse(fontColor));
			}
		}

		EnumAlignment fieldHalign = EnumAlignment.createFromArgs(getArgs(),
				"hAlign", defaultDef.getHAlign()); //$NON-NLS-1$
		setHAlign(fieldHalign);

		EnumAlignment fieldValign = EnumAlignment.createFromArgs(getArgs(),
				"vAlign", defaultDef.getVAlign()); //$NON-NLS-1$
		setVAlign(fieldValign);

		setHResize((EnumResize) ArgTools.getEnumItemStrict(getArgs(),
				EnumResize.META, "hResize", defaultDef.getHResize())); //$NON-NLS-1$
		setVResize((EnumResize) ArgTools.getEnumItemStrict(getArgs(),
				EnumResize.META, "vResize", defaultDef.getVResize())); //$NON-NLS-1$
		// These setters write into the args, so afterwards the args carry the default definition's
		// title, subject and contents wherever they had none.
		setTitle(ArgTools.getString(getArgs(), "title", //$NON-NLS-1$
				defaultDef.getTitle()));
		setSubject(ArgTools.getString(getArgs(),
				"subject", defaultDef.getSubject())); //$NON-NLS-1$
		setContents(ArgTools.getString(getArgs(),
				"contents", defaultDef.getContents())); //$NON-NLS-1$
	}

	public boolean isAdjustForRotate() {
		return adjustForRotate;
	}

	public boolean isWidget() {
		// Needs a field definition, and any type other than markup, auto included, counts as a
		// widget.
		return (getFieldDefinition() != null)
				&& (getAnnotationType() != AnnotationType.markup);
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
		// Stored in the args, which is how createAnnotation passes it to the factory through the
		// attribute map.
		getArgs().put("contents", contents); //$NON-NLS-1$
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
		getArgs().put("subject", subject); //$NON-NLS-1$
	}

	public void setTextFormatProvider(ITextFormatProvider textFormatProvider) {
		this.textFormatProvider = textFormatProvider;
	}

	public void setTitle(String title) {
		getArgs().put("title", title); //$NON-NLS-1$
	}

	public void setVAlign(EnumAlignment vAlign) {
		this.vAlign = vAlign;
	}

	public void setVResize(EnumResize vResize) {
		this.vResize = vResize;
	}

}
