/*
 * Builds a preferences page from a UIDL description. createControl resolves the configured UIDL
 * name to a locator, deserializes the tree, and asks the toolkit for a renderer, a view updater
 * and a model updater. The renderer walks the tree once to build the page's control and stores
 * each widget on its node. The two updaters later walk the same tree: the view one on
 * basicUpdateView pushes binding values into widgets, and the model one on basicUpdateModel writes
 * widget state back. Each toolkit object is optional, and a missing one simply skips its step.
 */
package com.rentatix.claptz.common.preferences.uidl;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.uidl.io.UIDLIO;
import de.obvara.uidl.model.UIDLScope;
import de.obvara.uidl.model.UIDLUI;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class UIDLPreferencesPage extends CommonPreferencesPage {
	private static final ILogger Log = PACKAGE.Log;

	private ILocator uidlLocator;
	private UIDLUI uidlUI;

	private String uidlName;

	// the widget renderer for this page
	private IPreferencesPageRenderer renderer;
	private IPreferencesPageUpdateView updateView;
	private IPreferencesPageUpdateModel updateModel;

	/**
	 * Runs the superclass update first and returns its validation result unchanged, because the
	 * UIDL walk only writes widget values into bindings and adds nothing to that result. It needs
	 * the UIDL tree loaded, which createControl does before it creates the updater.
	 */
	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		if (getUpdateModel() != null) {
			getUidlUI().accept(getUpdateModel());
		}
		return result;
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// A null view updater skips the UIDL walk, but the superclass update has already run.
		if (getUpdateView() == null) {
			return;
		}
		getUidlUI().accept(getUpdateView());
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Keeps the name already set when the element has no uidl attribute, whereas the label is
		// reset to null when its attribute is absent.
		setUidlName(element.attributeValue("uidl", getUidlName()));
		setLabel(element.attributeValue("label", null));

	}

	@Override
	protected void createControl(Composite parent) {
		try {
			// The locator is kept so callers can see where the tree came from. A read failure is
			// rethrown unchecked, so the page gets no control at all.
			ILocator locator = getSettingsPageFactory().createLocatorGlobal(getUidlName());
			setUidlLocator(locator);
			setUidlUI(new UIDLIO().deserialize(locator));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// All three visitors are created only after the tree is loaded, and each create method
		// depends only on the toolkit and this page.
		setRenderer(createRenderer(parent));
		setUpdateView(createUpdateView());
		setUpdateModel(createUpdateModel());

		// Without a renderer no control is set; otherwise the tree's accept result is taken as the
		// page's root SWT control.
		if (getRenderer() != null) {
			setControl((Control) getUidlUI().accept(getRenderer()));
		}
	}

	/**
	 * Create the renderer and attach it to the parent composite.
	 */
	protected IPreferencesPageRenderer createRenderer(Composite parent) {
		// A null from the toolkit is passed through, and createControl then skips rendering.
		IPreferencesPageRenderer renderer = (IPreferencesPageRenderer) Toolkit.get().createToolkitObject(
				IPreferencesPageRenderer.class, IPreferencesPageRenderer.class, null);
		if (renderer == null) {
			return null;
		}
		renderer.setContainer(parent);
		return renderer;
	}

	protected IPreferencesPageUpdateModel createUpdateModel() {
		IPreferencesPageUpdateModel updateModel = (IPreferencesPageUpdateModel) Toolkit.get().createToolkitObject(
				IPreferencesPageUpdateModel.class, IPreferencesPageUpdateModel.class, null);
		if (updateModel == null) {
			return null;
		}
		// Root scope whose value is this page; during a walk, containers push child scopes beneath
		// it.
		updateModel.setScope(new UIDLScope(null, this, null));
		return updateModel;
	}

	protected IPreferencesPageUpdateView createUpdateView() {
		IPreferencesPageUpdateView updateView = (IPreferencesPageUpdateView) Toolkit.get().createToolkitObject(
				IPreferencesPageUpdateView.class, IPreferencesPageUpdateView.class, null);
		if (updateView == null) {
			return null;
		}
		updateView.setScope(new UIDLScope(null, this, null));
		return updateView;
	}

	/**
	 * Returns the page's preferences object, not the page itself.
	 */
	public Object getObject() {
		return getPreferences();
	}

	public IPreferencesPageRenderer getRenderer() {
		return renderer;
	}

	public ILocator getUidlLocator() {
		return uidlLocator;
	}

	public String getUidlName() {
		return uidlName;
	}

	public UIDLUI getUidlUI() {
		return uidlUI;
	}

	public IPreferencesPageUpdateModel getUpdateModel() {
		return updateModel;
	}

	public IPreferencesPageUpdateView getUpdateView() {
		return updateView;
	}

	protected void setRenderer(IPreferencesPageRenderer renderer) {
		this.renderer = renderer;
	}

	public void setUidlLocator(ILocator uidlLocator) {
		this.uidlLocator = uidlLocator;
	}

	public void setUidlName(String uidlName) {
		this.uidlName = uidlName;
	}

	public void setUidlUI(UIDLUI uidlUI) {
		this.uidlUI = uidlUI;
	}

	public void setUpdateModel(IPreferencesPageUpdateModel updateModel) {
		this.updateModel = updateModel;
	}

	public void setUpdateView(IPreferencesPageUpdateView updateView) {
		this.updateView = updateView;
	}

}
