/*
 * Wizard page that lets the user choose between a self-signed certificate and one signed by a
 * digest signer. It extends ProcessorFactorySelectionPage and nests the superclass's factory
 * selection under the second radio button. That nested control is enabled only while the digest
 * option is chosen. getSelectedFactory returns the superclass's factory in that case and null
 * otherwise. pageVisible picks the starting option from the wizard's current selection factory.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CertificateSignerSelectionPage extends ProcessorFactorySelectionPage {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private Button selfSignedButton;

	private Button digestSignerButton;

	private Composite digestSignerSelectionControl;

	public CertificateSignerSelectionPage(String pageName) {
		super(pageName);
	}

	@Override
	protected Composite createPageContentControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, true);
		composite.setLayout(gridLayout);

		selfSignedButton = new Button(composite, SWT.RADIO);
		selfSignedButton.setText(Msg.getString("CertificateSignerSelectionPage.LabelSelfSigned"));
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		selfSignedButton.setLayoutData(data);

		selfSignedButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				update(selfSignedButton);
			};

		});

		digestSignerButton = new Button(composite, SWT.RADIO);
		digestSignerButton.setText(Msg.getString("CertificateSignerSelectionPage.LabelDigestSigner"));
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		digestSignerButton.setLayoutData(data);

		digestSignerButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				update(digestSignerButton);
			};

		});

		// This bordered composite holds the superclass's selection content, created inside it, so
		// that content sits grouped under the digest signer option.
		Composite digestSignerComposite = new Composite(composite, SWT.BORDER);
		digestSignerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		digestSignerComposite.setLayout(gridLayout);
		digestSignerSelectionControl = super.createPageContentControl(digestSignerComposite);
		digestSignerSelectionControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return composite;
	}

	/**
	 * The nested factory selection is disabled together with the radio button, so no factory can
	 * be picked while self-signed is chosen.
	 */
	protected void deselectDigestSignerButton() {
		digestSignerButton.setSelection(false);
		SWTTools.setEnabled(digestSignerSelectionControl, false);
	}

	protected void deselectSelfSignedButton() {
		selfSignedButton.setSelection(false);
	}

	@Override
	protected IFactory getSelectedFactory() {
		// A null result covers both self-signed and the case where neither option is selected.
		if (selfSignedButton.getSelection()) {
			return null;
		}
		if (digestSignerButton.getSelection()) {
			return super.getSelectedFactory();
		}
		return null;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// A wizard without a selection factory opens on self-signed. Otherwise the digest signer
		// option and its nested selection are enabled.
		if (getWizard().getSelectionFactory() == null) {
			selectSelfSignedButton();
		} else {
			selectDigestSignerButton();
		}

	}

	protected void selectDigestSignerButton() {
		digestSignerButton.setSelection(true);
		SWTTools.setEnabled(digestSignerSelectionControl, true);
		deselectSelfSignedButton();
	}

	protected void selectSelfSignedButton() {
		selfSignedButton.setSelection(true);
		deselectDigestSignerButton();
	}

	/**
	 * Both radio listeners call this method. It applies the matching select method, which also
	 * clears the other option, and then refreshes the wizard buttons so they reflect the new
	 * choice.
	 */
	protected void update(Control control) {
		if (control == selfSignedButton) {
			selectSelfSignedButton();
		}
		if (control == digestSignerButton) {
			selectDigestSignerButton();
		}
		getWizard().getContainer().updateButtons();
	}

}
