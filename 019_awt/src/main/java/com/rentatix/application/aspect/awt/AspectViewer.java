package com.rentatix.application.aspect.awt;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;
import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererOutlet;

import de.obvara.app.activity.awt.AWTComponent;
import de.obvara.app.activity.common.IComponent;
import de.obvara.swing.viewer.common.Viewer;
import de.obvara.tools.functor.Args;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * A viewer for the {@link Aspect} class. An viewer encapsules the creation and
 * update of the view (UI components) according to the set value.
 */
public class AspectViewer extends Viewer<Aspect> {

	private JPanel panel;

	public AspectViewer() {
		super(0);
	}

	protected void basicUpdateView() {
		updateAspect();
	}

	protected Component createControl(int style) {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		return panel;
	}

	/**
	 * Renders the aspect implementation (or the error message if it can not be
	 * obtained) into the panel.
	 */
	protected void updateAspect() {
		// A null value leaves the panel unchanged.
		Aspect aspect = getValue();
		if (aspect == null) {
			return;
		}
		Object aspectImpl;
		try {
			aspectImpl = aspect.getImpl();
		} catch (AspectImplException e) {
			// The error message is itself rendered as content, so a failing aspect still shows
			// something instead of throwing.
			aspectImpl = e.getLocalizedMessage();
		}
		// The factory is chosen from the runtime type of the content, so a String error message
		// picks the text renderer.
		AspectRenderer renderer = AspectRendererOutlet.get()
				.lookupRendererFactory(aspectImpl)
				.createAspectRenderer(Args.createNamed("content", aspectImpl));
		panel.removeAll();
		renderer.createComponent(new AWTComponent(panel));
		IComponent rendererComponent = renderer.getComponent();

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;

		// Previous renderer components were removed above, so the panel holds only the current one.
		panel.add((Component) rendererComponent.getImpl(), gbc);
		panel.doLayout();
		panel.repaint();
	}

}
