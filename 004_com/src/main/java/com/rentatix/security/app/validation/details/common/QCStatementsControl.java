/*
 * Lists the QC statements of a qualified certificate as six label and value rows: stored on SSCD,
 * ICCSN, monetary limit, retention period, generation date and limited liability. Each row is
 * created with a default text that is only overwritten when the info holds a value. All six rows
 * therefore always appear, in that fixed order. The info is stored before initialize() runs, so
 * createInfoSet can read it through getInfo().
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.InfoSetBasedControl;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.validation.IQCInfo;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import java.text.DateFormat;
import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class QCStatementsControl extends InfoSetBasedControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IQCInfo info;

	/**
	 * Shared by every instance and set up once in the static block below.
	 */
	private static NumberFormat CURRENCY_FORMAT = null;

	static {
		CURRENCY_FORMAT = NumberFormat.getInstance();
		// At least one integer digit and exactly two fraction digits: under an English default
		// locale 1500 prints as 1,500.00 and 0.5 as 0.50.
		CURRENCY_FORMAT.setMinimumIntegerDigits(1);
		CURRENCY_FORMAT.setMinimumFractionDigits(2);
		CURRENCY_FORMAT.setMaximumFractionDigits(2);
	}

	/**
	 * Date and time in the default locale's default style, shared by every instance.
	 */
	private static DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

	public QCStatementsControl(Composite parent, IQCInfo info) {
		super(parent, SWT.NONE);
		this.info = info;
		initialize();
	}

	@Override
	protected IInfoSet createInfoSet() {
		InfoSet result = new InfoSet();
		// stored on sscd
		Info c = new Info(Msg.getString("QCStatementsControl.LabelStoredOnSSCD"), //$NON-NLS-1$
				Msg.getString("QCStatementsControl.LabelNone")); //$NON-NLS-1$
		// The default is the "none" text, and only a true flag changes it to "yes", so false still
		// reads as none rather than no.
		if (getInfo().isStoredOnSSCD()) {
			c.setText(Msg.getString("QCStatementsControl.LabelYes")); //$NON-NLS-1$
		}
		result.addInfo(c);
		// iccsn
		c = new Info(Msg.getString("QCStatementsControl.LabelICCSN"), //$NON-NLS-1$
				Msg.getString("QCStatementsControl.LabelNone")); //$NON-NLS-1$
		if (getInfo().getICCSN() != null) {
			// The ICCSN bytes are shown as a hex string.
			c.setText(HexTools.bytesToHexString(getInfo().getICCSN()));
		}
		result.addInfo(c);
		// monetary limit
		c = new Info(Msg.getString("QCStatementsControl.LabelMonetaryLimit"), //$NON-NLS-1$
				Msg.getString("QCStatementsControl.LabelNone")); //$NON-NLS-1$
		// -1 marks an absent limit; any other value, including 0, shows the currency code, a space
		// and the formatted amount, e.g. EUR with 1500 gives "EUR 1,500.00" under an English
		// locale.
		if (getInfo().getLimitValue() != -1) {
			c.setText(getInfo().getLimitCurrency() + " " //$NON-NLS-1$
					+ CURRENCY_FORMAT.format(getInfo().getLimitValue()));
		}
		result.addInfo(c);
		// retention period
		c = new Info(Msg.getString("QCStatementsControl.LabelRetentionPeriod"), //$NON-NLS-1$
				Msg.getString("QCStatementsControl.LabelNone")); //$NON-NLS-1$
		// -1 marks an absent period; any other number is passed as a string into a localized
		// message.
		if (getInfo().getRetentionPeriod() != -1) {
			c
					.setText(Msg
							.getString(
									"QCStatementsControl.ValueRetentionPeriod", String.valueOf(getInfo().getRetentionPeriod()))); //$NON-NLS-1$
		}
		result.addInfo(c);
		// generation date
		c = new Info(Msg.getString("QCStatementsControl.LabelGenerationDate"), //$NON-NLS-1$
				Msg.getString("QCStatementsControl.LabelNone")); //$NON-NLS-1$
		if (getInfo().getGenerationDate() != null) {
			c.setText(DATE_FORMAT.format(getInfo().getGenerationDate()));
		}
		result.addInfo(c);

		/*
		 * limited liability
		 */
		c = new Info(Msg.getString("QCStatementsControl.LabelLiabilityLimited"), //$NON-NLS-1$
				Msg.getString("QCStatementsControl.LabelNo")); //$NON-NLS-1$
		// Unlike the rows above, this one defaults to "no" and a true flag turns it into "yes".
		if (getInfo().isLiabilityLimited()) {
			c.setText(Msg.getString("QCStatementsControl.LabelYes")); //$NON-NLS-1$
		}
		result.addInfo(c);

		return result;
	}

	public IQCInfo getInfo() {
		return info;
	}
}
