/*
 * Properties page that shows the certificates on a card connection by placing a
 * SmartcardCertificatesViewer as its only control and giving it the page's object.
 */
package de.obvara.stage.security.device.smartcard.info;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SmartcardCertificatesPropertiesPage
		extends
			CommonPropertiesPage<ICardConnection> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private SmartcardCertificatesViewer cCertificates;

	public SmartcardCertificatesPropertiesPage() {
		super();
		setLabel(Msg.getString("SmartcardCertificatesPropertiesPage.title")); //$NON-NLS-1$
	}

	protected void createControl(Composite parent) {

		cCertificates = new SmartcardCertificatesViewer(parent, SWT.BORDER);
		// The viewer fills both directions and takes extra space, so the certificate list grows
		// with the dialog.
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		cCertificates.getControl().setLayoutData(layoutData);

		setControl(cCertificates.getControl());

		// The page object is the card connection from which the viewer reads certificates; it is
		// passed only after the control exists.
		cCertificates.setValue(getObject());
	}
}
