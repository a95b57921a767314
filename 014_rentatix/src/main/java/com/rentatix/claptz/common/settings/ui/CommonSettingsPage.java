package com.rentatix.claptz.common.settings.ui;

import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.ISettingsPage;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.validation.IValidationResult;

import java.util.List;

/**
 * The toolkit independent base of a settings page (a page of the preferences or properties
 * dialog): its presentation and place in the page tree, its settings context and the steps of
 * its life (create, show, apply, commit, cancel). Toolkit subclasses create the component and
 * move values between the model and the view.
 */
public abstract class CommonSettingsPage<T> implements ISettingsPage<T>, IElementConfigurable {

	private boolean advanced = false;

	private ISettingsContext<?> childContext;

	private boolean childContextCreated = false;

	private IComponent component;

	private boolean defaultPage = false;

	private String description;

	private IElement element;

	private boolean guiInitialized = false;

	private String iconName;

	/**
	 * The default id is the class name; factories set their own id.
	 */
	private String id = getClass().getName();

	private String label;

	private String parentId;

	private ISettingsContext<T> settingsContext;

	private CommonSettingsPageFactory settingsPageFactory;

	private String tip;

	public CommonSettingsPage() {
		super();
	}

	/**
	 * A page with the label <code>name</code>.
	 */
	public CommonSettingsPage(String name) {
		super();
		this.label = name;
	}

	/**
	 * Applies the changes of this page without closing the dialog.
	 * 
	 * @return false if the page refuses
	 */
	public final boolean apply() {
		return pageApply();
	}

	/**
	 * Creates the component of this page in <code>parentComponent</code>.
	 */
	protected abstract IComponent basicCreateComponent(IComponent parentComponent);

	/**
	 * The label used when none was set.
	 */
	protected String basicGetLabel() {
		return null;
	}

	/**
	 * Drops the changes of this page.
	 * 
	 * @return false if the page refuses
	 */
	public final boolean cancel() {
		return pageCancel();
	}

	/**
	 * Commits the changes of this page when the dialog is closed with OK.
	 * 
	 * @return false if the page refuses
	 */
	public final boolean commit() {
		return pageCommit();
	}

	/**
	 * Takes the declaration of the page from <code>element</code> (the element naming its class):
	 * the label and the parent page, where given.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		this.element = element;
		setLabel(element.attributeValue("label", getLabel())); //$NON-NLS-1$
		setParentId(element.attributeValue("parent", getParentId())); //$NON-NLS-1$
	}

	/**
	 * The context of the child pages of this page, null if it has none.
	 */
	protected ISettingsContext createChildContext() {
		return null;
	}

	@Override
	public void createComponent(IComponent parent) {
		component = basicCreateComponent(parent);
	}

	@Override
	public ISettingsContext<?> getChildContext() {
		if (!childContextCreated) {
			childContextCreated = true;
			childContext = createChildContext();
		}
		return childContext;
	}

	@Override
	public IComponent getComponent() {
		return component;
	}

	@Override
	public String getDescription() {
		if (description == null) {
			return getTip();
		}
		return description;
	}

	/**
	 * The element this page was configured from, null if none.
	 */
	protected IElement getElement() {
		return element;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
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

	/**
	 * The (first) object edited, null without a context.
	 */
	protected T getObject() {
		if (getSettingsContext() == null) {
			return null;
		}
		return getSettingsContext().getObject();
	}

	/**
	 * The objects edited, more than one when they are edited together.
	 */
	protected List<T> getObjects() {
		return getSettingsContext().getObjects();
	}

	@Override
	public String getParentId() {
		return parentId;
	}

	@Override
	public ISettingsContext<T> getSettingsContext() {
		return settingsContext;
	}

	/**
	 * The factory that created this page, null if it was created otherwise.
	 */
	public CommonSettingsPageFactory getSettingsPageFactory() {
		return settingsPageFactory;
	}

	@Override
	public String getTip() {
		if (tip == null) {
			return getLabel();
		}
		return tip;
	}

	@Override
	public boolean isAdvanced() {
		return advanced;
	}

	@Override
	public boolean isDefault() {
		return defaultPage;
	}

	@Override
	public boolean isInlineChildren() {
		return false;
	}

	/**
	 * True if the objects can only be viewed.
	 */
	protected boolean isReadOnly() {
		return getSettingsContext() != null && getSettingsContext().isReadOnly();
	}

	/**
	 * An advanced page shows only while the context shows advanced settings.
	 */
	@Override
	public boolean isVisible() {
		if (isAdvanced()) {
			return getSettingsContext() != null
					&& getSettingsContext().isShowAdvancedSettings();
		}
		return true;
	}

	/**
	 * Applying commits by default.
	 */
	protected boolean pageApply() {
		return pageCommit();
	}

	protected boolean pageCancel() {
		return true;
	}

	/**
	 * Moves the values of the view into the model.
	 */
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

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}

	public void setDefault(boolean defaultPage) {
		this.defaultPage = defaultPage;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Override
	public void setSettingsContext(ISettingsContext<T> settingsContext) {
		this.settingsContext = settingsContext;
	}

	public void setSettingsPageFactory(CommonSettingsPageFactory settingsPageFactory) {
		this.settingsPageFactory = settingsPageFactory;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * Tells the page that it is shown or hidden.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			pageVisible();
		} else {
			pageInvisible();
		}
	}

	@Override
	public boolean supports(ISettingsContext<T> settingsContext) {
		return true;
	}

	@Override
	public String toString() {
		return String.valueOf(getLabel());
	}

	/**
	 * Moves the values of the view into the model.
	 */
	protected abstract IValidationResult updateModel();

	/**
	 * Moves the values of the model into the view.
	 */
	protected abstract void updateView();
}
