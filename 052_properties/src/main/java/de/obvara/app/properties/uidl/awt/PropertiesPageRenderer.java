/*
 * Turns a UIDL tree into nested Swing panels and controls laid out with MigLayout. Each visit
 * creates one widget, links it to its model node through setImpl and a client property, and
 * registers it by id. It then adds the widget to the panel held in current, using the node's
 * constraint string. Panel and group visits make their new panel current while their children are
 * visited. The final UI visit adds the result to the container handed in through setContainer.
 */
package de.obvara.app.properties.uidl.awt;

import de.obvara.app.properties.uidl.IPropertiesPageRenderer;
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

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class PropertiesPageRenderer extends CommonUIDLRenderer implements
		IPropertiesPageRenderer {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Panel that leaf visits add into; it is null until the first panel or group visit, so leaf
	 * nodes must sit inside a panel or group.
	 */
	private JComponent current;

	public PropertiesPageRenderer() {
		super();
	}

	public PropertiesPageRenderer(Object result) {
		super(result);
	}

	protected void initContainer(UIDLContainer uidlContainer,
			JPanel swtContainer) {
		UIDLLayout uidlLayout = uidlContainer.getLayout();
		// A missing layout gives empty constraint strings, so MigLayout uses its defaults for
		// container, columns and rows.
		String colConstraints = uidlLayout == null ? "" : uidlLayout.getColumns();
		String containerConstraints = uidlLayout == null ? "" : uidlLayout
				.getContainer();
		String rowConstraints = uidlLayout == null ? "" : uidlLayout.getRows();
		swtContainer.setLayout(new MigLayout(containerConstraints, colConstraints, rowConstraints));
	}

	protected void initControl(UIDLComponent uidlComponent,
			JComponent swtComponent) {
		// Only nodes with an id get a component name and a registration; nodes without one are
		// still linked to their widget below.
		if (uidlComponent.getId() != null) {
			swtComponent.setName(uidlComponent.getId());
			registerComponent(swtComponent.getName(),
					swtComponent);
		}
		// The update visitors read this link through getImpl; a node that was never rendered has
		// no widget and is skipped by them.
		uidlComponent.setImpl(swtComponent);
		// Back-link from the widget to its node under the key uidlc.
		swtComponent.putClientProperty("uidlc", uidlComponent);
	}

	@Override
	public Object visitFromButton(UIDLButton uidlButton) {
		super.visitFromButton(uidlButton);
		JButton swtButton = new JButton();
		initControl(uidlButton, swtButton);
		String constraint = uidlButton.getConstraint();
		current.add(swtButton, constraint);
		return swtButton;
	}

	@Override
	public Object visitFromCheckBox(UIDLCheckBox uidlCheckBox) {
		super.visitFromCheckBox(uidlCheckBox);
		JCheckBox swtCheckBox = new JCheckBox();
		initControl(uidlCheckBox, swtCheckBox);
		String constraint = uidlCheckBox.getConstraint();
		current.add(swtCheckBox, constraint);
		return swtCheckBox;
	}

	@Override
	public Object visitFromComboBox(UIDLComboBox uidlCombo) {
		super.visitFromComboBox(uidlCombo);
		JComboBox swtCombo = new JComboBox();
		initControl(uidlCombo, swtCombo);
		String constraint = uidlCombo.getConstraint();
		current.add(swtCombo, constraint);
		return swtCombo;
	}

	@Override
	public Object visitFromFill(UIDLFill uidlFill) {
		super.visitFromFill(uidlFill);
		// A fill is an empty label that only occupies a layout cell.
		JLabel fill = new JLabel();
		initControl(uidlFill, fill);
		String constraint = uidlFill.getConstraint();
		current.add(fill, constraint);
		return fill;
	}

	@Override
	public Object visitFromGroup(UIDLGroup uidlGroup) {
		JPanel swtGroup = new JPanel();
		initControl(uidlGroup, swtGroup);
		initContainer(uidlGroup, swtGroup);
		// A group visited while no panel is current is not added to any parent here.
		if (current != null) {
			String constraint = uidlGroup.getConstraint();
			current.add(swtGroup, constraint);
		}
		// current is swapped for the children and restored in finally, so siblings after this
		// group go into the outer panel even if a child visit throws.
		JComponent holder = current;
		current = swtGroup;
		try {
			super.visitFromGroup(uidlGroup);
		} finally {
			current = holder;
		}
		return swtGroup;
	}

	@Override
	public Object visitFromLabel(UIDLLabel uidlLabel) {
		super.visitFromLabel(uidlLabel);
		JLabel swtLabel = new JLabel();
		initControl(uidlLabel, swtLabel);
		String constraint = uidlLabel.getConstraint();
		current.add(swtLabel, constraint);
		return swtLabel;
	}

	@Override
	public Object visitFromPanel(UIDLPanel uidlPanel) {
		JPanel panel = new JPanel();
		initControl(uidlPanel, panel);
		initContainer(uidlPanel, panel);
		if (current != null) {
			String constraint = uidlPanel.getConstraint();
			current.add(panel, constraint);
		}
		current = panel;
		super.visitFromPanel(uidlPanel);
		// After the children, current becomes the panel's Swing parent, which is the previous
		// current when the panel was added to one and null otherwise.
		current = (JComponent) panel.getParent();
		return panel;
	}

	@Override
	public Object visitFromPasswordField(UIDLPasswordField uidlField) {
		super.visitFromPasswordField(uidlField);
		JPasswordField swtField = new JPasswordField();
		initControl(uidlField, swtField);
		String constraint = uidlField.getConstraint();
		current.add(swtField, constraint);
		return swtField;
	}

	@Override
	public Object visitFromTextField(UIDLTextField uidlField) {
		super.visitFromTextField(uidlField);
		JTextField swtField = new JTextField();
		initControl(uidlField, swtField);
		String constraint = uidlField.getConstraint();
		current.add(swtField, constraint);
		return swtField;
	}

	@Override
	public Object visitFromUI(UIDLUI uidl) {
		super.visitFromUI(uidl);
		// These constraints make the result fill the container with a 5-pixel margin on every
		// side, provided the container uses GridBagLayout; the container must be an AWT Container
		// and the result a Component, or the casts below fail.
		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		((Container) getContainer()).add((Component) getResult(),
				gridBagConstraints);
		return getResult();
	}
}
