/*
 * Adjusts the PIN and certificate info of a PKCS#15 card once it is accepted, and answers isUseCT
 * for each certificate. accepted() runs the superclass step first. It then edits the PIN infos and
 * certificate infos obtained from getCardInfo(). isUseCT() follows a certificate's object id to
 * its private key and then to the token's supported-algorithm entry, and tests that entry's
 * algorithm reference.
 */
package de.obvara.security.smartcard.product.quovadis.v1;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.AlgorithmInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.pkcs15.PrivateRSAKeyAttributes;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tools.message.IMessageBundle;

/**
 * Card/Chip product using the PKCS#15 framework.
 * 
 */
public class CardProduct extends Pkcs15CardProduct {

    /**
     * Package message bundle, used for the transport PIN label set in accepted().
     */
    private static final IMessageBundle Msg = PACKAGE.Messages;

    @Override
    public void accepted(ICardProductFactory factory, ICardConnection connection) throws CardApplicationException {
        super.accepted(factory, connection);

        // Every PIN on the card gets transport length 5.
        for (IPinInfo pinInfo : getCardInfo().getPinInfos()) {
            ((PinInfo) pinInfo).setTransportLength(5);
        }

        for (ICardHolderCertificateInfo certificateInfo : getCardInfo().getCardHolderCertificateInfos()) {
            IPinInfo qPinInfo = certificateInfo.getPinInfo().getResettingPinInfo();

            // Certificates whose PIN has no resetting PIN are left unchanged.
            if (qPinInfo == null) {
                continue;
            }
            // With reference 138, the resetting PIN is marked fixed and unlinked from the
            // certificate PIN, and that PIN gets the localized transport label. With reference
            // 130, the certificate usage drops to signature without non-repudiation. Any other
            // reference changes nothing.
            if (qPinInfo.getReference() == 138) {
                ((PinInfo) qPinInfo).setFixed(true);
                ((PinInfo) certificateInfo.getPinInfo()).setResettingPinInfo(null);
                ((PinInfo) certificateInfo.getPinInfo()).setTransportLabel(Msg.getString("PIN.Transport.label"));
            } else if (qPinInfo.getReference() == 130) { 
                ((Pkcs15CardHolderCertificateInfo) certificateInfo)
                        .setCertificateUsage(CertificateUsage.SIGNATURE_WITHOUT_NONREPUDIATION);
            }
        }
    }

    @Override
    public boolean isUseCT(Pkcs15CardHolderCertificateInfo certificateInfo) {
        boolean advanced = true;
        PrivateKeyObject prk = getCardInfo().getPkcs15Structure().getP15PrivateKeyObjectDirectory()
                .getObject(
                        certificateInfo.getCertObjId());
        if (prk != null) {
            PrivateRSAKeyAttributes prkAttr = (PrivateRSAKeyAttributes) prk.getKeyAttributes();
            int keyInfo = prkAttr.getKeyInfo().getReference();
            if (keyInfo != -1) {

                AlgorithmInfo algInfo = getCardInfo().getPkcs15Structure().getP15TokenInfo()
                        .getSupportedAlgorithm(keyInfo);
                if (algInfo != null) {
                    int algRef = algInfo.getAlgRef();
                    // The result stays true when the key, a key reference other than -1, or the
                    // algorithm entry is missing. Otherwise it is false when the reference is
                    // zero, negative or has bit 0x80 set: 0x81 gives false, 0x01 gives true.
                    advanced = (algRef > 0 && (algRef & 0x80) == 0);
                }
            }
        }
        return advanced;
    }
}
