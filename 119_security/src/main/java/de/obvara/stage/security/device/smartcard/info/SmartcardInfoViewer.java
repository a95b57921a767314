/*
 * Shows the issuer, type, operating system and serial number of the card behind an ICardConnection
 * as a two-column grid of caption and value labels. createControl builds the labels once, and
 * basicUpdateView fills them from the card product that CardProductTools finds and its
 * ICardStateApplication. A null value clears every label. The static getCardSerial repeats the
 * serial lookup for callers that have no viewer.
 */
package de.obvara.stage.security.device.smartcard.info;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardOperatingSystem;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SmartcardInfoViewer extends Viewer<ICardConnection> {

	static private final ILogger Log = PACKAGE.Log;
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * These value labels are assigned in createControl and rewritten by basicUpdateView.
	 */
	private Label cIssuer;
	private Label cType;
	private Label cCardSerial;
	private Label cCardOS;
	

	public SmartcardInfoViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected Control createControl(Composite parent, int style) {

		Composite panel = new Composite(parent, SWT.NONE);
			panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// With two columns, each caption label and the value label after it form one row, so
			// the order in which they are created sets the row order.
			GridLayout layout = new GridLayout(2, false);
			SWTTools.configureLayout(layout, false);
			panel.setLayout(layout);

			// issuer
			new Label(panel, SWT.NONE).setText(Msg
					.getString(SmartcardInfoPropertiesPage.class.getSimpleName()
							+ ".LabelIssuer"));
			this.cIssuer = new Label(panel, SWT.NONE);

			// type
			new Label(panel, SWT.NONE).setText(Msg
					.getString(SmartcardInfoPropertiesPage.class.getSimpleName()
							+ ".LabelType"));
			this.cType = new Label(panel, SWT.NONE);

			// card OS
			new Label(panel, SWT.NONE).setText(Msg
					.getString(SmartcardInfoPropertiesPage.class.getSimpleName()
							+ ".LabelCardOS"));
			this.cCardOS = new Label(panel, SWT.NONE);

			// serial
			new Label(panel, SWT.NONE).setText(Msg
					.getString(SmartcardInfoPropertiesPage.class.getSimpleName()
							+ ".LabelCardSerial"));
			this.cCardSerial = new Label(panel, SWT.NONE);

		return panel;
	}

	@Override
	public Composite getControl() {
		// This cast holds because createControl returns a Composite.
		return (Composite)super.getControl();
	}

	@Override
	protected void basicUpdateView() {
		// A null value clears all four labels, for example when no connection is active.
		if (getValue() == null) {
			cIssuer.setText("");
			cType.setText("");
			cCardSerial.setText("");
			cCardOS.setText("");
			return;
		}
		// If getCardProduct or createCardApplication throws, the labels keep their previous text
		// and the exception is only logged as a warning.
		try {
			ICardProduct cardProduct = CardProductTools
					.getCardProduct(getValue());
			ICardStateApplication cardStateApplication = cardProduct
					.createCardApplication(getValue(),
							ICardStateApplication.class);

			cIssuer.setText(cardStateApplication.getIssuer());
			cType.setText(cardStateApplication.getName());
			cCardSerial.setText(cardStateApplication.getSerialNumber());

			ICardOperatingSystem operatingSystem = cardProduct
					.getCardOperatingSystem();
			cCardOS.setText(operatingSystem.getName());
			// The layout is redone because the new texts can change label widths.
			getControl().layout();
		} catch (CardApplicationException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	/**
	 * Returns "" instead of throwing when the card application cannot be created.
	 */
	public static String getCardSerial(ICardConnection cardConnection) {
		try {
			ICardProduct cardProduct = CardProductTools
					.getCardProduct(cardConnection);
			ICardStateApplication cardStateApplication = cardProduct
					.createCardApplication(cardConnection,
							ICardStateApplication.class);
			return cardStateApplication.getSerialNumber();
		} catch (CardApplicationException e) {
			return "";
		}
	}

}
