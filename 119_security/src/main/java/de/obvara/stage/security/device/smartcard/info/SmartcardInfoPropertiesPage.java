/*
 * Provides a property page for an ICardConnection that hosts a SmartcardInfoViewer and fills it
 * with the page's object. getCardSerial reads the serial number through the card product's
 * ICardStateApplication and returns an empty string on a CardApplicationException.
 */
package de.obvara.stage.security.device.smartcard.info;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SmartcardInfoPropertiesPage extends
		CommonPropertiesPage<ICardConnection> {

	static private final IMessageBundle Msg = PACKAGE.Messages;
	@SuppressWarnings("unused")
	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Created in createControl, which also makes its control the page control.
	 */
	private SmartcardInfoViewer cInfo;

	public SmartcardInfoPropertiesPage() {
		setLabel(Msg
				.getString(SmartcardInfoPropertiesPage.class.getSimpleName()
						+ ".title"));
	}


	@Override
	protected void createControl(Composite parent) {

		cInfo = new SmartcardInfoViewer(parent, SWT.BORDER);

		{
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			// These hints ask for a preferred size of 500 by 200 pixels while still letting the
			// viewer fill and grow.
			gridData.widthHint = 500;
			gridData.heightHint = 200;
			cInfo.getControl().setLayoutData(gridData);
		}
		setControl(cInfo.getControl());
		// The value is set after the control is registered, and the viewer then fills its labels
		// from the connection.
		cInfo.setValue(getObject());
	}

	/**
	 * Uses the same lookup as SmartcardInfoViewer.getCardSerial: product, then card state
	 * application, then serial, with "" on failure.
	 */
	protected String getCardSerial(ICardConnection cardConnection) {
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
