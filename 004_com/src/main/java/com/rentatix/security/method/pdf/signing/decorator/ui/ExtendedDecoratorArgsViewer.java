/*
 * Edits the argument map of a PDF signature decorator: a text template, an icon and a block
 * layout, with layout options for the text and for the icon. createControl builds the widgets
 * once. basicUpdateView pushes the map's values into the widgets, and basicUpdateModel writes the
 * widget state back under the ARG_ keys. getValue always runs updateModel first, so a caller
 * reading the value gets what is on screen; both decorator pages rely on this when they commit.
 */
package com.rentatix.security.method.pdf.signing.decorator.ui;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.application.pdf.ui.PDFormImageSelector;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.swt.viewer.layout.LayoutOptionsViewer;
import de.obvara.swt.viewer.template.TemplateViewer;
import de.obvara.tools.enumeration.common.EnumBlockLayout;
import de.obvara.tools.enumeration.common.LayoutOptions;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ExtendedDecoratorArgsViewer extends Viewer<IArgs> {
	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Keys into the argument map; ARG_TEXT and ARG_ICON are also passed to LayoutOptions.toArgs
	 * and fromArgs to keep the text options apart from the icon options.
	 */
	public static final String ARG_TEXT = "text"; //$NON-NLS-1$
	public static final String ARG_ICON = "icon"; //$NON-NLS-1$
	public static final String ARG_LAYOUT = "layout"; //$NON-NLS-1$

	/**
	 * Widgets created in createControl and its panel helpers; every update method assumes
	 * createControl has already run.
	 */
	private LayoutOptionsViewer iconOptionsControl;
	private LayoutOptionsViewer textOptionsControl;
	private TemplateViewer textTemplateViewer;
	private ComboViewer layoutCombo;
	private PDFormImageSelector imageSelector;

	public ExtendedDecoratorArgsViewer(Composite comp, int style) {
		super(comp, style);
	}

	protected ExtendedDecoratorArgsViewer(Composite comp, int style,
			Object... idents) {
		super(comp, style, idents);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Reads the stored map with basicGetValue, because this class's getValue would first run
		// updateModel.
		IArgs args = basicGetValue();

		args.put(ARG_TEXT, textTemplateViewer.getStringValue());
		// The combo holds EnumBlockLayout items, so the first selected element is cast and stored
		// by its id; getLayout resolves that id again through EnumBlockLayout.META.
		EnumBlockLayout layoutEnum = (EnumBlockLayout) ((IStructuredSelection) layoutCombo
				.getSelection()).getFirstElement();
		args.put(ARG_LAYOUT, layoutEnum.getId());
		// Whatever the selector returns is stored under ARG_ICON; getIcon later reads that key
		// back as an ILocator.
		args.put(ARG_ICON, imageSelector.getValue());

		// Options are written after the main values, with ARG_TEXT and ARG_ICON passed to toArgs,
		// mirroring the fromArgs calls in basicUpdateView.
		textOptionsControl.getValue().toArgs(args, ARG_TEXT);
		iconOptionsControl.getValue().toArgs(args, ARG_ICON);

	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();

		IArgs args = getValue();

		// The selection is rebuilt from the stored layout id, which getLayout looks up among the
		// META items.
		layoutCombo.setSelection(new StructuredSelection(getLayout()));

		LayoutOptions textOptions = new LayoutOptions();
		textOptions.fromArgs(args, ARG_TEXT);
		textOptionsControl.setValue(textOptions);

		LayoutOptions iconOptions = new LayoutOptions();
		iconOptions.fromArgs(args, ARG_ICON);
		iconOptionsControl.setValue(iconOptions);

		String text = getText();
		textTemplateViewer.setStringValue(text);
		imageSelector.setValue(getIcon());

	}

	protected Control createControl(Composite comp, int style) {
		// Three rows stacked in one column: the text group, the icon group and the layout row,
		// each stretched to the full width.
		Composite main = new Composite(comp, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		main.setLayout(layout);

		Group textGroup = new Group(main, SWT.NONE);
		textGroup.setText(Msg.getString("ExtendedDecoratorArgsViewer.LabelTextGroup")); //$NON-NLS-1$
		textGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// Two columns: the editor on the left, and its options viewer on the right, aligned to the
		// end and the top.
		GridLayout textGroupLayout = new GridLayout(2, false);
		SWTTools.configureLayout(textGroupLayout, true);
		textGroupLayout.horizontalSpacing = 10;
		textGroup.setLayout(textGroupLayout);
		createTextPanel(textGroup);

		Group iconGroup = new Group(main, SWT.NONE);
		iconGroup.setText(Msg.getString("ExtendedDecoratorArgsViewer.LabelIconGroup")); //$NON-NLS-1$
		iconGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		GridLayout iconGroupLayout = new GridLayout(2, false);
		SWTTools.configureLayout(iconGroupLayout, true);
		iconGroupLayout.horizontalSpacing = 10;
		iconGroup.setLayout(iconGroupLayout);
		createIconPanel(iconGroup);

		Composite layoutPanel = new Composite(main, SWT.NONE);
		GridLayout layoutLayout = new GridLayout(2, false);
		SWTTools.configureLayout(layoutLayout, false);
		layoutPanel.setLayout(layoutLayout);
		GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
		layoutPanel.setLayoutData(layoutData);

		Label layoutLabel = new Label(layoutPanel, SWT.NONE);
		layoutLabel
				.setText(Msg.getString("ExtendedDecoratorArgsViewer.LabelLayout")); //$NON-NLS-1$

		// Read-only, so the layout can only be one of the EnumBlockLayout items that the content
		// provider supplies from META.
		Combo layoutControl = new Combo(layoutPanel, SWT.DROP_DOWN
				| SWT.READ_ONLY);
		layoutControl
				.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		layoutCombo = new ComboViewer(layoutControl);
		layoutCombo.setContentProvider(new EnumerationContentProvider());
		layoutCombo.setLabelProvider(new EnumerationLabelProvider());
		layoutCombo.setInput(EnumBlockLayout.META);

		return main;
	}

	protected void createIconPanel(Composite parent) {
		// The image selector gets its own zero-margin composite, so its 150 by 150 size hint
		// applies inside the left column of the icon group.
		Composite stampGroup = new Composite(parent, SWT.NONE);
		stampGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout stampGroupLayout = new GridLayout(2, false);
		stampGroupLayout.marginHeight = 0;
		stampGroupLayout.marginWidth = 0;
		stampGroup.setLayout(stampGroupLayout);
		imageSelector = new PDFormImageSelector(stampGroup, SWT.NONE);
		GridData imageSelectorLayoutData = new GridData(SWT.FILL, SWT.FILL,
				true, true);
		imageSelectorLayoutData.widthHint = 150;
		imageSelectorLayoutData.heightHint = 150;
		imageSelector.getControl().setLayoutData(imageSelectorLayoutData);

		// The options viewer goes straight into the right column of the group, beside the selector
		// composite.
		this.iconOptionsControl = new LayoutOptionsViewer(parent, SWT.NONE,
				true);

		GridData optionsLayoutData = new GridData(SWT.END, SWT.TOP, false,
				false);
		this.iconOptionsControl.getControl().setLayoutData(optionsLayoutData);
	}

	protected void createTextPanel(Group textGroup) {
		this.textTemplateViewer = new TemplateViewer(textGroup, SWT.NONE);
		GridData textViewerLayoutData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		textViewerLayoutData.minimumWidth = 150;
		this.textTemplateViewer.getControl()
				.setLayoutData(textViewerLayoutData);

		this.textOptionsControl = new LayoutOptionsViewer(textGroup, SWT.NONE,
				false);
		GridData optionsLayoutData = new GridData(SWT.END, SWT.TOP, false,
				false);
		this.textOptionsControl.getControl().setLayoutData(optionsLayoutData);
	}

	/**
	 * Resolves the stored icon argument to an ILocator, with null as the default; the factory
	 * wraps the application's locator factory with template-expression expansion.
	 */
	protected ILocator getIcon() {
		ExpandingLocatorFactory locatorFactory = new ExpandingLocatorFactory(
				ApplicationLocatorFactory.get(), TemplateEvaluator.get());
		return ArgTools
				.getLocator(basicGetValue(), ARG_ICON, null, locatorFactory);
	}

	/**
	 * Looks up the layout id stored under ARG_LAYOUT among the EnumBlockLayout.META items.
	 */
	protected EnumBlockLayout getLayout() {
		return ArgTools.getEnumItem(basicGetValue(), EnumBlockLayout.META,
				ARG_LAYOUT);
	}

	/**
	 * Returns the stored text template, with null as the default.
	 */
	protected String getText() {
		return ArgTools.getString(basicGetValue(), ARG_TEXT, null);
	}

	/**
	 * Flushes the widgets into the map before returning it, so the result matches the screen; both
	 * decorator pages call this on commit purely for that effect.
	 */
	@Override
	public IArgs getValue() {
		updateModel();
		return super.getValue();
	}

	/**
	 * True when the template viewer holds a string that StringTools.isEmpty does not count as
	 * empty.
	 */
	protected boolean isTextSelected() {
		return !StringTools.isEmpty(textTemplateViewer.getStringValue());
	}

}
