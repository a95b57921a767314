/*
 * Plain implementation of the properties editor: it wraps a single object or a list of objects,
 * keeps the pages added to it in insertion order and binds each page to itself. The label is the
 * given title, or if that is empty the object's own presentation label, or else a default message.
 * Child editors take this editor as parent and copy its advanced setting, which is a static field
 * shared by all instances anyway.
 */
package de.obvara.app.properties.common;

import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;

public class PropertiesEditor<M> extends CommonActivity<Integer, IActivity<?>>
		implements IPropertiesEditor<M>, IPresentationSupport {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static <M> PropertiesEditor<M> create(IActivity<?> parent,
			Object data, String title, boolean modal) {
		// The data goes in unchecked as type M; the constructor splits a List into objects and
		// first object.
		PropertiesEditor<M> activity = new PropertiesEditor(parent, data, title);
		activity.setModal(modal);
		return activity;
	}

	/**
	 * Static, so setShowAdvanced on any editor changes isShowAdvanced, and hence page visibility,
	 * for every editor.
	 */
	private static boolean showAdvanced = false;

	private IPropertiesPage lastActivePage;

	private List<IPropertiesPage> pages = new ArrayList<IPropertiesPage>();

	private final M object;

	private final List<M> objects;

	private String label;

	private boolean readOnly = false;

	protected PropertiesEditor(IActivity<?> parent, M object, String title) {
		super(parent);
		// A List becomes the objects list with its first element as the single object, e.g. [a, b]
		// gives object a and objects [a, b]; any other value is wrapped in a one-element list.
		if (object instanceof List) {
			objects = (List<M>) object;
			this.object = ListTools.first(objects);
		} else {
			this.object = object;
			objects = ListTools.with(object);
		}
		if (StringTools.isEmpty(title)) {
			if (getObject() instanceof IPresentationSupport) {
				this.setLabel(((IPresentationSupport) getObject()).getLabel());
			} else {
				this.setLabel(Msg.getString("PropertiesModel.DefaultTitle"));
			}
		} else {
			this.setLabel(title);
		}
	}

	public void addPage(IPropertiesPage page) {
		// Binding the page to this editor lets CommonPropertiesPage subclasses refresh their view
		// immediately.
		pages.add(page);
		page.setActivity(this);
	}

	public void apply() {
	}

	public IPropertiesEditor<?> createChildEditor(Object child, String title) {
		IPropertiesEditor<?> activity = new PropertiesEditor(this, child, title);
		activity.setShowAdvanced(isShowAdvanced());
		return activity;
	}

	public IPropertiesPage getDefaultPage() {
		// Returns the first page in insertion order that asks to be default, or null when none
		// does.
		for (IPropertiesPage page : getPages()) {
			if (page.isDefault()) {
				return page;
			}
		}
		return null;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		return label;
	}

	public IPropertiesPage getLastActivePage() {
		return lastActivePage;
	}

	public M getObject() {
		return object;
	}

	public List<M> getObjects() {
		return objects;
	}

	public List<IPropertiesPage> getPages() {
		return pages;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	public boolean isAdvanced() {
		// True as soon as any single page is advanced; false for an editor without pages.
		for (IPropertiesPage page : pages) {
			if (page.isAdvanced()) {
				return true;
			}
		}
		return false;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isShowAdvanced() {
		return showAdvanced;
	}

	protected void setLabel(String label) {
		this.label = label;
	}

	public void setLastActivePage(IPropertiesPage lastActivePage) {
		this.lastActivePage = lastActivePage;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setShowAdvanced(boolean showExpert) {
		PropertiesEditor.showAdvanced = showExpert;
	}

}
