/*
 * A wizard page base for choosing one factory from a list, with the widgets left to subclasses
 * through getSelectedFactory and setSelectedProcessorFactory. The choice is held by the
 * ProcessorFactorySelectionWizard: showing the page preselects the wizard's factory or else the
 * first one listed, and committing writes the page's selection back.
 */
package com.rentatix.claptz.common.wizard.swt;

import de.obvara.tools.factory.IFactory;

/**
 * A wizard page to select one of a set of factories.
 */
public abstract class CommonProcessorFactorySelectionPage extends CommonWizardPage {
	/**
	 * The <em>ID</em> to identify the UI element
	 */
	public final static String ID = CommonProcessorFactorySelectionPage.class.getName();

	/**
	 * The <code>general</code> page style
	 */
	public final static int STYLE_FULL = 0;

	/**
	 * The <code>light</code> page style
	 */
	public final static int STYLE_COMPACT = 1;

	private IFactory[] factories;

	private int style;

	public CommonProcessorFactorySelectionPage(final String title) {
		this(title, STYLE_FULL);
	}

	public CommonProcessorFactorySelectionPage(final String title, final int style) {
		super(title);
		this.style = style;
		setMayBeSkipped(true);
	}

	/**
	 * Going back cancels the page's pending changes and always allows leaving.
	 */
	protected boolean backPressed() {
		pageCancel();
		return true;
	}

	public IFactory[] getFactories() {
		return factories;
	}

	protected abstract IFactory getSelectedFactory();

	@Override
	public ProcessorFactorySelectionWizard getWizard() {
		return (ProcessorFactorySelectionWizard) super.getWizard();
	}

	@Override
	public boolean isPageComplete() {
		// When the wizard requires a choice, either a selection on the page or one already stored
		// in the wizard completes it.
		if (getWizard().isSelectionRequired()) {
			return getSelectedFactory() != null || getWizard().getSelectionFactory() != null;
		} else {
			return super.isPageComplete();
		}
	}

	@Override
	public boolean isSkipPage() {
		// The page is never skipped until the wizard holds a factory.
		if (getWizard().getSelectionFactory() == null) {
			return false;
		}
		return super.isSkipPage();
	}

	protected boolean isStyleFull() {
		return style == STYLE_FULL;
	}

	@Override
	protected boolean pageCommit() {
		getWizard().setSelectionFactory(getSelectedFactory());
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		IFactory selectionFactory = getWizard().getSelectionFactory();
		// setFactories must have been called before the page is shown; an empty array leaves
		// nothing preselected.
		if ((selectionFactory == null) && (factories.length > 0)) {
			selectionFactory = factories[0];
		}
		if (selectionFactory != null) {
			setSelectedProcessorFactory(selectionFactory);
		}
	}

	public void setFactories(IFactory[] factories) {
		this.factories = factories;
	}

	/**
	 * Mark <code>processorFactory</code> as selected
	 * 
	 * @param processorFactory
	 */
	protected abstract void setSelectedProcessorFactory(IFactory processorFactory);
}
