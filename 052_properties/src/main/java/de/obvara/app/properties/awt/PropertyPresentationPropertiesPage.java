/*
 * Shows a PropertyPresentationGroup, obtained from the subclass's collectData, in a
 * PropertyPresentationViewer nested in two GridBag panels. The viewer style comes from the
 * configuration attribute "style" and is read when the viewer is built, so configure must run
 * before the component is created. The data is collected lazily and cached: setActivity derives
 * the page label from it, and the viewer receives it only when the page first becomes visible.
 */
package de.obvara.app.properties.awt;

import de.obvara.app.properties.common.IPropertiesEditor;
import de.obvara.swing.viewer.common.PropertyPresentationViewer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public abstract class PropertyPresentationPropertiesPage<T> extends
		CommonPropertiesPageAWT<T> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private PropertyPresentationGroup data;

	/**
	 * Passed to the PropertyPresentationViewer constructor; 0 unless configured or set.
	 */
	private int viewerStyle = 0;

	private PropertyPresentationViewer viewer;

	@Override
	protected Component basicCreateComponent() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		JPanel folderControl = new JPanel();
		folderControl.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		panel.add(folderControl, gridBagConstraints);

		// The viewer goes into the inner panel, which itself fills the outer panel in both
		// directions.
		createComponents(folderControl);
		return panel;
	}

	protected abstract PropertyPresentationGroup collectData();

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// The current style is passed as the fallback, so an element without a "style" value
		// leaves it unchanged.
		setViewerStyle(ElementTools.getInt(element, "style",
				getViewerStyle()));
	}

	protected void createComponents(Container container) {
		viewer = new PropertyPresentationViewer(getViewerStyle());
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		container.add(viewer.getControl(), gridBagConstraints);
	}

	/**
	 * collectData is called only while data is null, so a collectData that returns null is called
	 * again on every access.
	 */
	protected PropertyPresentationGroup getData() {
		if (data == null) {
			data = collectData();
		}
		return data;
	}

	public int getViewerStyle() {
		return viewerStyle;
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		// If createComponent has not run, viewer is null and nothing is pushed; because this hook
		// runs only once per page, the data is then never shown.
		if (viewer != null) {
			viewer.setValue(getData());
		}
	}

	@Override
	public void setActivity(IPropertiesEditor<T> activity) {
		super.setActivity(activity);
		// Runs after the superclass has stored the editor, so the first getData call, and with it
		// collectData, happens with the editor already set.
		updateLabel();
	}

	public void setViewerStyle(int viewerStyle) {
		this.viewerStyle = viewerStyle;
	}

	protected void updateLabel() {
		setLabel(getData().getLabel());
	}
}
