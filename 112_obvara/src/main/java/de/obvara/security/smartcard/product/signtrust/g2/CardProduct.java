package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;

public class CardProduct extends CiCardProduct {

    /**
     * The tag bytes 9F 22 followed by a length byte of 1; the count is the single byte that comes
     * after them.
     */
    private static final byte[] SIGNATURE_RESTRICTION_COUNT_MARKER = new byte[] { (byte) 0x9f, (byte) 0x22, (byte) 0x1 };

    /**
     * The number of the KeyD record containing the information if the qualified signature access is
     * restricted to 100 signatures
     */
    public static final int KEYD_QSIG_RECORD_NUMBER = 1;

    /**
     * Reads the qualified signature restriction count from record 1 of DF.QES/EF.PWDD and returns
     * -1 when the marker is missing or no byte follows it.
     */
    @Override
    protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
        IFileSystemApplication fileSystem = createCardApplication(connection,
                IFileSystemApplication.class);

        fileSystem.selectDf(getCardInfo().lookupFileSelector("DF.QES"), false);

        byte[] keyDSigG = fileSystem.readRecordCached(getCardInfo().lookupFileSelector("DF.QES/EF.PWDD"),
                KEYD_QSIG_RECORD_NUMBER);
        int index;
        int restrictionCount;

        index = ByteArrayTools.indexOf(keyDSigG, 0, keyDSigG.length, SIGNATURE_RESTRICTION_COUNT_MARKER, 0,
                SIGNATURE_RESTRICTION_COUNT_MARKER.length, 0);
        // The check index + 3 < length keeps the read of the count byte inside the record.
        if (index != -1 && index + 3 < keyDSigG.length) {
            // the byte following the marker holds the restriction count
            restrictionCount = keyDSigG[index + 3];
            if (restrictionCount == -1) {
                // 0xff is treated like a missing entry
                restrictionCount = -1;
            }
        } else {
            restrictionCount = -1;
        }
        return restrictionCount;
    }
}
