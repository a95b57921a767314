package com.rentatix.claptz.common.settings;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic settings context implementation. The settings object(s) are
 * accessible using {@link #getObject()} and {@link #getObjects()}.
 * 
 */
public class SettingsContext implements ISettingsContext {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Static, so this flag and the last active page id are shared by every context, not kept per
	 * instance.
	 */
	static private boolean showAdvancedSettings = false;

	static private String lastActivePageId;

	private final Object object;

	private final List<Object> objects;

	private String label;

	private AttributeMap attributes;

	private ISettingsContainer settingsContainer;

	private List<ISettingsPage> pages = new ArrayList<ISettingsPage>();

	private boolean readOnly = false;

	/**
	 * A factory method for the default settings context implementation.
	 * 
	 * @param object
	 *            the object to add a settings context for
	 * @param label
	 *            The presentation label of <code>this</code>
	 * @return The newly created {@link SettingsContext}
	 */
	public static SettingsContext create(Object object, String label) {
		return new SettingsContext(object, label);
	}

	/**
	 * Create a new instance with a copy of <code>attributes</code> for
	 * <code>object</code> and <code>label</code>.
	 * 
	 * @param attributes
	 * @param object
	 * @param label
	 */
	protected SettingsContext(AttributeMap attributes, Object object,
			String label) {
		// The copy keeps a child's attribute changes away from its parent.
		if (attributes != null) {
			this.attributes = attributes.copy();
		}
		// A List argument is taken as the objects to edit: the list is used as given and the first
		// item becomes the object.
		if (object instanceof List) {
			this.objects = (List) object;
			this.object = ListTools.first(this.objects);
		} else {
			this.object = object;
			// A single object, null included, becomes a one-element list, so isMultiEdit is false.
			this.objects = ListTools.with(new Object[] { object });
		}
		// An empty or null label falls back to the object's own label when it has one.
		if (StringTools.isEmpty(label)) {
			if (getObject() instanceof IPresentationSupport) {
				setLabel(((IPresentationSupport) getObject()).getLabel());
			}
		} else {
			setLabel(label);
		}
	}

	protected SettingsContext(Object object, String label) {
		// A null label is replaced by the default title, so the label check below only matters if
		// that message is null; an empty label is kept as given.
		if (label == null) {
			this.label = Msg
					.getString("PropertiesContext.DefaultTitle");
		} else {
			this.label = label;
		}
		if (object instanceof List) {
			this.objects = (List) object;
			this.object = ListTools.first(this.objects);
		} else {
			this.object = object;
			this.objects = ListTools.with(new Object[] { object });
		}

		if (getLabel() == null) {
			if (getObject() instanceof IPresentationSupport) {
				setLabel(((IPresentationSupport) getObject()).getLabel());
			}
		}
	}

	public void addPage(ISettingsPage page) {
		pages.add(page);
	}

	public ISettingsContext createChildContext(Object object, String label) {
		ISettingsContext settingsContext = new SettingsContext(
				getAttributes(), object, label);
		// Carries the flag over, though it is static and already shared.
		settingsContext.setShowAdvancedSettings(isShowAdvancedSettings());
		return settingsContext;
	}

	public Object getAttribute(Object key) {
		if (attributes == null) {
			return null;
		}
		return attributes.getAttribute(key);
	}

	protected AttributeMap getAttributes() {
		return attributes;
	}

	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	/**
	 * Gets the label for <code>this</code> context.
	 * 
	 * @return the label for <code>this</code> context
	 * @see IPresentationSupport#getLabel()
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return The last active page for <code>this</code>
	 */
	public ISettingsPage getLastActivePage() {
		String lastActivePageId = getLastActivePageId();
		for (ISettingsPage page : getPages()) {
			// A page with a null id never matches.
			if (lastActivePageId != null && lastActivePageId.equals(page.getId())) {
				return page;
			}
		}
		return null;
	}

	/**
	 * The last active page that is currently in use in <code>this</code>
	 * context.
	 * 
	 * @return the id of the last active page
	 */
	protected String getLastActivePageId() {
		return lastActivePageId;
	}

	public Object getObject() {
		return object;
	}

	public List<Object> getObjects() {
		return objects;
	}

	/**
	 * Return the {@link ISettingsPage}s.
	 * 
	 * @return The {@link ISettingsPage}s.
	 */
	public List<ISettingsPage> getPages() {
		return pages;
	}

	public ISettingsContainer getSettingsContainer() {
		return settingsContainer;
	}

	public String getTip() {
		return getLabel();
	}

	/**
	 * @return <code>true</code> if this context has pages that are flagged as
	 *         "advanced"
	 */
	public boolean hasAdvancedSettings() {
		for (ISettingsPage page : pages) {
			if (page.isAdvanced()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return <code>true</code> if <code>this</code> context has any pages
	 *         (front end tabs)
	 */
	public boolean hasPages() {
		return !pages.isEmpty();
	}

	/**
	 * @return <code>true</code> if <code>this</code> context is disabled (for
	 *         example there is no true model to edit)
	 */
	public boolean isDisabled() {
		return getObject() == null;
	}

	public boolean isMultiEdit() {
		// More than one object makes it multi-edit; an empty list and a single object do not.
		return (objects != null) && (objects.size() > 1);
	}

	/**
	 * @return <code>true</code> if <code>this</code> context is read only
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @return true if the option for advanced settings is set for this context
	 */
	public boolean isShowAdvancedSettings() {
		return showAdvancedSettings;
	}

	public Object removeAttribute(Object key) {
		if (attributes == null) {
			return null;
		}
		return attributes.removeAttribute(key);
	}

	public Object setAttribute(Object key, Object value) {
		if (attributes == null) {
			attributes = new AttributeMap();
		}
		return attributes.setAttribute(key, value);
	}

	protected void setAttributes(AttributeMap attributeMap) {
		this.attributes = attributeMap;
	}

	/**
	 * Sets the label of the context.
	 * 
	 * @param label
	 *            the label to set.
	 */
	protected void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Set the last active <code>page</code>
	 * 
	 * @param page
	 */
	public void setLastActivePage(ISettingsPage page) {
		if (page == null) {
			return;
		}
		setLastActivePageId(page.getId());
	}

	/**
	 * Record <code>lastActivePageId</code> in <code>this</code> context.
	 * 
	 * @param lastActivePageId
	 */
	protected void setLastActivePageId(String lastActivePageId) {
		// Writes the static field, so the choice is seen by every context.
		SettingsContext.lastActivePageId = lastActivePageId;
	}

	/**
	 * Set the read only state of <code>this</code> context.
	 * 
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setSettingsContainer(ISettingsContainer settingsContainer) {
		this.settingsContainer = settingsContainer;
	}

	public void setShowAdvancedSettings(boolean b) {
		// Static write: it changes the setting for every context.
		showAdvancedSettings = b;
	}

}
