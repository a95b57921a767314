package de.obvara.swt.viewer.layout;

import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.EnumViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.enumeration.common.LayoutOptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Edits the {@link LayoutOptions} of a block: its alignment and, if offered, how it is scaled.
 */
public class LayoutOptionsViewer extends Viewer<LayoutOptions> {

	private EnumViewer<EnumHAlign> hAlign;

	private BooleanViewer scaleProportional;

	private EnumViewer<EnumScaleWhen> scaleWhen;

	private boolean showScaling;

	private EnumViewer<EnumVAlign> vAlign;

	/**
	 * @param showScaling
	 *            offer the scaling options (for images)
	 */
	public LayoutOptionsViewer(Composite parent, int style, boolean showScaling) {
		// Passed as an argument because a field set here would be assigned only after
		// createControl has run.
		super(parent, style, Boolean.valueOf(showScaling));
	}

	private <E> EnumViewer<E> addEnum(Composite composite, String key) {
		new Label(composite, SWT.NONE).setText(PACKAGE.Messages.getString(key));
		EnumViewer<E> viewer = new EnumViewer<E>(composite, SWT.NONE);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The listener exists already: initMemberVariables runs before createControl.
		viewer.addValueChangedListener(listener);
		return viewer;
	}

	/**
	 * Set in initMemberVariables; like showScaling it has no initializer, so the value survives
	 * the base constructor.
	 */
	private IValueChangedListener listener;

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Built fresh; an alignment not selected keeps the LayoutOptions default.
		LayoutOptions options = new LayoutOptions();
		EnumItem h = hAlign.getEnumItem();
		if (h instanceof EnumHAlign) {
			options.setHorizontalAlignment((EnumHAlign) h);
		}
		EnumItem v = vAlign.getEnumItem();
		if (v instanceof EnumVAlign) {
			options.setVerticalAlignment((EnumVAlign) v);
		}
		LayoutOptions current = basicGetValue();
		if (showScaling) {
			EnumItem when = scaleWhen.getEnumItem();
			if (when instanceof EnumScaleWhen) {
				options.setScaleWhen((EnumScaleWhen) when);
			}
			options.setScaleProportional(scaleProportional.booleanValue());
		} else if (current != null) {
			options.setScaleWhen(current.getScaleWhen());
			options.setScaleProportional(current.isScaleProportional());
		}
		basicSetValue(options);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		LayoutOptions options = basicGetValue();
		if (options == null) {
			// A null value is shown as the default options.
			options = new LayoutOptions();
		}
		hAlign.setEnumItem(options.getHorizontalAlignment());
		vAlign.setEnumItem(options.getVerticalAlignment());
		if (showScaling) {
			scaleWhen.setEnumItem(options.getScaleWhen());
			scaleProportional.setValue(options.isScaleProportional());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		hAlign = addEnum(composite, "LayoutOptionsViewer.HAlign");
		hAlign.setEnumMeta(EnumHAlign.META);
		vAlign = addEnum(composite, "LayoutOptionsViewer.VAlign");
		vAlign.setEnumMeta(EnumVAlign.META);
		if (showScaling) {
			scaleWhen = addEnum(composite, "LayoutOptionsViewer.ScaleWhen");
			scaleWhen.setEnumMeta(EnumScaleWhen.META);
			scaleProportional = new BooleanViewer(composite, SWT.NONE);
			scaleProportional.setText(PACKAGE.Messages
					.getString("LayoutOptionsViewer.ScaleProportional"));
			scaleProportional.getControl().setLayoutData(
					new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			scaleProportional.addValueChangedListener(listener);
		}
		return composite;
	}

	@Override
	protected LayoutOptions defaultValue() {
		return new LayoutOptions();
	}

	@Override
	public LayoutOptions getValue() {
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		// A missing or non-Boolean argument means no scaling options.
		showScaling = args.length > 0 && Boolean.TRUE.equals(args[0]);
		listener = new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent event) {
				// A change in a child viewer is taken in and reported as a change of this viewer.
				updateModel();
				triggerValueChanged();
			}
		};
	}

}
