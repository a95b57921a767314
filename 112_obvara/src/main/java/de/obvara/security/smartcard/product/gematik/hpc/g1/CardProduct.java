/*
 * Card product that reads its qualified-signature restriction from the card. It selects the QES
 * application, reads EF.SSEC and walks the top-level BER-TLV template. It looks for a tag 0x80
 * child with value 2 that is directly followed by a 0xA4 template, and takes the first 0xC0
 * element inside that template. Every missing element, mismatch or exception falls back to 1.
 */
package de.obvara.security.smartcard.product.gematik.hpc.g1;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Iterator;

/**
 * The implementation of {@link ICardProduct} for G1 cards.
 */
public class CardProduct extends CiCardProduct {

    /**
     * Returns the 0xC0 value, with 0xFF mapped to Integer.MAX_VALUE. For example C0 01 05 gives 5
     * and C0 01 FF gives Integer.MAX_VALUE.
     */
    @Override
    protected int createQSigRestriction(ICardConnection connection) {
        try {
            IFileSystemApplication fileSystem = this.createCardApplication(connection, IFileSystemApplication.class);
            // The QES DF is selected before the read so that EF.SSEC is read within that
            // application.
            fileSystem.selectDf(getCardInfo().lookupFileSelector("AID_QES"), false);
            byte[] ssec = fileSystem.readBinary(this.getCardInfo().lookupFileSelector("EF.SSEC"));
            TlvElement tlvSsec = Iso7816BerElement.parseElement(ssec, 0, ssec.length);
            if (tlvSsec != null) {
                TlvTemplate tlvSsecTemplate = tlvSsec.getTemplate();
                Iterator<TlvElement> tlvSsecIt = tlvSsecTemplate.iterator();
                while (tlvSsecIt.hasNext()) {
                    TlvElement tlvSsecChild = tlvSsecIt.next();
                    if (tlvSsecChild.getIdentifier() == 0x80) {
                        int value = TlvTools.asInt(tlvSsecChild);
                        // Only the element right after a matching 80 is examined. If it is not A4,
                        // the outer loop resumes after it, so that element is skipped and never
                        // checked as an 80.
                        if (value == 2 && tlvSsecIt.hasNext()) {
                            tlvSsecChild = tlvSsecIt.next();
                            if (tlvSsecChild.getIdentifier() == 0xa4) {
                                Iterator<TlvElement> tlvAtIt = tlvSsecChild.getTemplate().iterator();
                                while (tlvAtIt.hasNext()) {
                                    TlvElement tlvAtChild = tlvAtIt.next();
                                    // The first C0 found returns at once; later C0 elements and
                                    // later 80/A4 pairs are ignored.
                                    if (tlvAtChild.getIdentifier() == 0xc0) {
                                        // The unsigned read makes a byte FF come out as 255, which
                                        // the next test maps to Integer.MAX_VALUE.
                                        int restriction = TlvTools.asUnsignedInt(tlvAtChild);
                                        if (restriction == 0xff) {
                                            return Integer.MAX_VALUE;
                                        } else {
                                            return restriction;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A template that parses but has no matching 80, A4, C0 chain gives the default of
                // 1.
                return 1;
            } else {
                return 1;
            }
        } catch(Exception e) {
            // Selection, read and parse failures all collapse into the same default of 1.
            return 1;
        }
    }

}
