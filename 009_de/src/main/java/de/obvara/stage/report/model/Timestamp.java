/*
 * Builds the report view of one timestamp from its validation state. initialize wraps the state in
 * a token object and records the timestamp's single digest as an algorithm-name to hex-value pair.
 * The additional state texts come from every direct child of the state node.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.details.IStateNode;

import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class containing the timestamp data for a report.
 * 
 */
public class Timestamp extends CommonStateReportElement<IVSTimestamp> {

	private static final IMessageBundle Msg = PACKAGE.Messages; //$USE-PACKAGE-MESSAGES$

	/** The timestamp token data */
	public TimestampToken token;
	/** The "name"->"hash" pairs of the timestamp */
	public Map<String, String> hash;
	/**
	 * creating a file size and date descriptor for the file containing this
	 * timestamp
	 */
	public SignatureFile timestampFile;

	public Timestamp(IVSTimestamp timestampState) throws Exception {

		super(timestampState);
	}

	@Override
	protected StateText[] collectAdditionalStateTexts() {
		List<StateText> stateTexts = new ArrayList<StateText>();
		// Every direct child contributes one state text, in child order, with no filtering.
		for (IStateNode childNode : stateNode.getChildren()) {
			stateTexts.add(StateText.create(childNode));
		}
		return stateTexts.toArray(new StateText[stateTexts.size()]);
	}

	@Override
	protected void initialize() throws Exception {
		super.initialize();

		// The token
		token = new TimestampToken(state);

		hash = new HashMap<String, String>();
		// Without a digest state the map stays empty. With one, a missing name or value falls back
		// to the not-available text.
		IVSDigest vsDigest = state.getDigestState();
		if (vsDigest != null) {
			String algorithmName = Msg.getString("report.NotAvailable", new Object[] {});
			String hashAsString = Msg.getString("report.NotAvailable", new Object[] {});
			String name = vsDigest.getAlgorithmName();
			if (name != null) {
				algorithmName = name;
			}
			byte[] digestPlain = vsDigest.getReferenceDigest();
			if (digestPlain != null) {
				// The hex text goes through breakForced with width 40 and an HTML line-break
				// separator, unlike the unbroken hex stored for signature digests.
				hashAsString = StringTools.breakForced(HexTools.bytesToHexString(digestPlain), 40, "<br/>");
			}
			hash.put(algorithmName, hashAsString);
		}

	}
}
