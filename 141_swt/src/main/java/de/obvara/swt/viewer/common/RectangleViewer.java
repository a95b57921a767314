package de.obvara.swt.viewer.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumVAlign;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Edits a rectangle (position and size as whole numbers in a distance unit), optionally with the
 * unit and with the horizontal and vertical alignment the position refers to.
 */
public class RectangleViewer extends Viewer<Rectangle> {

	private IntegerViewer height;

	private EnumViewer<EnumHAlign> hAlign;

	private EnumViewer<EnumDistanceUnit> unit;

	private EnumViewer<EnumVAlign> vAlign;

	private IntegerViewer width;

	private IntegerViewer x;

	private IntegerViewer y;

	private boolean showAlign;

	private boolean showUnit;

	/**
	 * @param showUnit
	 *            offer the distance unit
	 * @param showAlign
	 *            offer the alignment
	 */
	public RectangleViewer(Composite parent, int style, boolean showUnit, boolean showAlign) {
		super(parent, style, Boolean.valueOf(showUnit), Boolean.valueOf(showAlign));
	}

	private IntegerViewer addField(Composite composite, String key) {
		new Label(composite, SWT.NONE).setText(PACKAGE.Messages.getString(key));
		IntegerViewer viewer = new IntegerViewer(composite, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 50;
		viewer.getControl().setLayoutData(data);
		viewer.addValueChangedListener(new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent event) {
				// Any field change rebuilds the whole rectangle and reports it as one change.
				updateModel();
				triggerValueChanged();
			}
		});
		return viewer;
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Empty fields count as 0.
		basicSetValue(new Rectangle(toInt(x), toInt(y), toInt(width), toInt(height)));
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		Rectangle value = basicGetValue();
		// Null is shown as a zero rectangle.
		if (value == null) {
			value = new Rectangle(0, 0, 0, 0);
		}
		x.setValue(value.x);
		y.setValue(value.y);
		width.setValue(value.width);
		height.setValue(value.height);
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		// Four columns hold label and field twice per row: x and y share a row, width and height
		// the next. The unit field spans the three columns after its label.
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		x = addField(composite, "RectangleViewer.X");
		y = addField(composite, "RectangleViewer.Y");
		width = addField(composite, "RectangleViewer.Width");
		height = addField(composite, "RectangleViewer.Height");
		if (showUnit) {
			new Label(composite, SWT.NONE).setText(PACKAGE.Messages
					.getString("RectangleViewer.Unit"));
			unit = new EnumViewer<EnumDistanceUnit>(composite, SWT.NONE);
			unit.setEnumMeta(EnumDistanceUnit.META);
			unit.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		}
		if (showAlign) {
			new Label(composite, SWT.NONE).setText(PACKAGE.Messages
					.getString("RectangleViewer.HAlign"));
			hAlign = new EnumViewer<EnumHAlign>(composite, SWT.NONE);
			hAlign.setEnumMeta(EnumHAlign.META);
			new Label(composite, SWT.NONE).setText(PACKAGE.Messages
					.getString("RectangleViewer.VAlign"));
			vAlign = new EnumViewer<EnumVAlign>(composite, SWT.NONE);
			vAlign.setEnumMeta(EnumVAlign.META);
		}
		return composite;
	}

	@Override
	protected Rectangle defaultValue() {
		return new Rectangle(0, 0, 0, 0);
	}

	/**
	 * @return the unit chosen, points if the unit is not offered
	 */
	public EnumDistanceUnit getDistanceUnit() {
		// Unit and alignment are not part of the Rectangle value and are read separately.
		EnumItem item = unit == null ? null : unit.getEnumItem();
		// Without the unit choice or a selected unit, the result is points.
		return item instanceof EnumDistanceUnit ? (EnumDistanceUnit) item : EnumDistanceUnit.POINT;
	}

	public EnumHAlign getHAlign() {
		EnumItem item = hAlign == null ? null : hAlign.getEnumItem();
		return item instanceof EnumHAlign ? (EnumHAlign) item : EnumHAlign.LEFT;
	}

	@Override
	public Rectangle getValue() {
		updateModel();
		return super.getValue();
	}

	public EnumVAlign getVAlign() {
		EnumItem item = vAlign == null ? null : vAlign.getEnumItem();
		return item instanceof EnumVAlign ? (EnumVAlign) item : EnumVAlign.BOTTOM;
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		// The argument order matches the constructor: showUnit first, then showAlign.
		showUnit = args.length > 0 && Boolean.TRUE.equals(args[0]);
		showAlign = args.length > 1 && Boolean.TRUE.equals(args[1]);
	}

	public void setDistanceUnit(EnumDistanceUnit distanceUnit) {
		if (unit != null) {
			unit.setEnumItem(distanceUnit);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The unit and alignment viewers are null when not offered.
		for (Viewer<?> viewer : new Viewer<?>[] { x, y, width, height, unit, hAlign, vAlign }) {
			if (viewer != null) {
				viewer.setEnabled(enabled);
			}
		}
	}

	public void setHAlign(EnumHAlign align) {
		if (hAlign != null) {
			hAlign.setEnumItem(align);
		}
	}

	public void setVAlign(EnumVAlign align) {
		if (vAlign != null) {
			vAlign.setEnumItem(align);
		}
	}

	private static int toInt(IntegerViewer viewer) {
		Number value = viewer.getValue();
		// A Long beyond int range keeps only its low 32 bits; e.g. 3000000000 becomes -1294967296.
		return value == null ? 0 : value.intValue();
	}

}
