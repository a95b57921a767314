/*
 * Builds SWT widgets from a UIDL tree as a visitor. Panels and groups become composites with a
 * MigLayout built from the node's layout, and leaf nodes become buttons, combos, labels or text
 * fields placed in the composite being filled. The field current tracks that composite: each
 * container sets it before visiting its children and restores it afterwards, so nesting needs no
 * explicit stack. Every widget is stored on its node, which is how the update visitors later find
 * it.
 */
package com.rentatix.claptz.common.preferences.uidl.swt;

import com.rentatix.claptz.common.preferences.uidl.IPreferencesPageRenderer;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLComponent;
import de.obvara.uidl.model.UIDLContainer;
import de.obvara.uidl.model.UIDLFill;
import de.obvara.uidl.model.UIDLGroup;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLLayout;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;
import de.obvara.uidl.visitor.CommonUIDLRenderer;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * render the UIDL file to a SWT composite
 *
 */
public class PreferencesPageRenderer extends CommonUIDLRenderer implements IPreferencesPageRenderer {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Composite that receives new leaf widgets; it is null until the first panel, which then falls
	 * back to the renderer's container.
	 */
	private Composite current;

	public PreferencesPageRenderer() {
		super();
	}

	public PreferencesPageRenderer(Object container) {
		super(container);
	}

	protected void initContainer(UIDLContainer uidl, Composite control) {
		// A node without a layout gets empty strings for all three constraint parts, leaving
		// MigLayout at its defaults.
		UIDLLayout uidlLayout = uidl.getLayout();
		String constraints = uidlLayout == null ? "" : uidlLayout.getColumns();
		String layoutConstraints = uidlLayout == null ? "" : uidlLayout.getContainer();
		String rowConstraints = uidlLayout == null ? "" : uidlLayout.getRows();
		// MigLayout takes layout, column and row constraints in that order, so the column string
		// goes second.
		control.setLayout(new MigLayout(layoutConstraints, constraints, rowConstraints));
	}

	protected void initControl(UIDLComponent uidl, Control control) {
		// The update visitors read this back through getImpl and skip nodes where it is null.
		uidl.setImpl(control);
	}

	@Override
	public Object visitFromButton(UIDLButton uidl) {
		// Leaf visits call the superclass first, then add the widget to current and apply the
		// node's constraint as MigLayout data.
		super.visitFromButton(uidl);
		Button component = new Button(current, SWT.NONE);
		initControl(uidl, component);
		component.setLayoutData(uidl.getConstraint());
		return component;
	}

	@Override
	public Object visitFromCheckBox(UIDLCheckBox uidl) {
		super.visitFromCheckBox(uidl);
		Button component = new Button(current, SWT.CHECK);
		initControl(uidl, component);
		component.setLayoutData(uidl.getConstraint());
		return component;
	}

	@Override
	public Object visitFromComboBox(UIDLComboBox uidl) {
		super.visitFromComboBox(uidl);
		Combo component = new Combo(current, SWT.NONE);
		initControl(uidl, component);
		component.setLayoutData(uidl.getConstraint());
		return component;
	}

	@Override
	public Object visitFromFill(UIDLFill uidl) {
		super.visitFromFill(uidl);
		// A fill node becomes an empty Label that only occupies a layout cell.
		Label component = new Label(current, SWT.NONE);
		initControl(uidl, component);
		component.setLayoutData(uidl.getConstraint());
		return component;
	}

	@Override
	public Object visitFromGroup(UIDLGroup uidl) {
		// A group is the parent for its children; they are visited with the group as current,
		// then current is restored to the enclosing panel.
		Group component = new Group(current, SWT.NONE);
		initControl(uidl, component);
		initContainer(uidl, component);
		component.setLayoutData(uidl.getConstraint());
		current = component;
		super.visitFromGroup(uidl);
		// getParent yields the composite that was current on entry.
		current = component.getParent();
		return component;
	}

	@Override
	public Object visitFromLabel(UIDLLabel uidl) {
		super.visitFromLabel(uidl);
		Label component = new Label(current, SWT.NONE);
		initControl(uidl, component);
		component.setLayoutData(uidl.getConstraint());
		return component;
	}

	@Override
	public Object visitFromPanel(UIDLPanel uidl) {
		// A top-level panel gets its parent from the renderer's container, which createRenderer
		// sets to the page's parent composite. After that panel, current holds the container
		// rather than null.
		Composite parent = current == null ? (Composite) getContainer() : current;
		Composite component = new Composite(parent, SWT.NONE);
		initControl(uidl, component);
		initContainer(uidl, component);
		component.setLayoutData(uidl.getConstraint());
		current = component;
		super.visitFromPanel(uidl);
		current = component.getParent();
		return component;
	}

	@Override
	public Object visitFromPasswordField(UIDLPasswordField uidl) {
		super.visitFromPasswordField(uidl);
		Text component = new Text(current, SWT.NONE);
		// The echo character masks the typed input.
		component.setEchoChar('*');
		initControl(uidl, component);
		component.setLayoutData(uidl.getConstraint());
		return component;
	}

	@Override
	public Object visitFromTextField(UIDLTextField uidl) {
		super.visitFromTextField(uidl);
		Text component = new Text(current, SWT.NONE);
		initControl(uidl, component);
		component.setLayoutData(uidl.getConstraint());
		return component;
	}

	@Override
	public Object visitFromUI(UIDLUI uidl) {
		// UIDLPreferencesPage.createControl takes getResult as the page's root control.
		super.visitFromUI(uidl);
		return getResult();
	}
}
