/*
 * Card product for the NPA. A card is accepted only if the inherited check passes and EF.DIR lists
 * the eID application identifier. When application info is updated for certificate extraction or
 * signing, a PACE channel is opened with the CAN as a signature terminal. The PKCS#15 card holder
 * certificates are then read, QES certificates first and signature certificates as a fallback. The
 * same bindings go to the extract-certificate, sign and qualified-sign application infos. The PIN
 * id constants are the keys used with lookupPinInfo here and in ChangeCredentialApp.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleInputStream;
import de.obvara.security.smartcard.model.CardApplicationInfo;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tr3110.pace.IPaceApplication;
import de.obvara.tr3110.pace.PaceTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Contains branding and customisation for the NPA product. The PKCS15
 * structure of the NPA is accessed via {@link NPATools}.
 */
public class CardProduct extends CiCardProduct {

    public final static String PIN_CAN = "PIN.CAN";

    public final static String PIN_PIN = "PIN.PIN";

    public final static String PIN_QSIG = "PIN.QSIG";

    public CardProduct() {
        super();
    }

    @Override
    public boolean accept(ICardProductFactory productFactory,
            ICardConnection cardConnection) throws CardApplicationException {
        // The inherited check runs first, so EF.DIR is read only for cards that already match.
        boolean accept = super.accept(productFactory, cardConnection);
        if (accept) {
            // the card must contain the eID application
            return isEIDApplicationSupported(productFactory, cardConnection);
        }
        return false;
    }

    private boolean isEIDApplicationSupported(
            ICardProductFactory productFactory, ICardConnection cardConnection) {
        CardFileSelector efDIR = getCardInfo().lookupFileSelector("EF.DIR");
        // Compared byte for byte against the value of the first inner element of each EF.DIR
        // entry.
        byte[] eIDAppId = HexTools.hexStringToBytes("E80704007F00070302");
        try {
            IFileSystemApplication fileSystem = createCardApplication(
                    cardConnection, IFileSystemApplication.class);
            byte[] bytesDIR = fileSystem.readBinary(efDIR);
            try (Iso7816SimpleInputStream stream = new Iso7816SimpleInputStream(
                    bytesDIR, 0, bytesDIR.length)) {
                TlvElement element = null;
                // Each top-level EF.DIR element is read as a template; the first matching entry
                // returns true, and reaching the end of the stream returns false.
                while ((element = stream.readElement()) != null) {
                    byte[] appId = element.getTemplate().getElementAt(0)
                            .getValue();
                    if (Arrays.equals(eIDAppId, appId)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // EF.DIR not readable, no eID application
        }
        return false;
    }

    @Override
    protected void updateCardApplicationInfo(ICardConnection cardConnection,
            CardApplicationInfo cardApplicationInfo)
            throws CardApplicationException {
        // The inherited update runs first; the bindings below then replace the bindings for the
        // three signature-related infos.
        super.updateCardApplicationInfo(cardConnection, cardApplicationInfo);
        // for the IExtractCertificate use the qes certificate if available
        if (IExtractCertificateApplication.class
                .isAssignableFrom(cardApplicationInfo.getCardApplicationType())
                || ISignApplication.class.isAssignableFrom(cardApplicationInfo
                        .getCardApplicationType())) {
            // establish a PACE channel with the CAN for the signature terminal
            IPinInfo canPinInfo = getCardInfo().lookupPinInfo(PIN_CAN);
            // The PACE channel with the CAN and signature-terminal discretionary data is set up
            // before the PKCS#15 structure is read.
            PaceTools.establishPaceChannel(cardConnection, null, canPinInfo,
                    null, "0.4.0.127.0.7.3.1.2.3",
                    IPaceApplication.DD_SIGNATURE_TERMINAL);
            Collection<Pkcs15CardHolderCertificateInfo> infos = NPATools
                    .getPkcs15(this, cardConnection)
                    .getCardHolderCertificateInfosQes();
            // Signature certificates are used only when no QES certificate exists; with one QES
            // and two signature certificates, only the QES one is bound.
            if (infos.size() == 0) {
                infos = NPATools.getPkcs15(this, cardConnection)
                        .getCardHolderCertificateInfosSignature();
            }
            // Each certificate becomes one binding, so two certificates give two bindings.
            List<CardApplicationBinding> result = new ArrayList<>();
            for (ICardHolderCertificateInfo certInfo : infos) {
                CardApplicationBinding binding = new CardApplicationBinding();
                binding.setCardHolderCertificateInfo(certInfo);
                result.add(binding);
            }
            // The same binding list is set on all three infos, whichever type triggered this
            // update.
            CardApplicationInfo tempInfo = (CardApplicationInfo) getCardInfo()
                    .lookupCardApplicationInfo(
                            IExtractCertificateApplication.class);
            setBindings(tempInfo, result);
            tempInfo = (CardApplicationInfo) getCardInfo().lookupCardApplicationInfo(
                    ISignApplication.class);
            setBindings(tempInfo, result);
            tempInfo = (CardApplicationInfo) getCardInfo().lookupCardApplicationInfo(
                    IQSignApplication.class);
            setBindings(tempInfo, result);
        }
    }

}
