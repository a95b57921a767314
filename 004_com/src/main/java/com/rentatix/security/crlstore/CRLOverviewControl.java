/*
 * Composite that shows a CRL's issuer, this-update time and next-update time as a labelled info
 * set. The constructor stores the CRL and then calls initialize, which builds the info set from
 * it. The info set goes to an InfoSetControl that fills the composite.
 */
package com.rentatix.security.crlstore;

import com.rentatix.security.app.validation.details.InfoSetControl;

import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CRLOverviewControl extends Composite {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private IX509CRL crl;

	public CRLOverviewControl(Composite parent, IX509CRL crl) {
		super(parent, SWT.NONE);
		// Must be set before initialize, since createInfoSet reads it.
		this.crl = crl;
		initialize();
	}

	protected IInfoSet createInfoSet(IX509CRL crl) {
		InfoSet infoSet = new InfoSet();
		X500PrincipalInfo issuerInfo = new X500PrincipalInfo(crl
				.getIssuerX500Principal());
		String commonName = issuerInfo.getCommonName();
		// Falls back to the full issuer name when the principal's common name is missing or empty.
		if ((commonName == null) || (commonName.length() == 0)) {
			commonName = issuerInfo.getName();
		}

		infoSet.addInfo(new Info(Msg.getString("CRLOverviewControl.LabelIssuer"),
				commonName));
		infoSet
				.addInfo(new Info(
						Msg.getString("CRLOverviewControl.LabelThisUpdate"),
						format(crl.getThisUpdate())));
		infoSet
				.addInfo(new Info(
						Msg.getString("CRLOverviewControl.LabelNextUpdate"),
						format(crl.getNextUpdate())));
		return infoSet;
	}

	protected String format(Date date) {
		// A missing date, such as an absent next update, becomes a null value in the info set.
		if (date == null) {
			return null;
		}
		// Uses the default locale's date and time style.
		return DateFormat.getDateTimeInstance().format(date);
	}

	public IX509CRL getCrl() {
		return crl;
	}

	protected void initialize() {
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		this.setLayout(layout);
		IInfoSet infoSet = createInfoSet(crl);

		InfoSetControl infoSetControl = new InfoSetControl(this, infoSet,
				false);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		infoSetControl.setLayoutData(gd);
	}

}
