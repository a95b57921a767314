package com.rentatix.application.aspect.awt;

import com.rentatix.application.aspect.Aspect;

import de.obvara.app.properties.awt.CommonPropertiesPageAWT;
import de.obvara.app.properties.common.IPropertiesEditor;
import de.obvara.tools.message.IMessageBundle;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Properties page showing an {@link Aspect} in an {@link AspectViewer}.
 */
public abstract class AspectPropertiesPage<T> extends CommonPropertiesPageAWT<T> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Aspect data;

	private AspectViewer viewer;

	public AspectPropertiesPage() {
		super();
	}

	/**
	 * Wraps an inner panel in an outer one; subclasses fill only the inner panel through
	 * createComponents.
	 */
	protected Component basicCreateComponent() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		JPanel panelForButtons = new JPanel();
		panelForButtons.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		panel.add(panelForButtons, gbc);
		createComponents(panelForButtons);
		return panel;
	}

	/**
	 * Called lazily, at most once while it returns non-null, through getAspect.
	 */
	abstract protected Aspect createAspect();

	protected void createComponents(Container panelForButtons) {
		viewer = new AspectViewer();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;

		panelForButtons.add(viewer.getControl(), gbc);
	}

	/**
	 * A null result from createAspect is not cached, so it is requested again on the next call.
	 */
	protected Aspect getAspect() {
		if (data == null) {
			data = createAspect();
		}
		return data;
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		// The viewer only exists once the component has been created, so a page shown without it
		// skips the update.
		if (viewer != null) {
			viewer.setValue(getAspect());
		}
	}

	@Override
	public void setActivity(
			IPropertiesEditor<T> activity) {
		super.setActivity(activity);
		// The label comes from the aspect, so setting the activity also forces the aspect to be
		// created.
		updateLabel();
	}

	protected void updateLabel() {
		Aspect aspect = getAspect();
		if (aspect != null) {
			setLabel(aspect.getLabel());
		}
	}
}
