package de.obvara.stage.report.model;

import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

/**
 * The data of one timestamp token (time, authority, serial number, policy, imprint) for the
 * report; fields that can't be read keep the "not available" text.
 */
public class TimestampToken {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public IVSTimestamp state;

	public String date;

	public String tsa;

	public String serial;

	public String policy;

	public String hashAlg;

	public String hash;

	public TimestampToken(IVSTimestamp timestampState) {
		super();
		this.state = timestampState;
		// Every field starts as not available, so a field that can't be read never shows as null.
		this.date = Msg.getString("report.NotAvailable");
		this.tsa = Msg.getString("report.NotAvailable");
		this.serial = Msg.getString("report.NotAvailable");
		this.policy = Msg.getString("report.NotAvailable");
		this.hashAlg = Msg.getString("report.NotAvailable");
		this.hash = Msg.getString("report.NotAvailable");
		ITimestampToken token = timestampState.getTimestamp();
		if (token == null) {
			return;
		}
		// A failure part way through keeps the fields read before it, and the rest stay not
		// available.
		try {
			ITimestampInfo info = token.getTimestampInfo();
			if (info == null) {
				return;
			}
			if (info.getGenTime() != null) {
				this.date = Report.DATE_FORMAT.format(info.getGenTime());
			}
			if (info.getTsa() != null) {
				this.tsa = info.getTsa().toString();
			}
			if (info.getSerialNumber() != null) {
				this.serial = info.getSerialNumber().toString();
			}
			if (info.getPolicy() != null) {
				this.policy = info.getPolicy();
			}
			if (info.getMessageImprintAlgorithmName() != null) {
				this.hashAlg = info.getMessageImprintAlgorithmName();
			}
			if (info.getMessageImprintHash() != null) {
				// The imprint hash is shown as hex text.
				this.hash = HexTools.bytesToHexString(info.getMessageImprintHash());
			}
		} catch (Exception e) {
			PACKAGE.Log.debug("timestamp info not readable: " + e.getMessage());
		}
	}
}
