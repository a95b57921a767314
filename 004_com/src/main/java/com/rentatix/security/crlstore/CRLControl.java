/*
 * Builds a tab folder for one CRL node. If the node resolves to a CRL, it shows overview, details
 * and extensions tabs; otherwise it shows an error tab. The folder is created before anything else
 * because every tab is added to it through createTabComposite. initCRL must run before the content
 * tabs, which read the resolved CRL through getCRLImpl. Disposing the control disposes the folder
 * and, with it, all of its tabs.
 */
package com.rentatix.security.crlstore;

import com.rentatix.security.app.validation.details.common.CRLDetailsControl;
import com.rentatix.security.app.validation.details.common.ExtensionControl;

import de.obvara.security.crl.IX509CRL;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class CRLControl implements ICRLControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IX509CRLNode crl;

	private CRLStoreDialog context;

	private TabFolder folder;

	/**
	 * Resolved CRL behind the node. It is set by initCRL and stays null until then, or if the node
	 * has no CRL.
	 */
	private IX509CRL crlImpl;

	public CRLControl(Composite parent, IX509CRLNode crl,
			CRLStoreDialog context) {
		this.crl = crl;
		this.context = context;
		initialize(parent);
	}

	/**
	 * Empty hook, called after the standard tabs on the success path and after the error tab on
	 * the failure path.
	 */
	protected void createAdditionalTabs() {
	}

	/**
	 * Create a new Tab called <code>pLabel</code> in the tabs view.
	 * 
	 * @param pLabel
	 *            The name of the new tab.
	 * @return A Composite control which is the child of the tabs view.
	 */
	protected Composite createTabComposite(String pLabel) {
		// The tab item and its content composite both have the folder as parent; setControl makes
		// the composite the tab's page.
		final TabItem tabItem = new TabItem(folder, SWT.NULL);
		tabItem.setText(pLabel);

		final Composite parent = new Composite(folder, SWT.NONE);
		tabItem.setControl(parent);

		GridLayout gridLayout = new GridLayout();
		SWTTools.configureLayout(gridLayout, true);
		parent.setLayout(gridLayout);

		return parent;
	}

	protected void createTabDetail() {
		Composite parent;
		parent = createTabComposite(Msg
				.getString("CRLControl.LabelTabDetails"));
		CRLDetailsControl detailControl = new CRLDetailsControl(parent,
				getCRLImpl());
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		detailControl.setLayoutData(gd);
	}

	protected void createTabError(Exception e) {
		Composite parent;
		// Uses the overview tab's label, so the error appears where the overview would have been.
		parent = createTabComposite(Msg.getString("CRLControl.LabelTabCommon"));
		Label title = new Label(parent, SWT.SINGLE);
		title.setText(Msg.getString("CRLControl.LabelError"));
		// Copies the label's font in bold. The new Font is an operating-system resource that SWT
		// does not free with the label, so the dispose listener releases it.
		FontData fontData = title.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		final Font font = new Font(title.getDisplay(), fontData);
		title.setFont(font);
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				font.dispose();
			}
		});

		String message = e.getLocalizedMessage();
		// Without a message, the tab shows only the bold title.
		if (message != null) {
			Label messageLabel = new Label(parent, SWT.WRAP);
			messageLabel.setLayoutData(new GridData(GridData.FILL, SWT.NONE,
					true, false));
			messageLabel.setText(message);
		}
	}

	protected void createTabExtensions() {
		Composite parent;
		parent = createTabComposite(Msg
				.getString("CRLControl.LabelTabExtensions"));
		ExtensionControl extensionControl = new ExtensionControl(parent,
				getCRLImpl());
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		extensionControl.setLayoutData(gd);
	}

	protected void createTabOverview() {
		Composite parent;
		parent = createTabComposite(Msg.getString("CRLControl.LabelTabCommon"));
		CRLOverviewControl infoSetControl = new CRLOverviewControl(parent,
				getCRLImpl());
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		infoSetControl.setLayoutData(gd);
	}

	public void dispose() {
		// Disposing the folder disposes its tabs and labels, which fires the font dispose
		// listeners.
		folder.dispose();
	}

	public CRLStoreDialog getContext() {
		return context;
	}

	public IX509CRLNode getCrl() {
		return crl;
	}

	public IX509CRL getCRLImpl() {
		return crlImpl;
	}

	protected void initCRL() throws Exception {
		// A missing node and a node without a CRL raise separate messages, and either one becomes
		// the text of the error tab.
		if (getCrl() == null) {
			throw new Exception(Msg.getString("CRLControl.ErrorResolve"));
		}
		crlImpl = getCrl().getX509CRL();
		if (crlImpl == null) {
			throw new Exception(Msg.getString("CRLControl.ErrorNotAvailable"));
		}
	}

	private void initialize(Composite parent) {
		this.folder = new TabFolder(parent, SWT.NONE);
		try {
			initCRL();
			createTabOverview();
			createTabDetail();
			createTabExtensions();
			createAdditionalTabs();
		} catch (Exception e) {
			createTabError(e);
			createAdditionalTabs();
		}
	}

	public void submit() {
	}

}
