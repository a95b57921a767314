/*
 * Records a trust base by its type string and a list of trusted application IDs. It looks up a
 * display label for the type in the package message bundle, and pretty-prints only the type.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.IPrettyPrintable;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.List;

public class TrustBase implements ITrustBase, IPrettyPrintable {
	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final String type;

	/**
	 * Keeps insertion order and accepts duplicates; getTrustedApplications copies it into an
	 * array.
	 */
	private List<String> trustedApplications = new ArrayList<String>();

	public TrustBase(String type) {
		super();
		this.type = type;
	}

	public void addTrustedApplication(String id) {
		trustedApplications.add(id);
	}

	public String getLabel() {
		// The bundle key is built from the type, so type "foo" looks up "TrustBase.Type_foo".
		return Msg.getString("TrustBase.Type_" + type, new Object[0]);
	}

	public String[] getTrustedApplications() {
		return trustedApplications
				.toArray(new String[trustedApplications.size()]);
	}

	public String getType() {
		return type;
	}

	public void toString(PrettyPrinter printer) {
		// Only the type is printed; trusted applications are left out.
		printer.appendMember("type", getType(), null);
	}

}
