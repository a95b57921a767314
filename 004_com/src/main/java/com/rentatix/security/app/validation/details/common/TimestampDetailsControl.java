/*
 * Builds a two-column name/value table for one parsed timestamp: generation time, policy, message
 * imprint algorithm and hash, serial number, ordering flag, nonce and issuing authority. The
 * constructor stores the timestamp before the inherited initialize call, so getTimestamp already
 * returns it during that call. Every row is added even when its value is null, so the set always
 * has these seven rows and a missing value leaves an empty value cell. isTableStyle returns true
 * to pick the base class's table presentation.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.InfoSetBasedControl;

import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.math.BigInteger;
import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Display the attributes for a given {@link ITimestampInfo}
 * 
 */
public class TimestampDetailsControl extends InfoSetBasedControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Combined date-time formatter for the default locale, shared by all instances.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateTimeInstance();

	private ITimestampInfo timestamp;

	public TimestampDetailsControl(Composite parent, ITimestampInfo timestamp) {
		super(parent, SWT.NONE);
		this.timestamp = timestamp;
		initialize();
	}

	@Override
	protected IInfoSet createInfoSet() {
		// The title and text labels caption the name and value columns.
		InfoSet infoSet = new InfoSet();
		infoSet.setTitleLabel(Msg.getString("TimestampDetailsControl.LabelName")); //$NON-NLS-1$
		infoSet.setTextLabel(Msg.getString("TimestampDetailsControl.LabelValue")); //$NON-NLS-1$

		Info info;

		// time

		info = new Info(Msg.getString("TimestampDetailsControl.LabelGenTime"), //$NON-NLS-1$
				format(getTimestamp().getGenTime()));
		infoSet.addInfo(info);

		// policy

		info = new Info(Msg.getString("TimestampDetailsControl.LabelPolicyIdentification")); //$NON-NLS-1$
		String policy = getTimestamp().getPolicy();
		if (policy != null) {
			// One specific policy identifier is replaced by a localized label; any other
			// identifier is shown as the raw dotted string.
			if ("1.3.36.8.1.1".equals(policy)) { //$NON-NLS-1$
				policy = Msg.getString("TimestampDetailsControl.PolicySigGCompliant"); //$NON-NLS-1$
			}
			info.setText(policy);
		}
		infoSet.addInfo(info);

		// the hash algorithm

		info = new Info(
				Msg
						.getString("TimestampDetailsControl.LabelHashAlgorithm")); //$NON-NLS-1$
		String algorithm = getTimestamp().getMessageImprintAlgorithmName();
		if (algorithm != null) {
			info.setText(algorithm);
		}
		infoSet.addInfo(info);

		// the hash value

		info = new Info(
				Msg.getString("TimestampDetailsControl.LabelHashValue")); //$NON-NLS-1$
		// The raw digest bytes are shown as a hex string produced by HexTools.
		byte[] digest = getTimestamp().getMessageImprintHash();
		if (digest != null) {
			info.setText(HexTools.bytesToHexString(digest));
		}
		infoSet.addInfo(info);

		// the serial number

		info = new Info(
				Msg.getString("TimestampDetailsControl.LabelSerialNumber")); //$NON-NLS-1$
		BigInteger serialNumber = getTimestamp().getSerialNumber();
		if (serialNumber != null) {
			info.setText(serialNumber.toString());
		}
		infoSet.addInfo(info);

		// the ordered flag

		info = new Info(Msg.getString("TimestampDetailsControl.LabelOrdered")); //$NON-NLS-1$
		// The wrapper allows three outcomes: true shows the yes text, false the no text, and null
		// leaves the cell empty.
		Boolean ordering = getTimestamp().getOrdering();
		if (ordering != null) {
			if (ordering.booleanValue()) {
				info.setText(Msg.getString("TimestampDetailsControl.ValueYes")); //$NON-NLS-1$
			} else {
				info.setText(Msg.getString("TimestampDetailsControl.ValueNo")); //$NON-NLS-1$
			}
		}
		infoSet.addInfo(info);

		// the nonce

		info = new Info(Msg.getString("TimestampDetailsControl.LabelNonce")); //$NON-NLS-1$
		BigInteger nonce = getTimestamp().getNonce();
		if (nonce != null) {
			info.setText(nonce.toString());
		}
		infoSet.addInfo(info);

		// the TSA

		info = new Info(Msg.getString("TimestampDetailsControl.LabelTSA")); //$NON-NLS-1$
		// The common name of the authority's principal is preferred; when StringTools finds it
		// empty, the full principal name is shown.
		if (getTimestamp().getTsa() != null) {
			X500PrincipalInfo tsaInfo = new X500PrincipalInfo(getTimestamp()
					.getTsa());
			String value = tsaInfo.getCommonName();
			if (StringTools.isEmpty(value)) {
				value = tsaInfo.getName();
			}
			info.setText(value);
		}
		infoSet.addInfo(info);

		return infoSet;
	}

	/**
	 * Returns null for a null date, so the row gets no text and the formatter is never given null.
	 */
	protected String format(Date date) {
		if (date == null) {
			return null;
		}
		return DATE_FORMAT.format(date);
	}

	/**
	 * @return the timestamp
	 */
	public ITimestampInfo getTimestamp() {
		return timestamp;
	}

	@Override
	protected boolean isTableStyle() {
		return true;
	}

}
