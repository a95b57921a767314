package com.rentatix.application.wizard;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Wizard page that binds a CommonLocatorControl to the argument named by argumentNameLocator.
 */
abstract public class CommonLocatorPage extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/** The base for resolving relative default paths */
	private ILocator baseLocator;

	/** The name of the property holding the locator to be selected */
	private String argumentNameLocator;

	/** The set of supported filter extensions for display in the file dialog */
	private String[] filterExtensions;

	/** The set of supported filter names for display in the file dialog */
	private String[] filterNames;

	/** The control used for the wizard page */
	private CommonLocatorControl locatorControl;

	/** Commit this page immediately after the selection of a path? */
	private boolean commitImmediately;

	/**
	 * @param pageName
	 */
	protected CommonLocatorPage(String pageName) {
		super(pageName);
	}

	protected Control basicCreateControlBody(Composite theParent) {
		// create the basic composite
		Composite composite = new Composite(theParent, SWT.NONE);

		// The layout
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		// the location control
		locatorControl = basicCreateLocatorControl(composite);
		GridData gridData = new GridData(SWT.FILL,
				SWT.NONE, true, false);
		locatorControl.setLayoutData(gridData);
		locatorControl.setFilterExtensions(getFilterExtensions());
		locatorControl.setFilterNames(getFilterNames());

		// Page completion follows the control's complete flag.
		locatorControl.addNotificationListener(AttributeChangedEvent.ID,
				new AttributeChangeListener(CommonLocatorControl.ATTR_COMPLETE) {
					@Override
					public void handleAttributeChange(AttributeChangedEvent event) {
						setPageComplete(locatorControl.isComplete());
					}
				});
		if (isCommitImmediately()) {
			// With immediate commit, every path change is written to the args at once and the
			// buttons are refreshed.
			locatorControl.addNotificationListener(AttributeChangedEvent.ID,
					new AttributeChangeListener(
							CommonLocatorControl.ATTR_PATH) {
						@Override
						public void handleAttributeChange(
								AttributeChangedEvent event) {
							pageCommit();
							getContainer().updateButtons();
						}
					});
		}

		locatorControl
				.addNotificationListener(AttributeChangedEvent.ID,
						new AttributeChangeListener(CommonLocatorControl.ATTR_MESSAGE) {
							@Override
							public void handleAttributeChange(
									AttributeChangedEvent event) {
								String message = locatorControl.getMessage();
								int messageType = locatorControl
										.getMessageType();
								setMessage(message, messageType);
							}
						});

		// initialize from the existing values
		readValues();
		return composite;
	}

	abstract protected CommonLocatorControl basicCreateLocatorControl(
			Composite theParent);

	@Override
	protected Control createControlBody(Composite theParent) {
		return basicCreateControlBody(theParent);
	}

	/**
	 * @return the argumentNameLocator
	 */
	public String getArgumentNameLocator() {
		return argumentNameLocator;
	}

	/**
	 * @return the baseLocator
	 */
	public ILocator getBaseLocator() {
		if (baseLocator == null) {
			// By default, relative paths resolve against the profile directory.
			baseLocator = new FileLocator(FileEnvironment.get().getProfileDir());
		}
		return baseLocator;
	}

	/**
	 * The path currently selected in the {@link CommonLocatorControl}.
	 * 
	 * @return
	 */
	protected String getCurrentPath() {
		return getLocatorControl().getCurrentPath();
	}

	protected String getDefaultPath() {
		String defaultPath = null;
		// get from default property
		ILocator locator = ArgTools.getLocator(getArgs(),
				getArgumentNameLocator(), null,
				ApplicationLocatorFactory.get());
		if (locator != null) {
			// A relative locator name is resolved against the base locator. The result is "" when
			// no locator argument is present, never null.
			if (!new File(locator.getFullName()).isAbsolute()) {
				locator = getBaseLocator().getChild(locator.getFullName());
			}
			defaultPath = locator.getFullName();
		}
		if (defaultPath == null) {
			defaultPath = "";
		}
		return defaultPath;
	}

	/**
	 * @return the filterExtensions
	 */
	public String[] getFilterExtensions() {
		if (filterExtensions == null) {
			filterExtensions = new String[] { "*.*" }; //$NON-NLS-1$
		}
		return filterExtensions;
	}

	/**
	 * @return
	 */
	public String[] getFilterNames() {
		return filterNames;
	}

	protected CommonLocatorControl getLocatorControl() {
		return locatorControl;
	}

	public String getSkipPageLabel() {
		return Msg.getString("CommonLocatorPage.SkipPageLabel");
	}

	/**
	 * @return the commitImmediately
	 */
	public boolean isCommitImmediately() {
		return commitImmediately;
	}

	/**
	 * Commit the path displayed to the arguments.
	 */
	@Override
	protected boolean pageCommit() {
		// Stores the raw path string, not a locator, under the argument name.
		getArgs().put(getArgumentNameLocator(), getCurrentPath());
		return super.pageCommit();
	}

	/**
	 * This page has become visible. We will initialize the state of the page
	 * based on the defaults taken from the arg object.
	 * 
	 * @see com.rentatix.claptz.common.wizard.swt.CommonWizardPage#pageVisible()
	 */
	@Override
	protected void pageVisible() {
		super.pageVisible();

		// current path is empty -- we assume a very first call
		if (StringTools.isEmpty(getCurrentPath())) {
			// take the default from args
			String defaultPath = getDefaultPath();
			// An empty default still goes through setCurrentPath, so checkPath runs and sets the
			// complete and message state.
			if (StringTools.isEmpty(defaultPath)) {
				setCurrentPath(defaultPath);
			} else {
				// we have a value set. Make it absolute and configure the
				// control so that it has the default path set.
				defaultPath = new File(defaultPath).getAbsolutePath();
				setCurrentPath(defaultPath);
			}
		}

		// just to be sure
		getLocatorControl().setFocus();
	}

	/**
	 * Initialize the control from an existing arguments object.
	 */
	protected void readValues() {
	}

	public void setArgumentNameLocator(String name) {
		this.argumentNameLocator = name;
	}

	/**
	 * @param baseLocator
	 *            the baseLocator to set
	 */
	public void setBaseLocator(ILocator baseLocator) {
		this.baseLocator = baseLocator;
	}

	/**
	 * @param commitImmediately
	 *            the commitImmediately to set
	 */
	public void setCommitImmediately(boolean commitImmediately) {
		this.commitImmediately = commitImmediately;
	}

	protected void setCurrentPath(String path) {
		getLocatorControl().setCurrentPath(path);
	}

	/**
	 * @param extensions
	 *            the filterExtensions to set
	 */
	public void setFilterExtensions(String[] extensions) {
		this.filterExtensions = extensions;
	}

	/**
	 * @param names
	 *            the filterNames to set
	 */
	public void setFilterNames(String[] names) {
		this.filterNames = names;
	}

	/**
	 * Provide using instances with a means to set the completion state directly
	 */
	@Override
	public void setPageComplete(boolean complete) {
		// Skips the super call when the state is unchanged, which avoids redundant button updates.
		if (isPageComplete() != complete) {
			super.setPageComplete(complete);
		}
	}
}
