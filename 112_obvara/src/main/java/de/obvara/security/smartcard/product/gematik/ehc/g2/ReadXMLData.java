/*
 * Card application that reads a transparent file named by fileSystemId and returns its
 * gzip-compressed payload, decompressed and decoded as ISO-8859-1 text. The payload region is
 * located through big-endian 16-bit words at the file start. Slot n means bytes 2n and 2n+1.
 * Callers set the file id and slots through the setters before readContent. A non-negative start
 * slot selects offset mode, and otherwise the length slot is used.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class ReadXMLData extends CardApplicationAdapter {
    /**
     * Word index of the payload length, read only when offsetStartSlot is negative.
     */
    private int lengthSlot;
    /**
     * Word index holding the payload's first byte offset; a negative value selects length mode.
     */
    private int offsetStartSlot;
    private String fileSystemId;
    /**
     * Word index holding the payload's last byte offset, inclusive; read only in offset mode.
     */
    private int offsetEndSlot;

    public ReadXMLData() {
        super();

        // With these defaults readContent runs in length mode, using word 0 as the length.
        this.offsetStartSlot = -1;
        this.offsetEndSlot = -1;
        this.lengthSlot = 0;

    }

    protected IPinInfo getAuthenticationPinInfo() {
        return null;
    }

    protected Class<? extends ICardApplication> getCardApplicationType() {
        return ReadXMLData.class;
    }

    public String getFileSystemId() {
        return this.fileSystemId;
    }

    public int getLengthSlot() {
        return this.lengthSlot;
    }

    protected String getMsgPromptCodePrefix() {
        return ClassTools.getUnqualifiedName(getClass());
    }

    public int getOffsetEndSlot() {
        return this.offsetEndSlot;
    }

    public int getOffsetStartSlot() {
        return this.offsetStartSlot;
    }

    public String readContent() throws Exception {
        CardFileSelector selector = getCardInfo().lookupFileSelector(
                getFileSystemId());
        // Unlike the EF.GDO read in CardStateApp, this read is not cached, so each call reads the
        // card again.
        byte[] fileDate = getFileSystem().readBinary(selector);
        int offset = 0;
        int length = 0;
        if (getOffsetStartSlot() >= 0) {
            // Example: start slot 0, end slot 1 and header 00 08 00 1F give offset 8 and length
            // 0x1F - 8 + 1 = 24, which covers bytes 8 to 31.
            offset = ((fileDate[(getOffsetStartSlot() * 2)] & 0xFF) << 8)
                    + (fileDate[(getOffsetStartSlot() * 2 + 1)] & 0xFF);
            length = ((fileDate[(getOffsetEndSlot() * 2)] & 0xFF) << 8)
                    + (fileDate[(getOffsetEndSlot() * 2 + 1)] & 0xFF)
                    - offset + 1;
        } else {
            // In length mode the payload always starts at byte 2, whatever the length slot, e.g.
            // slot 0 holding 01 00 takes 256 bytes from byte 2.
            offset = 2;
            length = ((fileDate[(getLengthSlot() * 2)] & 0xFF) << 8)
                    + (fileDate[(getLengthSlot() * 2 + 1)] & 0xFF);
        }

        // A start offset of 4095 (0x0FFF) yields an empty string before any copy or decompression;
        // only offset mode can produce it.
        if (offset == 4095) {
            return "";
        }
        byte[] zippedData = ByteArrayTools.copy(fileDate, offset, length);

        ByteArrayInputStream is = new ByteArrayInputStream(zippedData);

        GZIPInputStream zis = new GZIPInputStream(is);

        byte[] data = StreamTools.getBytes(zis);
        // ISO-8859-1 maps each byte to one character, so decoding cannot fail whatever the
        // decompressed bytes are.
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public void setFileSystemId(String fileId) {
        this.fileSystemId = fileId;
    }

    public void setLengthSlot(int lengthSlot) {
        this.lengthSlot = lengthSlot;
    }

    public void setOffsetEndSlot(int lengthSlot) {
        this.offsetEndSlot = lengthSlot;
    }

    public void setOffsetStartSlot(int offsetSlot) {
        this.offsetStartSlot = offsetSlot;
    }

}
