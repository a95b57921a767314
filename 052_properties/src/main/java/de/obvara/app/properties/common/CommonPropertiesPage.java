/*
 * Base implementation of a properties page: it holds the page's editor (activity), its created UI
 * component, label, id and parent id, and maps the public lifecycle calls onto overridable hooks.
 * The final apply, cancel and commit delegate to pageApply, pageCancel and pageCommit; committing
 * pushes edits to the model through basicUpdateModel. createComponent and setActivity refresh the
 * view through basicUpdateView. setVisible(true) triggers pageVisibleFirstTime only on its first
 * call.
 */
package de.obvara.app.properties.common;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.tag.TagTools;
import de.obvara.tools.tag.TagVisible;

import java.util.List;

public abstract class CommonPropertiesPage<M, C, T> implements
		IPropertiesPage<M, C, T>, IElementConfigurable {

	private IElement element;

	private boolean lastActive;

	private String label;

	private T component;

	private IPropertiesEditor<M> activity;

	/**
	 * Defaults to the concrete class name; CommonPropertiesPageFactory overwrites it with the
	 * factory's id when it creates the page.
	 */
	private String id = getClass().getName();

	private String parentId = null;
	private boolean guiInitialized = false;

	private CommonPropertiesPageFactory factory;

	private IPropertiesEditor<?> childEditor;

	public final boolean apply() {
		return pageApply();
	}

	protected abstract T basicCreateComponent(C container);

	/**
	 * Looks up the key "<unqualified class name>.label" in the bundle of getMessageBundleClass;
	 * for a class FooPage the key is FooPage.label.
	 */
	protected String basicGetLabel() {
		return MessageTools.getMessageBundle(getMessageBundleClass()).getString(
				ClassTools.getUnqualifiedName(getMessageBundleClass()) + ".label");
	}

	protected void basicUpdateModel() {
	}

	protected void basicUpdateView() {
	}

	public final boolean cancel() {
		return pageCancel();
	}

	public final boolean commit() {
		return pageCommit();
	}

	public void configure(IElement element) throws ConfigurationException {
		this.element = element;
		TagTools.configureTags(this, element);
		// getLabel() supplies the fallback, so without a pagelabel attribute the existing label,
		// or the bundle label when none was set, is stored explicitly.
		setLabel(element.attributeValue("pagelabel", getLabel()));
		// A missing parent attribute resets any earlier parent id to null.
		setParentId(element.attributeValue("parent", null));
	}

	protected IPropertiesEditor<?> createChildEditor() {
		return null;
	}

	public void createComponent(C container) {
		// The component is stored before updateView so basicUpdateView can reach it through
		// getComponent.
		component = basicCreateComponent(container);
		updateView();
	}

	public IPropertiesEditor<M> getActivity() {
		return activity;
	}

	public IPropertiesEditor<?> getChildEditor() {
		// Created on first request; if createChildEditor returns null, it is asked again on every
		// call.
		if (childEditor == null) {
			childEditor = createChildEditor();
		}
		return childEditor;
	}

	public T getComponent() {
		return component;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	protected IElement getElement() {
		return element;
	}

	public CommonPropertiesPageFactory getFactory() {
		return factory;
	}

	@Override
	public String getIconName() {
		return null;
	}

	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		if (label == null) {
			return basicGetLabel();
		}
		return label;
	}

	protected Class getMessageBundleClass() {
		return getClass();
	}

	protected M getObject() {
		// Both getObject and getObjects require an editor set via setActivity, as they dereference
		// it directly.
		return getActivity().getObject();
	}

	protected List<M> getObjects() {
		return getActivity().getObjects();
	}

	public String getParentId() {
		return parentId;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	@Override
	public boolean isAdvanced() {
		return TagVisible.isVisibleEqual(this, "expert");
	}

	public boolean isBasicSetting() {
		return false;
	}

	public boolean isDefault() {
		return false;
	}

	public boolean isInlineChildren() {
		return false;
	}

	public boolean isLastActive() {
		return lastActive;
	}

	protected boolean isReadOnly() {
		if (getActivity() == null) {
			return false;
		}
		return getActivity().isReadOnly();
	}

	public boolean isVisible() {
		// Advanced pages show only when the editor shows advanced pages, basic-setting pages only
		// when it does not, and all others always; e.g. with isShowAdvanced() true an expert page
		// is visible and a basic-setting page is hidden. Both checks need a non-null editor.
		boolean enabled = true;
		if (isAdvanced()) {
			enabled = getActivity().isShowAdvanced();
		} else {
			if (isBasicSetting()) {
				enabled = !getActivity().isShowAdvanced();
			}
		}
		return enabled;
	}

	protected boolean pageApply() {
		// Apply behaves exactly like commit unless a subclass overrides it.
		return pageCommit();
	}

	protected boolean pageCancel() {
		return true;
	}

	protected boolean pageCommit() {
		updateModel();
		return true;
	}

	protected void pageInvisible() {
	}

	protected void pageVisible() {
		if (!guiInitialized) {
			guiInitialized = true;
			pageVisibleFirstTime();
		}
	}

	protected void pageVisibleFirstTime() {
	}

	public void setActivity(IPropertiesEditor<M> activity) {
		this.activity = activity;
		// Refreshing here lets the view reflect the object(s) of the newly assigned editor.
		updateView();
	}

	public void setFactory(CommonPropertiesPageFactory factory) {
		this.factory = factory;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLastActive(boolean lastActive) {
		this.lastActive = lastActive;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setVisible(boolean visible) {
		if (visible) {
			pageVisible();
		} else {
			pageInvisible();
		}
	}

	public boolean supports(IPropertiesEditor<M> activity) {
		return true;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	protected final void updateModel() {
		basicUpdateModel();
	}

	protected final void updateView() {
		basicUpdateView();
	}
}
