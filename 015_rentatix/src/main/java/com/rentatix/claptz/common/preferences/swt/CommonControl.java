/*
 * Base class for preference controls. It holds the settings read from a field declaration and
 * resolves, once each, the preferences node and the stored value a control works with. Subclasses
 * call getPreferencesNode and getPreferencesValue after configure has set node, property and
 * default.
 */
package com.rentatix.claptz.common.preferences.swt;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.preferences.IPreferences;

public abstract class CommonControl implements IControl {

	private IPreferences rootNode;
	private String node;
	private String property;
	private String type;
	private String label;
	private String tip;
	private String defaultValue;
	
	private IPreferences preferencesNode;
	private String preferencesValue;

	protected CommonControl(IPreferences rootNode) {
		this.rootNode = rootNode;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		this.node = element.attributeValue("node", null); //$NON-NLS-1$
		this.property = element.attributeValue("property", null); //$NON-NLS-1$
		this.type = element.attributeValue("type", "java.lang.String"); //$NON-NLS-1$ //$NON-NLS-2$
		// Label and tip fall back to the property name when absent, and the default value falls
		// back to an empty string.
		this.label = element.attributeValue("label", property); //$NON-NLS-1$
		this.tip = element.attributeValue("tip", property); //$NON-NLS-1$
		this.defaultValue = element.attributeValue("default", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getLabel() {
		return label;
	}

	public String getNode() {
		return node;
	}
	
	protected IPreferences getPreferencesNode() {
		// Resolved on first use and then cached: the root itself when no node is set, otherwise
		// its child of that name. Changing node after the first call has no effect.
		if (preferencesNode == null) {
			preferencesNode = getRootNode();
			if (getNode() != null) {
				preferencesNode = preferencesNode.node(getNode());
			}
		}
		return preferencesNode;
	}

	protected String getPreferencesValue() {
		// Read once and cached, so later changes to the store, the property or the default are not
		// seen by this control.
		if (preferencesValue == null) {
			preferencesValue = getPreferencesNode().get(getProperty(),getDefaultValue() );
		}
		return preferencesValue;
	}

	public String getProperty() {
		return property;
	}

	public IPreferences getRootNode() {
		return rootNode;
	}

	public String getTip() {
		return tip;
	}

	public String getType() {
		return type;
	}


	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}


	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setNode(String node) {
		this.node = node;
	}


	public void setProperty(String property) {
		this.property = property;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
	
	public void setType(String type) {
		this.type = type;
	}



}
