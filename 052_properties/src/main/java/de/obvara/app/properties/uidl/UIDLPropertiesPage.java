/*
 * Builds a properties page from a UIDL description and keeps it in step with its data. Creating
 * the component loads the description named by uidlName and renders it into UI components under
 * the given parent. It also creates the two update visitors. basicUpdateView and basicUpdateModel
 * then walk the same loaded tree, copying values from model to widget or from widget to model.
 * Those updates do nothing until the component has been created, since the visitors are only set
 * there or through their setters.
 */
package de.obvara.app.properties.uidl;

import de.obvara.app.properties.common.CommonPropertiesPage;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.NLSMessageResolver;
import de.obvara.tools.expression.NLSStringResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.uidl.io.UIDLIO;
import de.obvara.uidl.model.UIDLScope;
import de.obvara.uidl.model.UIDLUI;

import java.io.IOException;

public class UIDLPropertiesPage<M, C, T> extends CommonPropertiesPage<M, C, T> {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Loaded description tree; rendering and both update passes visit this same instance, so it
	 * must be set before any of them run.
	 */
	private UIDLUI uidlUI;

	private IPropertiesPageRenderer renderer;

	private IPropertiesPageUpdateView updateView;

	private IPropertiesPageUpdateModel updateModel;

	private ILocator uidlLocator;

	/**
	 * Name resolved through the factory's global locator; it is set by the factory and may be
	 * replaced by configure.
	 */
	private String uidlName;

	@Override
	protected T basicCreateComponent(C parent) {
		// A failed load is rethrown unchecked, so component creation stops before any renderer or
		// visitor is made.
		try {
			ILocator locator = getFactory().createLocatorGlobal(getUidlName());
			setUidlLocator(locator);
			setUidlUI(new UIDLIO().deserialize(locator));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Only the renderer receives the parent as its container; the update visitors work through
		// a scope on the activity instead.
		setRenderer(createRenderer(parent));
		setUpdateView(createUpdateView());
		setUpdateModel(createUpdateModel());
		// Rendering returns the object built for the root of the description, which is cast to the
		// page's component type T without a check.
		return (T) getUidlUI().accept(getRenderer());
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// No update model exists before basicCreateComponent has run, so until then only the
		// inherited update happens.
		if (getUpdateModel() == null) {
			return;
		}
		getUidlUI().accept(getUpdateModel());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Same guard as in basicUpdateModel, for the view-side visitor.
		if (getUpdateView() == null) {
			return;
		}
		getUidlUI().accept(getUpdateView());
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// The current name is passed as the fallback value, while the label's fallback below is
		// null.
		setUidlName(element.attributeValue("uidl", getUidlName()));
		setLabel(element.attributeValue("label", null));
	}

	/**
	 * Asks the toolkit for its implementation of the renderer interface and gives it the parent as
	 * container; subclasses may override this to supply another renderer.
	 */
	protected IPropertiesPageRenderer createRenderer(C parent) {
		IPropertiesPageRenderer renderer = (IPropertiesPageRenderer) Toolkit.get()
				.createToolkitObject(IPropertiesPageRenderer.class,
						IPropertiesPageRenderer.class, null);
		renderer.setContainer(parent);
		return renderer;
	}

	protected IPropertiesPageUpdateModel createUpdateModel() {
		IPropertiesPageUpdateModel updateModel = (IPropertiesPageUpdateModel) Toolkit
				.get()
				.createToolkitObject(IPropertiesPageUpdateModel.class,
						IPropertiesPageUpdateModel.class, null);
		// Resolvers for localized strings and messages, both using the factory's class loader, are
		// registered under the keys nlsstr and nlsmsg and decorated together with the shared
		// ExpressionEvaluator into one TaggedStringEvaluator.
		MapResolver resolver = new MapResolver(true);
		resolver.put("nlsstr", new NLSStringResolver(getFactory() //$NON-NLS-1$
				.getClassLoader()));
		resolver.put("nlsmsg", new NLSMessageResolver(getFactory() //$NON-NLS-1$
				.getClassLoader()));
		TaggedStringEvaluator evaluator = TaggedStringEvaluator
				.decorate(new IStringEvaluator[] { resolver, ExpressionEvaluator.get() });
		// The root scope has no parent and holds the activity as its object; container visits push
		// child scopes beneath it.
		updateModel.setScope(new UIDLScope(null, getActivity(), evaluator));
		return updateModel;
	}

	/**
	 * Builds the same evaluator and root scope as createUpdateModel, but for the view-side
	 * visitor; the two scopes are separate instances.
	 */
	protected IPropertiesPageUpdateView createUpdateView() {
		IPropertiesPageUpdateView updateView = (IPropertiesPageUpdateView) Toolkit
				.get()
				.createToolkitObject(IPropertiesPageUpdateView.class,
						IPropertiesPageUpdateView.class, null);
		MapResolver resolver = new MapResolver(true);
		resolver.put("nlsstr", new NLSStringResolver(getFactory() //$NON-NLS-1$
				.getClassLoader()));
		resolver.put("nlsmsg", new NLSMessageResolver(getFactory() //$NON-NLS-1$
				.getClassLoader()));
		TaggedStringEvaluator evaluator = TaggedStringEvaluator
				.decorate(new IStringEvaluator[] { resolver, ExpressionEvaluator.get() });
		updateView.setScope(new UIDLScope(null, getActivity(), evaluator));
		return updateView;
	}

	public IPropertiesPageRenderer getRenderer() {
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

	public IPropertiesPageUpdateModel getUpdateModel() {
		return updateModel;
	}

	public IPropertiesPageUpdateView getUpdateView() {
		return updateView;
	}

	protected void setRenderer(IPropertiesPageRenderer renderer) {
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

	public void setUpdateModel(IPropertiesPageUpdateModel updateModel) {
		this.updateModel = updateModel;
	}

	public void setUpdateView(IPropertiesPageUpdateView updateView) {
		this.updateView = updateView;
	}

}
