package de.obvara.security.smartcard.pcsc.nativec;

/**
 * PC/SC part 10 PIN_MODIFY_STRUCTURE: the parameters of a FEATURE_MODIFY_PIN_DIRECT control
 * command, encoded little endian as the reader expects it.
 */
public class PIN_MODIFY_STRUCTURE {
	private int timeOut;
	private int timeOut2;
	private int formatString;
	private int PINBlockString;
	private int PINLengthFormat;
	private int insertionOffsetOld;
	private int insertionOffsetNew;
	private int pinMaxExtraDigit;
	private int confirmPIN;
	private int entryValidationCondition;
	private int numberMessage;
	private int langId;
	private int msgIndex1;
	private int msgIndex2;
	private int msgIndex3;

	private final byte[] apdu;

	/**
	 * @param apduLength
	 *            the size of the APDU (abData) sent by the reader
	 */
	public PIN_MODIFY_STRUCTURE(int apduLength) {
		// The APDU size is fixed here. Bytes never set stay zero, are still sent, and count in
		// ulDataLength.
		this.apdu = new byte[apduLength];
	}

	public byte[] getApdu() {
		// A copy, so callers cannot change the bytes that toByteArray sends.
		return apdu.clone();
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public int getTimeOut2() {
		return timeOut2;
	}

	public void setTimeOut2(int timeOut2) {
		this.timeOut2 = timeOut2;
	}

	public int getFormatString() {
		return formatString;
	}

	public void setFormatString(int formatString) {
		this.formatString = formatString;
	}

	public int getPINBlockString() {
		return PINBlockString;
	}

	public void setPINBlockString(int PINBlockString) {
		this.PINBlockString = PINBlockString;
	}

	public int getPINLengthFormat() {
		return PINLengthFormat;
	}

	public void setPINLengthFormat(int PINLengthFormat) {
		this.PINLengthFormat = PINLengthFormat;
	}

	public int getInsertionOffsetOld() {
		return insertionOffsetOld;
	}

	public void setInsertionOffsetOld(int insertionOffsetOld) {
		this.insertionOffsetOld = insertionOffsetOld;
	}

	public int getInsertionOffsetNew() {
		return insertionOffsetNew;
	}

	public void setInsertionOffsetNew(int insertionOffsetNew) {
		this.insertionOffsetNew = insertionOffsetNew;
	}

	public int getPinMaxExtraDigit() {
		return pinMaxExtraDigit;
	}

	public int getConfirmPIN() {
		return confirmPIN;
	}

	public void setConfirmPIN(int confirmPIN) {
		this.confirmPIN = confirmPIN;
	}

	public int getEntryValidationCondition() {
		return entryValidationCondition;
	}

	public void setEntryValidationCondition(int entryValidationCondition) {
		this.entryValidationCondition = entryValidationCondition;
	}

	public int getNumberMessage() {
		return numberMessage;
	}

	public void setNumberMessage(int numberMessage) {
		this.numberMessage = numberMessage;
	}

	public int getLangId() {
		return langId;
	}

	public void setLangId(int langId) {
		this.langId = langId;
	}

	public int getMsgIndex1() {
		return msgIndex1;
	}

	public void setMsgIndex1(int msgIndex1) {
		this.msgIndex1 = msgIndex1;
	}

	public int getMsgIndex2() {
		return msgIndex2;
	}

	public void setMsgIndex2(int msgIndex2) {
		this.msgIndex2 = msgIndex2;
	}

	public int getMsgIndex3() {
		return msgIndex3;
	}

	public void setMsgIndex3(int msgIndex3) {
		this.msgIndex3 = msgIndex3;
	}

	/**
	 * Copies length bytes of the APDU from buffer at offset (at most the size given at
	 * construction).
	 */
	public void setApdu(byte[] buffer, int offset, int length) {
		// Copies min(length, size) bytes. Extra source bytes are dropped, and a shorter input
		// leaves the remaining bytes unchanged. System.arraycopy throws if buffer holds fewer
		// bytes than offset plus that count.
		System.arraycopy(buffer, offset, apdu, 0, Math.min(length, apdu.length));
	}

	/**
	 * wPINMaxExtraDigit: minimum digits in the high byte, maximum in the low byte.
	 */
	public void setPINMaxExtraDigit(int min, int max) {
		// Example: min 4, max 8 gives 0x0408, which is sent as 08 04.
		this.pinMaxExtraDigit = ((min & 0xFF) << 8) | (max & 0xFF);
	}

	/**
	 * The structure as sent to the reader (all words little endian).
	 */
	public byte[] toByteArray() {
		java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
		// write(int) keeps only the low 8 bits, so single-byte fields above 255 are cut. Words go
		// low byte first. The field order is the wire layout.
		os.write(timeOut);
		os.write(timeOut2);
		os.write(formatString);
		os.write(PINBlockString);
		os.write(PINLengthFormat);
		os.write(insertionOffsetOld);
		os.write(insertionOffsetNew);
		os.write(pinMaxExtraDigit);
		os.write(pinMaxExtraDigit >> 8);
		// 17 bytes of fields precede the prologue: 7 single bytes, the extra-digit word, 3 bytes,
		// the langId word, and 3 message indexes.
		os.write(confirmPIN);
		os.write(entryValidationCondition);
		os.write(numberMessage);
		os.write(langId);
		os.write(langId >> 8);
		os.write(msgIndex1);
		os.write(msgIndex2);
		os.write(msgIndex3);
		// bTeoPrologue: 3 bytes, zero for T=1 prologue handled by the reader
		os.write(0);
		os.write(0);
		os.write(0);
		// ulDataLength
		os.write(apdu.length);
		os.write(apdu.length >> 8);
		os.write(apdu.length >> 16);
		os.write(apdu.length >> 24);
		// The whole array is sent, including trailing bytes never set by setApdu.
		os.write(apdu, 0, apdu.length);
		return os.toByteArray();
	}
}
