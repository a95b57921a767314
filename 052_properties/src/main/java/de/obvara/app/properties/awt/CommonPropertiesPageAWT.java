/*
 * Fixes the generic page base to AWT containers and components and adds GridBagLayout helpers for
 * the Swing pages built on it. Subclasses override the no-argument basicCreateComponent to build
 * their control. The container variant then adds that control to the given container, stretched in
 * both directions with a 5-pixel margin, or adds nothing when the control is null.
 */
package de.obvara.app.properties.awt;

import de.obvara.app.properties.common.CommonPropertiesPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class CommonPropertiesPageAWT<M> extends
		CommonPropertiesPage<M, Container, Component> {

	/**
	 * Adds an empty label in column 0 with weighty 1.0 and vertical fill, so it absorbs the spare
	 * height and pushes the rows added before it to the top; it belongs after the last row.
	 */
	protected void addFill(JPanel panel) {
		JLabel pathFill = new JLabel("");
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 1.0;
		panel.add(pathFill, gridBagConstraints);
	}

	/**
	 * Either argument may be null, which leaves that column of the row empty. Only the component
	 * cell has weightx 1.0, so the label column keeps its preferred width and the component takes
	 * all extra width.
	 */
	protected void addLabelAndComponent(String label, Component component,
			JPanel parent) {
		if (label != null) {
			JLabel pathLabel = new JLabel(label);
			GridBagConstraints gridBagConstraints;
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			parent.add(pathLabel, gridBagConstraints);
		}
		if (component != null) {
			GridBagConstraints gridBagConstraints;
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 1.0;
			parent.add(component, gridBagConstraints);
		}
	}

	/**
	 * The default null makes basicCreateComponent(Container) add nothing to the container and
	 * return null.
	 */
	protected Component basicCreateComponent() {
		return null;
	}

	@Override
	protected Component basicCreateComponent(Container container) {
		Component c = basicCreateComponent();
		if (c == null) {
			return null;
		}
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		container.add(c, gridBagConstraints);
		return c;
	}
}
