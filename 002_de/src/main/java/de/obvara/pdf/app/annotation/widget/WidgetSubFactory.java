/*
 * Base class for widget annotation factories that turn a page, rectangle and argument map into a
 * form field. basicCreateAnnotation makes a widget and tags it with the subclass's field type.
 * createAnnotationReference finds or creates the document's AcroForm, makes sure default resources
 * hold a font, picks a field name and adds the field. createAnnotationState sets the border style,
 * appearance characteristics, print flag, rotation, colors and locked flag, then calls
 * createWidgetAnnotationState, whose default builds the default appearance from the font and text
 * color arguments. Subclasses must supply the field type and name prefix and may override the
 * default values and hooks.
 */
package de.obvara.pdf.app.annotation.widget;

import de.obvara.pdf.app.annotation.common.CommonAnnotationFactory;
import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.design.tools.FormTools;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearanceCharacteristics;
import de.obvara.pdf.pd.PDBorderStyle;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.Color;
import java.util.Map;

public abstract class WidgetSubFactory extends CommonAnnotationFactory {
	/**
	 * Keys looked up inside the nested background argument set.
	 */
	public static final String ARG_BACKGROUND_BGCOLOR = "backgroundColor"; //$NON-NLS-1$
	public static final String ARG_BACKGROUND_BORDERCOLOR = "borderColor"; //$NON-NLS-1$
	public static final String ARG_BACKGROUND_BORDERWIDTH = "borderWidth"; //$NON-NLS-1$

	/**
	 * Keys inside the nested font argument set; fontFamilyName is checked before fontName.
	 */
	public static final String ARG_FONT_FONTFAMILYNAME = "fontFamilyName"; //$NON-NLS-1$
	public static final String ARG_FONT_FONTNAME = "fontName"; //$NON-NLS-1$

	public static final String ARG_FONT_FONTSIZE = "fontSize"; //$NON-NLS-1$

	public static final String ARG_FONT_FONTSTYLE = "fontStyle"; //$NON-NLS-1$

	/**
	 * Top-level keys of the args map passed to the create methods.
	 */
	public static final String ATTR_BACKGROUND = "background"; //$NON-NLS-1$

	public static final String ATTR_FONT = "font"; //$NON-NLS-1$

	public static final String ATTR_FLAGS = "flags"; //$NON-NLS-1$

	/**
	 * Key inside the nested flags argument set.
	 */
	public static final String ARG_FLAGS_LOCKED = "locked"; //$NON-NLS-1$

	public static final String ATTR_FONT_DEDICATED = "dedicated"; //$NON-NLS-1$

	public static final String ATTR_ROTATE = "rotate"; //$NON-NLS-1$

	public static final String ATTR_TEXTCOLOR = "textColor"; //$NON-NLS-1$

	/**
	 * Selects the Helv resource at auto size (0) with black fill.
	 */
	private static final byte[] DefaultAppearanceString = "/Helv 0 Tf 0 g".getBytes(); //$NON-NLS-1$

	private static final COSName fontName = COSName.constant("Helv"); //$NON-NLS-1$

	@Override
	protected PDAnnotation basicCreateAnnotation(PDPage page, CDSRectangle bBox,
			Map args) {
		PDWidgetAnnotation annotation = PDWidgetAnnotation.META
				.createNew();
		// Stores a shallow copy of the subclass's field-type name under FT in the widget
		// dictionary.
		annotation.cosGetDict().put(PDAcroFormField.DK_FT,
				getFieldType().copyShallow());
		return annotation;
	}

	protected void checkDefaultResources(PDAcroForm acroForm) {
		PDResources dr = acroForm.getDefaultResources();
		if (dr == null) {
			dr = PDResources.META.createNew();
			acroForm.setDefaultResources(dr);
		}
		final PDResources _dr = dr;
		// The lookup returns a null COS object rather than Java null when Helv is absent, so the
		// check uses isNull.
		if (_dr.cosGetResource(PDResources.CN_RT_Font, fontName).isNull()) {
			PDFont font = PDFontTools.getFont(acroForm.getDoc(), _dr,
					COSName.create(PDFontType1.FONT_Helvetica));
			_dr.addFontResource(fontName, font);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.pdf.app.annotation.common.CommonAnnotationFactory#createAnnotationReference(de.obvara.pdf.pd.PDPage,
	 * de.obvara.pdf.pd.PDAnnotation, java.util.Map)
	 */
	@Override
	protected void createAnnotationReference(PDPage page,
			PDAnnotation annotation, Map args) throws ObjectCreationException {
		super.createAnnotationReference(page, annotation, args);
		try {
			PDAcroForm acroForm = page.getDoc().getAcroForm();
			if (acroForm == null) {
				// A document without a form gets a new one, so the field always has a form to
				// join.
				acroForm = FormTools.createAcroForm(page.getDoc());
			}
			// Default resources are prepared before the field is named and added to the form.
			checkDefaultResources(acroForm);
			String name = createFieldName(acroForm, args);
			// The cast relies on basicCreateAnnotation having created a widget.
			FormTools.addField(((PDWidgetAnnotation) annotation)
					.getAcroFormField(), name, acroForm);
		} catch (AnnotationDesignerException e) {
			// Designer failures are rethrown as the creation exception this method declares.
			throw new ObjectCreationException(e);
		}
	}

	@Override
	protected void createAnnotationState(PDPage page, PDAnnotation annotation,
			CDSRectangle bBox, Map args) throws ObjectCreationException {
		super.createAnnotationState(page, annotation, bBox, args);
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		widget.setBorderStyle(PDBorderStyle.META.createNew());
		PDAppearanceCharacteristics appearanceCharacteristic = PDAppearanceCharacteristics.META
				.createNew();
		widget.setAppearanceCharacteristics(appearanceCharacteristic);

		widget.setPrint(true);

		// transfer page rotation into annotation characteristic
		int rotate = 0;
		// Rotation starts from the page's own rotation, so the widget turns with the page.
		rotate += page.getRotate();
		// something on top of that?
		Object argValue = args.get(ATTR_ROTATE);
		if (argValue != null) {
			// The argument must be a numeric String. For example, page 90 with "270" gives
			// (90+270)%360 = 0. Without the argument, the page value is used unreduced.
			rotate = (rotate + Integer.valueOf((String) argValue).intValue()) % 360;
		}
		// A total of 0 leaves the rotation entry unset.
		if (rotate != 0)
			appearanceCharacteristic.setRotation(rotate);

		IArgs background;
		try {
			// A missing or wrongly typed background entry becomes an empty set, so every lookup
			// below falls back to its default.
			background = ArgTools.toArgs(args.get(ATTR_BACKGROUND));
			if (background == null)
				background = Args.create();
		} catch (ClassCastException e) {
			background = Args.create();
		}
		// The default border width is 0 here and 1 for radio buttons.
		annotation.setBorderStyleWidth(ArgTools.getFloat(background,
				ARG_BACKGROUND_BORDERWIDTH, getDefaultBorderWidth()));
		Color borderColor = ArgTools.getColor(background,
				ARG_BACKGROUND_BORDERCOLOR, null);
		// Colors are stored as RGB floats from 0 to 1; for example, pure red gives {1, 0, 0}.
		appearanceCharacteristic.setBorderColor((borderColor == null) ? getDefaultBorderColor()
				: borderColor.getRGBColorComponents(null));
		Color backgroundColor = ArgTools.getColor(background,
				ARG_BACKGROUND_BGCOLOR, null);
		appearanceCharacteristic
				.setBackgroundColor((backgroundColor == null) ? getDefaultFillColor()
						: backgroundColor.getRGBColorComponents(null));

		IArgs flags;
		try {
			flags = ArgTools.toArgs(args.get(ATTR_FLAGS));
			if (flags == null)
				flags = Args.create();
		} catch (ClassCastException e) {
			flags = Args.create();
		}
		// Uses the flags set's locked value if present, otherwise the subclass default.
		boolean locked = ArgTools.getBoolean(flags, ARG_FLAGS_LOCKED,
				getDefaultLocked());
		annotation.getFlags().setLocked(locked);

		// The subclass hook runs last, after the common characteristics and flags are in place.
		createWidgetAnnotationState(page, (PDWidgetAnnotation) annotation,
				bBox, args);
	}

	/**
	 * First installs the default appearance string, then applies any font, size and text color
	 * overrides from args on top of it.
	 */
	protected void createDefaultAppearance(PDAcroFormField field, Map args) {
		field.setDefaultAppearanceContent(CSContent
				.createFromBytes(getDefaultAppearanceString()));
		IArgs custom = ArgTools.toArgs(args.get(ATTR_FONT));
		if (custom != null) {
			String fontFamilyName = ArgTools.getString(custom,
					ARG_FONT_FONTFAMILYNAME, null);
			if (fontFamilyName == null) {
				fontFamilyName = ArgTools.getString(custom, ARG_FONT_FONTNAME,
						null);
			}
			if (fontFamilyName == null) {
				// If neither name key is given, the family of the font already in the default
				// appearance is kept while the style can still change.
				fontFamilyName = field.getDefaultAppearanceFont()
						.getFontFamilyName();
			}
			String fontStyle = ArgTools.getString(custom, ARG_FONT_FONTSTYLE,
					null);
			if (fontFamilyName != null || fontStyle != null) {
				FontQuery fontQuery = new FontQuery(fontFamilyName, fontStyle);
				IFontFactory fontFactory = FontOutlet.get()
						.lookupFontFactory(null);
				try {
					PDFont font = fontFactory.getFont(fontQuery);
					// Marks the looked-up font as dedicated before it replaces the default
					// appearance font.
					font.setAttribute(ATTR_FONT_DEDICATED, Boolean.TRUE);
					field.setDefaultAppearanceFont(font);
				} catch (FontFactoryException e) {
					// ignore
				}
			}
		}
		// -1 marks "no size given", so an explicit -1 in the arguments leaves the size unchanged.
		float fontSize = ArgTools.getFloat(custom, ARG_FONT_FONTSIZE, -1);
		if (fontSize != -1) {
			field.setDefaultAppearanceFontSize(fontSize);
		}
		// The text color is read from the top-level map as a String and wrapped under a temporary
		// key, so the shared color parsing in ArgTools can be reused.
		String textColorString = (String) args.get(ATTR_TEXTCOLOR);
		Args temp = Args.createNamed("dummy", textColorString); //$NON-NLS-1$
		Color textColor = ArgTools.getColor(temp, "dummy", null); //$NON-NLS-1$
		if (textColor != null) {
			field.setDefaultAppearanceFontColor(textColor
					.getRGBColorComponents(null));
		}
	}

	/**
	 * An explicit name from args wins. Otherwise the prefix gets the lowest free counter from 1
	 * upward: with prefix1 and prefix2 taken, prefix3 is chosen; with only prefix2 taken, prefix1
	 * is chosen.
	 */
	protected String createFieldName(PDAcroForm acroForm, Map args) {
		String name = WidgetFactory.getFieldName(args);
		if (name == null) {
			String baseName = getNamePrefix();
			int i = 1;
			while (acroForm.getField(baseName + i) != null) {
				i++;
			}
			name = baseName + i;
		}
		return name;
	}

	protected void createWidgetAnnotationState(PDPage page,
			PDWidgetAnnotation annotation, CDSRectangle bBox, Map args) {
		// The default hook only builds the default appearance; subclasses call it first and then
		// add their own field setup.
		createDefaultAppearance(annotation.getAcroFormField(), args);
	}

	@Override
	public COSName getAnnotationType() {
		return null;
	}

	protected byte[] getDefaultAppearanceString() {
		return DefaultAppearanceString;
	}

	/**
	 * The base defaults are no border color, zero border width, no fill color and unlocked;
	 * subclasses override them as needed.
	 */
	protected float[] getDefaultBorderColor() {
		return null;
	}

	protected float getDefaultBorderWidth() {
		return 0;
	}

	protected float[] getDefaultFillColor() {
		return null;
	}

	protected boolean getDefaultLocked() {
		// widgets are unlocked by default
		return false;
	}

	protected abstract COSName getFieldType();

	protected abstract String getNamePrefix();
}
