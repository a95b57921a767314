/*
 * Preference page for the default look of signature widgets, with one group for background, border
 * colour and border width and one for font family, bold and italic, text colour, font size and
 * minimum font size. createControl must run first, because it creates every widget field that
 * basicUpdateView and pageCommit use. basicUpdateView loads the controls from the wizard factory's
 * appearance args and reads the minimum font size from the ExtendedDecoratorFactory preferences.
 * pageCommit writes them back under "appearanceArgs", with "background" and "font" sub-nodes. It
 * removes a key when the control holds its default or UNDEFINED. Each combo list begins with the
 * UNDEFINED marker, which means no value.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.application.swt.control.ColorSelector;
import com.rentatix.application.swt.control.WidthSelector;
import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.method.pdf.signing.decorator.ExtendedDecoratorFactory;

import de.obvara.cwt.font.FontRegistry;
import de.obvara.cwt.font.FontStyle;
import de.obvara.cwt.font.IFontFamily;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.CommonMessages;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;

import java.awt.Color;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class WidgetAppearancePreferencesPage extends CommonPreferencesPage {

	/**
	 * Zero is the "not set" border width: pageCommit removes the key instead of storing 0.
	 */
	private static final float DEFAULT_BORDERWIDTH = 0;
	/**
	 * A font size of 0 means "not set", both when reading the args and when deciding in pageCommit
	 * whether to remove the key.
	 */
	private static final float DEFAULT_FONTSIZE = 0f;
	/**
	 * The RGB components of black, in the range 0 to 1; pageCommit compares against them with
	 * Arrays.equals and drops textColor when they match.
	 */
	private static final float[] DEFAULT_TEXTCOLOR = Color.BLACK.getRGBColorComponents(null);

	/**
	 * Identity marker placed first in every combo list; it is compared with == and shown as
	 * CommonMessages.NoSelection by StringLabelProvider.
	 */
	private static final Object UNDEFINED = new Object();

	/**
	 * Collects the registered font family names, plus those built-in Type1 font names whose style
	 * is REGULAR. They are sorted in natural String order (sort(null)). The callers then add
	 * UNDEFINED at index 0, after sorting, so it stays first.
	 */
	private static List<Object> getFontFamilyNames() {
		IFontFamily[] fontFamilies = FontRegistry.get().getFontFamilies();
		List<Object> names = new ArrayList<Object>();
		for (IFontFamily family : fontFamilies) {
			names.add(family.getFamilyName());
		}
		for (String name : PDFontType1.FONT_BUILTINS) {
			if (FontStyle.getFontStyle(name) == FontStyle.REGULAR) {
				names.add(name);
			}
		}
		names.sort(null);
		return names;
	}

	private ColorSelector backgroundColorSelector;

	private ColorSelector borderColorSelector;

	private WidthSelector borderWidthSelector;

	private ComboViewer fontFamilyComboViewer;

	private ComboViewer fontSizeComboViewer;

	private ComboViewer minFontSizeComboViewer;

	private Button styleBoldButton;

	private Button styleItalicButton;

	private ColorSelector textColorSelector;

	@Override
	protected void basicUpdateView() {
		IArgs parameterArgs = getPreferencesSupport().getAppearanceArgs();
		IArgs args = ArgTools.getArgs(parameterArgs, "background", null); //$NON-NLS-1$
		if (args != null) {
			Color backgroundColor = ArgTools.getColor(args, "backgroundColor", null); //$NON-NLS-1$
			// Missing or null colours are passed as null, which the selector accepts because null
			// was allowed when it was created.
			backgroundColorSelector.setColorValues(backgroundColor == null ? null : backgroundColor.getRGBColorComponents(null));
			Color borderColor = ArgTools.getColor(args, "borderColor", null); //$NON-NLS-1$
			borderColorSelector.setColorValues(borderColor == null ? null
					: borderColor.getRGBColorComponents(null));
			// A missing borderWidth falls back to 0, the "not set" width.
			float borderWidth = ArgTools.getFloat(args, "borderWidth", DEFAULT_BORDERWIDTH); //$NON-NLS-1$
			borderWidthSelector.setValue(borderWidth);
		}
		args = ArgTools.getArgs(parameterArgs, "font", null); //$NON-NLS-1$
		if (args != null) {
			String fontFamilyName = ArgTools.getString(args, "fontFamilyName", null); //$NON-NLS-1$
			// A missing or empty family name leaves the combo's current selection as it is.
			if (!StringTools.isEmpty(fontFamilyName)) {
				fontFamilyComboViewer.setSelection(new StructuredSelection(fontFamilyName));
			}
			String style = ArgTools.getString(args, "fontStyle", null); //$NON-NLS-1$
			if (!StringTools.isEmpty(style)) {
				// The style id is parsed once for each flag. For example, a bold italic id turns
				// both toggles on, and a regular id turns both off.
				styleBoldButton.setSelection(FontStyle.getFontStyle(style).isBold());
				styleItalicButton.setSelection(FontStyle.getFontStyle(style).isItalic());
			}
			float fontSize = ArgTools.getFloat(args, "fontSize", DEFAULT_FONTSIZE); //$NON-NLS-1$
			// Sizes are formatted with the default locale so they match the list strings. For 12f
			// the text is "12", which is in the list and gets selected. For 10.5f the text is
			// "10.5" in an English locale, which is not in the list, so the selection is cleared
			// and the text is typed into the editable combo.
			if (fontSize != DEFAULT_FONTSIZE) {
				String value = NumberFormat.getNumberInstance().format(fontSize);
				if (((List<?>) fontSizeComboViewer.getInput()).contains(value)) {
					fontSizeComboViewer.setSelection(new StructuredSelection(value));
				} else {
					fontSizeComboViewer.setSelection(new StructuredSelection());
					fontSizeComboViewer.getCombo().setText(value);
				}
			}
		}
		// textColor is read from the top level of the appearance args, not from "font"; pageCommit
		// writes it to the same level.
		Color textColor = ArgTools.getColor(parameterArgs, "textColor", null); //$NON-NLS-1$
		if (textColor != null) {
			textColorSelector.setColorValues(textColor.getRGBColorComponents(null));
		}
		ExtendedDecoratorFactory decoratorFactory = (ExtendedDecoratorFactory) FactoryTools
				.lookupFactory(ExtendedDecoratorFactory.class);
		// preferencesStore is called here and preferencesRestore at the end of pageCommit.
		decoratorFactory.preferencesStore();
		// The minimum font size lives in the decorator factory's own preferences; -1 marks it
		// absent and leaves the combo on UNDEFINED.
		float minFontSize = decoratorFactory.getPreferences().getFloat("minFontSize", -1); //$NON-NLS-1$
		if (minFontSize != -1) {
			String value = NumberFormat.getNumberInstance().format(minFontSize);
			if (((List<?>) minFontSizeComboViewer.getInput()).contains(value)) {
				minFontSizeComboViewer.setSelection(new StructuredSelection(value));
			} else {
				minFontSizeComboViewer.setSelection(new StructuredSelection());
				minFontSizeComboViewer.getCombo().setText(value);
			}
		}
	}

	protected void createBackgroundGroup(Composite body) {
		Group group = new Group(body, SWT.NONE);
		group.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.backgroundGroup.text")); //$NON-NLS-1$
		// Two columns, one label and one control per row.
		GridLayoutTools.applyLayout(group, 2, true);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		Label backgroundColorLabel = new Label(group, SWT.NONE);
		backgroundColorLabel.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.backgroundColorLabel.text")); //$NON-NLS-1$
		backgroundColorSelector = new ColorSelector(group);
		// Null must be allowed so "no colour" can be picked; pageCommit then removes the key.
		backgroundColorSelector.setNullAllowed(true);
		backgroundColorSelector.setColorValues(null);
		Label borderColorLabel = new Label(group, SWT.NONE);
		borderColorLabel.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.borderColorLabel.text")); //$NON-NLS-1$
		borderColorSelector = new ColorSelector(group);
		borderColorSelector.setNullAllowed(true);
		borderColorSelector.setColorValues(null);
		Label borderWidthLabel = new Label(group, SWT.NONE);
		borderWidthLabel.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.borderWidthLabel.text")); //$NON-NLS-1$
		borderWidthSelector = new WidthSelector(group);
		borderWidthSelector.setValue(DEFAULT_BORDERWIDTH);
	}

	@Override
	protected void createControl(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(body, 1, false);
		createBackgroundGroup(body);
		createTextGroup(body);
		setControl(body);
	}

	protected void createTextGroup(Composite body) {
		Group group = new Group(body, SWT.NONE);
		group.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.textGroup.text")); //$NON-NLS-1$
		GridLayoutTools.applyLayout(group, 2, true);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		Label fontFamilyLabel = new Label(group, SWT.NONE);
		fontFamilyLabel.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.fontFamilyLabel.text")); //$NON-NLS-1$
		// Read-only, so the selection is always one of the list entries, never free text.
		Combo combo = new Combo(group, SWT.READ_ONLY | SWT.DROP_DOWN);
		fontFamilyComboViewer = new ComboViewer(combo);
		fontFamilyComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		fontFamilyComboViewer.setLabelProvider(new StringLabelProvider());
		List<Object> fontFamilyNames = getFontFamilyNames();
		fontFamilyNames.add(0, UNDEFINED);
		fontFamilyComboViewer.setInput(fontFamilyNames);
		combo.select(0);
		Label fontStyleLabel = new Label(group, SWT.NONE);
		fontStyleLabel.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.fontStyleLabel.text")); //$NON-NLS-1$
		Composite styleContainer = new Composite(group, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		SWTTools.configureLayout(rowLayout, false);
		styleContainer.setLayout(rowLayout);
		styleBoldButton = new Button(styleContainer, SWT.TOGGLE);
		// A bold variant of the button's own font is built here. Each Font created this way must
		// be disposed, which the dispose listener does when the button goes away.
		FontData fontData = styleBoldButton.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		final Font boldFont = new Font(styleBoldButton.getDisplay(), fontData);
		styleBoldButton.setFont(boldFont);
		styleBoldButton.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.styleBoldButton.text")); //$NON-NLS-1$
		Point computeSize = styleBoldButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The button is made square, using its preferred height for both sides.
		styleBoldButton.setLayoutData(new RowData(computeSize.y, computeSize.y));
		styleBoldButton.addDisposeListener(e -> boldFont.dispose());
		// The italic toggle is built the same way as the bold one, with its own font that is
		// disposed along with the button.
		styleItalicButton = new Button(styleContainer, SWT.TOGGLE);
		fontData = styleItalicButton.getFont().getFontData()[0];
		fontData.setStyle(SWT.ITALIC);
		final Font italicFont = new Font(styleItalicButton.getDisplay(), fontData);
		styleItalicButton.setFont(italicFont);
		styleItalicButton.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.styleItalicButton.text")); //$NON-NLS-1$
		computeSize = styleItalicButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		styleItalicButton.setLayoutData(new RowData(computeSize.y, computeSize.y));
		styleItalicButton.addDisposeListener(e -> italicFont.dispose());
		Label textColorLabel = new Label(group, SWT.NONE);
		textColorLabel.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.textColorLabel.text")); //$NON-NLS-1$
		textColorSelector = new ColorSelector(group);
		// Unlike the other two colour selectors, this one does not allow null and starts at black.
		textColorSelector.setColorValues(DEFAULT_TEXTCOLOR);
		Label fontSizeLabel = new Label(group, SWT.NONE);
		fontSizeLabel.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.fontSizeLabel.text")); //$NON-NLS-1$
		// Editable, so any size can be typed; pageCommit parses the text, not the selected
		// element.
		combo = new Combo(group, SWT.DROP_DOWN);
		fontSizeComboViewer = new ComboViewer(combo);
		fontSizeComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		fontSizeComboViewer.setLabelProvider(new StringLabelProvider());
		fontSizeComboViewer.setInput(
				Arrays.asList(UNDEFINED, "8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "36", "48", "72")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$
		combo.select(0);
		Label minFontSizeLabel = new Label(group, SWT.NONE);
		minFontSizeLabel.setText(PACKAGE.Messages.getString("WidgetAppearancePreferencesPage.minFontSizeLabel.text")); //$NON-NLS-1$
		// Editable like the font size combo; its list offers UNDEFINED and the sizes 0 to 8.
		combo = new Combo(group, SWT.DROP_DOWN);
		minFontSizeComboViewer = new ComboViewer(combo);
		minFontSizeComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		minFontSizeComboViewer.setLabelProvider(new StringLabelProvider());
		minFontSizeComboViewer.setInput(Arrays.asList(UNDEFINED, "0", "1", "2", "3", "4", "5", "6", "7", "8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		combo.select(0);
	}

	@Override
	protected PDFDocumentSignerWizardFactory getPreferencesSupport() {
		// The factory is looked up by its fully qualified class name and cast; basicUpdateView
		// reads its appearance args.
		return (PDFDocumentSignerWizardFactory) WizardTools
				.lookupWizardFactory("com.rentatix.security.method.pdf.signing.ui.PDFDocumentSignerWizardFactory"); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		// The layout matches what basicUpdateView reads: background and border keys under
		// "background", font keys under "font", and textColor directly under "appearanceArgs".
		IPreferences parameterPreferences = getPreferences().node("appearanceArgs"); //$NON-NLS-1$
		IPreferences preferences = parameterPreferences
				.node("background"); //$NON-NLS-1$
		float[] colorValues = backgroundColorSelector.getColorValues();
		if (colorValues == null) {
			preferences.remove("backgroundColor"); //$NON-NLS-1$
		} else {
			preferences.put("backgroundColor", //$NON-NLS-1$
					PreferencesTools.toString(colorValues));
		}
		colorValues = borderColorSelector.getColorValues();
		if (colorValues == null) {
			preferences.remove("borderColor"); //$NON-NLS-1$
		} else {
			preferences.put("borderColor", //$NON-NLS-1$
					PreferencesTools.toString(colorValues));
		}
		float width = borderWidthSelector.getValue();
		if (width == DEFAULT_BORDERWIDTH) {
			preferences.remove("borderWidth"); //$NON-NLS-1$
		} else {
			preferences.put("borderWidth", String.valueOf(width)); //$NON-NLS-1$
		}
		preferences = parameterPreferences.node("font"); //$NON-NLS-1$
		IStructuredSelection selection = (IStructuredSelection) fontFamilyComboViewer.getSelection();
		Object selected = selection.getFirstElement();
		// The first element is the UNDEFINED marker, one of the family name strings, or null when
		// nothing is selected, which keeps the stored name; the read-only combo offers no free text.
		if (selected == UNDEFINED) {
			preferences.remove("fontFamilyName"); //$NON-NLS-1$
		} else if (selected != null) {
			preferences.put("fontFamilyName", (String) selected); //$NON-NLS-1$
		}
		// The style starts REGULAR and takes the bold flavour, then the italic flavour, for each
		// toggle that is on; if it is still REGULAR, the key is removed.
		FontStyle fontStyle = FontStyle.REGULAR;
		if (styleBoldButton.getSelection()) {
			fontStyle = fontStyle.getBoldFlavor();
		}
		if (styleItalicButton.getSelection()) {
			fontStyle = fontStyle.getItalicFlavor();
		}
		if (fontStyle == FontStyle.REGULAR) {
			preferences.remove("fontStyle"); //$NON-NLS-1$
		} else {
			preferences.put("fontStyle", fontStyle.getId()); //$NON-NLS-1$
		}
		IStructuredSelection fontSizeSelection = (IStructuredSelection) fontSizeComboViewer.getSelection();
		float value = 0;
		// The text is parsed when nothing is selected (typed text) or when a size string is
		// selected; UNDEFINED leaves value at 0. For example, typing "13" stores "13.0".
		// NumberFormat.parse reads a leading number, so "13pt" also gives 13.
		if (fontSizeSelection.isEmpty() || fontSizeSelection.getFirstElement() != UNDEFINED) {
			String string = fontSizeComboViewer.getCombo().getText();
			try {
				value = NumberFormat.getNumberInstance().parse(string).floatValue();
			} catch (ParseException e) {
				// unparsable input is treated as no font size
			}
		}
		// UNDEFINED, a zero entry or text that failed to parse all remove fontSize.
		if (value == DEFAULT_FONTSIZE) {
			preferences.remove("fontSize"); //$NON-NLS-1$
		} else {
			preferences.put("fontSize", String.valueOf(value)); //$NON-NLS-1$
		}
		float[] colors = textColorSelector.getColorValues();
		// Black removes the key, so readers fall back to their own default.
		if (Arrays.equals(DEFAULT_TEXTCOLOR, colors)) {
			parameterPreferences.remove("textColor"); //$NON-NLS-1$
		} else {
			parameterPreferences.put("textColor", //$NON-NLS-1$
					PreferencesTools.toString(colors));
		}
		ExtendedDecoratorFactory decoratorFactory = (ExtendedDecoratorFactory) FactoryTools
				.lookupFactory(ExtendedDecoratorFactory.class);
		IPreferences decoratorPreferences = decoratorFactory.getPreferences();
		selection = (IStructuredSelection) minFontSizeComboViewer.getSelection();
		// UNDEFINED removes minFontSize. A parsed value of 0 or more is stored, while a negative
		// or unparsable entry leaves the stored value unchanged.
		if (selection.isEmpty() || selection.getFirstElement() != UNDEFINED) {
			String string = minFontSizeComboViewer.getCombo().getText();
			try {
				value = NumberFormat.getNumberInstance().parse(string).floatValue();
				if (value >= 0) {
					decoratorPreferences.put("minFontSize", String.valueOf(value)); //$NON-NLS-1$
				}
			} catch (ParseException e) {
				// unparsable input leaves the minimum font size unchanged
			}
		} else {
			decoratorPreferences.remove("minFontSize"); //$NON-NLS-1$
		}
		// Called after all the decorator preference changes, as the counterpart of the
		// preferencesStore call in basicUpdateView.
		decoratorFactory.preferencesRestore();
		return super.pageCommit();
	}

	/**
	 * Shows UNDEFINED as the common "no selection" text and casts every other element to String,
	 * so the input lists may hold only strings besides the marker.
	 */
	private static class StringLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			if (element == UNDEFINED) {
				return CommonMessages.NoSelection;
			}
			return (String) element;
		}

	}

}
