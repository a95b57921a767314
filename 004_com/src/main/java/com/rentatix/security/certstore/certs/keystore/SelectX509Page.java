/*
 * Base page that shows certificates of the wizard's key store in a list and commits the selection.
 * Each time the page is shown, the store is closed and loaded again with the "storePassword"
 * argument, the subclass's getAvailableCertificates fills the list, and the first entry is
 * preselected. Selection changes refresh the wizard buttons. isPageComplete requires at least one
 * selected item. pageCommit puts the selected certificates under "selectors". With multiple
 * selection, Ctrl+A selects all.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.KeyStoreException;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

abstract public class SelectX509Page extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	public static final String PAGE_NAME = "SelectX509";

	private ListViewer list;

	/**
	 * The store loaded during the last pageVisible call.
	 */
	private IKeyStore facade;

	public SelectX509Page() {
		super(PAGE_NAME);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, 4);
		GridLayout parentGL = new GridLayout(1, false);
		SWTTools.configureLayout(parentGL, true);
		container.setLayout(parentGL);

		// The style is fixed from supportsMultipleSelection while the control is built, so
		// subclasses must answer without depending on page state.
		int style = SWT.V_SCROLL | SWT.BORDER;
		if (supportsMultipleSelection()) {
			style |= SWT.MULTI;
		} else {
			style |= SWT.SINGLE;
		}

		org.eclipse.swt.widgets.List listControl = new org.eclipse.swt.widgets.List(
				container, style);
		listControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		list = new ListViewer(listControl);
		list.setLabelProvider(new LabelProvider() {

			public String getText(Object element) {
				// List elements are the IX509Certificate objects from getAvailableCertificates,
				// shown by their subject label.
				return CertificateTools
						.getSubjectLabel((IX509Certificate) element);
			}

		});
		list.setContentProvider(new ArrayContentProvider());
		list.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				getWizard().getContainer().updateButtons();
			}
		});
		if (supportsMultipleSelection()) {
			listControl.addKeyListener(new KeyAdapter() {

				public void keyPressed(KeyEvent e) {
					// Ctrl+A selects every row, and doit=false stops the widget's default handling
					// of the key.
					if (e.keyCode == 'a' && ((e.stateMask & SWT.CTRL) != 0)) {
						list.getList().selectAll();
						e.doit = false;
					}
				}
			});
		}
		setControl(container);
	}

	abstract protected java.util.List<IX509Certificate> getAvailableCertificates(
			IKeyStore store);

	@Override
	public KeystoreWizard getWizard() {
		return (KeystoreWizard) super.getWizard();
	}

	@Override
	public boolean isPageComplete() {
		if (!isControlCreated()) {
			return false;
		}
		IStructuredSelection selection = (IStructuredSelection) list
				.getSelection();
		// At least one selected certificate is needed.
		if (selection == null || selection.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean pageCommit() {
		IStructuredSelection selection = (IStructuredSelection) list
				.getSelection();
		// The committed list holds the certificate objects themselves, under the "selectors" key.
		java.util.List selectors = selection.toList();
		getArgs().put("selectors", selectors);
		return super.pageCommit();
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void pageVisible() {
		super.pageVisible();
		setErrorMessage(null);
		// The input is cleared first, so a failed load shows an empty list rather than
		// certificates from an earlier store.
		list.setInput(null);
		facade = getWizard().getFacade();
		java.util.List certificates = null;
		if (facade != null) {
			// unlock the key store
			facade.close();
			try {
				facade.load(ArgTools.getSecretHide(getArgs(), "storePassword",
						Secret.EMPTY));
				certificates = getAvailableCertificates(facade);
			} catch (KeyStoreException e) {
				String msg = Msg.getString("SelectX509Page.ErrorIO"); //$NON-NLS-1$
				Log.log(Level.WARN, msg, new Object[] { e });
				setErrorMessage(msg);
			} catch (IOException e) {
				String msg = Msg.getString("SelectX509Page.ErrorIO"); //$NON-NLS-1$
				Log.log(Level.WARN, msg, new Object[] { e });
				setErrorMessage(msg);
			}
		}
		if (certificates == null) {
			certificates = new ArrayList();
		}
		list.setInput(certificates);
		// The first certificate is preselected, so the page is complete without user action
		// whenever the list is not empty.
		if (certificates.size() > 0) {
			list.setSelection(new StructuredSelection(certificates.get(0)));
		}
	}

	abstract protected boolean supportsMultipleSelection();
}
