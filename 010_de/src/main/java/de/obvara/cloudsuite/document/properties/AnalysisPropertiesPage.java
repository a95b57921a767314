/*
 * Builds a properties page whose component is an empty inner panel inside a GridBagLayout
 * container. No document data is read or added.
 */
package de.obvara.cloudsuite.document.properties;

import de.obvara.app.properties.awt.CommonPropertiesPageAWT;
import de.obvara.document.model.IDocument;
import de.obvara.tools.message.IMessageBundle;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Properties for miscellaneous details about a document.
 * 
 */
public class AnalysisPropertiesPage extends CommonPropertiesPageAWT<IDocument<?>> {
	private final static IMessageBundle Msg = PACKAGE.Messages;

	protected Component basicCreateComponent() {
		JPanel container = new JPanel();
		container.setLayout(new GridBagLayout());
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// With weightx and weighty at 1.0 the only cell takes all spare space. HORIZONTAL fill
		// with a NORTHWEST anchor keeps the panel at the top-left, stretched across the width.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		container.add(panel, gridBagConstraints);
		return container;
	}
}
