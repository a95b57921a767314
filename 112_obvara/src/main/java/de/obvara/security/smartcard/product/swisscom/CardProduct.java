/*
 * Describes Swisscom PKCS#15 cards. Once the card is accepted, every PIN gets a transport length
 * of 5. The qSign restriction and the use of the DSI file are derived from the PKCS#15 token info,
 * with no card commands.
 */
package de.obvara.security.smartcard.product.swisscom;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.AlgorithmInfo;
import de.obvara.security.smartcard.pkcs15.ObjectDirectory;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.pkcs15.PrivateRSAKeyAttributes;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import java.util.Collection;

public class CardProduct extends Pkcs15CardProduct {

	@Override
	public void accepted(ICardProductFactory factory,
			ICardConnection connection) throws CardApplicationException {
		super.accepted(factory, connection);
		Collection<IPinInfo> pinInfos = getCardInfo().getPinInfos();
		// Each entry is cast to PinInfo to set the length, so the list must hold only PinInfo
		// instances or a ClassCastException follows.
		for (IPinInfo iPinInfo : pinInfos) {
			((PinInfo) iPinInfo).setTransportLength(5);
		}
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		Pkcs15Structure pkcs15 = getCardInfo().getPkcs15Structure();
		return getQSigRestriction(pkcs15);
	}

	/**
	 * Returns the key reference of the first private key object, in directory order, whose usage
	 * includes non-repudiation; its attributes are cast to RSA attributes.
	 */
	protected int getQSigPrivateKeyInfoRef(Pkcs15Structure pkcs15) {
		ObjectDirectory<PrivateKeyObject> dir = pkcs15
				.getP15PrivateKeyObjectDirectory();
		for (int i = 0; i < dir.size(); i++) {
			PrivateKeyObject object = dir.getObject(i);
			if (object.getUsage().isNonRepudiation()) {
				PrivateRSAKeyAttributes keyAttr = (PrivateRSAKeyAttributes) object
						.getKeyAttributes();
				return keyAttr.getKeyInfo().getReference();
			}
		}
		return -1; // no non-repudiation key found
	}

	/**
	 * The label is lowercased before the check, so a label such as "My ENTERPRISE Card" gives -1;
	 * any other label, including an empty one, gives 1.
	 */
	protected int getQSigRestriction(Pkcs15Structure pkcs15) {
		String label = pkcs15.getP15TokenInfo().getLabel();
		if (label.toLowerCase().contains("enterprise")) {
			return -1;
		}
		return 1;
	}

	@Override
	public boolean isDSIFileUsed() {
		Pkcs15Structure pkcs15 = getCardInfo().getPkcs15Structure();

		// A -1 from the lookup, meaning no non-repudiation key, is passed on unchanged; a null
		// algorithm info for the reference gives false.
		int ref = getQSigPrivateKeyInfoRef(pkcs15);

		// the DSI file is used if the qSign key supports sha1WithRSAEncryption
		AlgorithmInfo pi = pkcs15.getP15TokenInfo().getSupportedAlgorithm(ref);
		if (pi != null) {
			return "1.2.840.113549.1.1.5".equals(pi.getAlgId());
		}
		return false;
	}
}
