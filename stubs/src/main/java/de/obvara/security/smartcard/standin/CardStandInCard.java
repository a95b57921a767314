package de.obvara.security.smartcard.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Stand-in for a smart card (no card is here): an ISO 7816-4 card with a file system and a PIN,
 * doing the work itself. The master file 3F00 holds EF.DIR (2F00, one record naming the PKCS#15
 * application), EF.ATR (2F01) and the application DF (5015, AID A0 00 00 00 63 50 4B 43 53 2D 31
 * 35) with the PKCS#15 files EF.ODF (5031, naming the AODF), EF.TokenInfo (5032) and the AODF
 * (4401, the PIN). Commands: SELECT (by file id, path, name; with or without FCP),
 * READ BINARY, READ RECORD, VERIFY (also with no data, for the retry counter) and CHANGE
 * REFERENCE DATA of the PIN (reference 01 or 81, initial PIN "123456", 3 tries).
 */
public class CardStandInCard extends Card {

	/** A file of the card: a DF (with children) or an EF (transparent content or records). */
	static class CardFile {

		final int fid;

		final byte[] name;

		final List<CardFile> children = new ArrayList<>();

		final CardFile parent;

		byte[] content;

		List<byte[]> records;

		CardFile(CardFile parent, int fid, byte[] name) {
			this.parent = parent;
			this.fid = fid;
			this.name = name;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		boolean isDF() {
			return content == null && records == null;
		}

		CardFile child(int childFid) {
			for (CardFile child : children) {
				if (child.fid == childFid) {
					return child;
				}
			}
			return null;
		}

		/** The file control parameters (FCP template) of the file. */
		byte[] fcp() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (isDF()) {
				tlv(out, 0x82, new byte[] { 0x38 });
			} else if (records != null) {
				tlv(out, 0x82, new byte[] { 0x02, 0x21, 0x00, (byte) maxRecordLength(), (byte) records.size() });
			} else {
				tlv(out, 0x82, new byte[] { 0x01 });
				tlv(out, 0x80, new byte[] { (byte) (content.length >> 8), (byte) content.length });
			}
			tlv(out, 0x83, new byte[] { (byte) (fid >> 8), (byte) fid });
			if (name != null) {
				tlv(out, 0x84, name);
			}
			ByteArrayOutputStream fcp = new ByteArrayOutputStream();
			tlv(fcp, 0x62, out.toByteArray());
			return fcp.toByteArray();
		}

		int maxRecordLength() {
			int max = 0;
			for (byte[] record : records) {
				max = Math.max(max, record.length);
			}
			return max;
		}
	}

	static final byte[] PKCS15_AID = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x63, 0x50, 0x4B, 0x43, 0x53, 0x2D, 0x31, 0x35 };

	/** T=1, historical bytes 80 31 80 73 80 21 40 (card service data, card capabilities). */
	static final byte[] ATR_BYTES = atrBytes(new byte[] { 0x3B, (byte) 0x87, (byte) 0x80, 0x01 },
			new byte[] { (byte) 0x80, 0x31, (byte) 0x80, 0x73, (byte) 0x80, 0x21, 0x40 });

	private static final int MAX_TRIES = 3;

	private static CardStandInCard card;

	/** The one card of the stand-in reader. */
	public static synchronized CardStandInCard get() {
		if (card == null) {
			card = new CardStandInCard();
		}
		return card;
	}

	private static byte[] atrBytes(byte[] start, byte[] historical) {
		byte[] atr = Arrays.copyOf(start, start.length + historical.length + 1);
		System.arraycopy(historical, 0, atr, start.length, historical.length);
		int tck = 0;
		for (int i = 1; i < atr.length - 1; i++) {
			tck ^= atr[i];
		}
		atr[atr.length - 1] = (byte) tck;
		return atr;
	}

	static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
		out.write(tag);
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	private final CardFile mf = new CardFile(null, 0x3F00, null);

	private CardFile current = mf;

	private CardFile currentEF;

	private byte[] pin = "123456".getBytes(StandardCharsets.US_ASCII);

	private int triesLeft = MAX_TRIES;

	private boolean verified;

	private final CardChannel basicChannel = new CardChannel() {

		@Override
		public void close() throws CardException {
			throw new IllegalStateException("the basic channel cannot be closed");
		}

		@Override
		public Card getCard() {
			return CardStandInCard.this;
		}

		@Override
		public int getChannelNumber() {
			return 0;
		}

		// A MANAGE CHANNEL command gets status 6D00 here, where javax.smartcardio throws
		// IllegalArgumentException.
		@Override
		public ResponseAPDU transmit(CommandAPDU command) {
			return new ResponseAPDU(process(command));
		}

		// If the response buffer is too small, put throws BufferOverflowException here, where
		// javax.smartcardio throws IllegalArgumentException.
		@Override
		public int transmit(ByteBuffer command, ByteBuffer response) {
			byte[] apdu = new byte[command.remaining()];
			command.get(apdu);
			byte[] answer = process(new CommandAPDU(apdu));
			response.put(answer);
			return answer.length;
		}
	};

	CardStandInCard() {
		CardFile dir = new CardFile(mf, 0x2F00, null);
		ByteArrayOutputStream application = new ByteArrayOutputStream();
		tlv(application, 0x4F, PKCS15_AID);
		tlv(application, 0x50, "Card Stand-in".getBytes(StandardCharsets.US_ASCII));
		ByteArrayOutputStream template = new ByteArrayOutputStream();
		tlv(template, 0x61, application.toByteArray());
		dir.records = new ArrayList<>();
		dir.records.add(template.toByteArray());
		CardFile efAtr = new CardFile(mf, 0x2F01, null);
		ByteArrayOutputStream atrInfo = new ByteArrayOutputStream();
		tlv(atrInfo, 0x43, new byte[] { 0x00 });
		tlv(atrInfo, 0x47, new byte[] { (byte) 0x80, 0x00, 0x00 });
		efAtr.content = atrInfo.toByteArray();
		CardFile pkcs15 = new CardFile(mf, 0x5015, PKCS15_AID);
		// EF.ODF: the path of the one directory file the card has, the AODF
		CardFile odf = new CardFile(pkcs15, 0x5031, null);
		odf.content = der(new DERTaggedObject(true, 8, new DERSequence(new DEROctetString(new byte[] { 0x44, 0x01 }))));
		// EF.TokenInfo: version 0, serial number, manufacturer, [0] label, token flags (readonly)
		CardFile tokenInfo = new CardFile(pkcs15, 0x5032, null);
		tokenInfo.content = der(new DERSequence(new ASN1Encodable[] { new ASN1Integer(0),
				new DEROctetString(new byte[] { 0x00, 0x01 }), new DERUTF8String("Card Stand-in"),
				new DERTaggedObject(false, 0, new DERUTF8String("Card Stand-in token")),
				new DERBitString(new byte[] { (byte) 0x80 }, 7) }));
		// AODF: the PIN, label "PIN", auth id 01, [1] password attributes: flags case-sensitive,
		// local, initialized; ASCII numeric; 4 to 8 digits; [0] reference 81
		CardFile aodf = new CardFile(pkcs15, 0x4401, null);
		aodf.content = der(new DERSequence(new ASN1Encodable[] { new DERSequence(new DERUTF8String("PIN")),
				new DERSequence(new DEROctetString(new byte[] { 0x01 })),
				new DERTaggedObject(true, 1, new DERSequence(new ASN1Encodable[] {
						new DERBitString(new byte[] { (byte) 0xC8 }, 3), new ASN1Enumerated(1), new ASN1Integer(4),
						new ASN1Integer(8), new ASN1Integer(8), new DERTaggedObject(false, 0, new ASN1Integer(0x81)) })) }));
	}

	private static byte[] der(ASN1Encodable value) {
		try {
			return value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Empty in this stub, so nothing is locked, unlike a PC/SC card, which takes exclusive access
	 * until endExclusive.
	 */
	@Override
	public void beginExclusive() {
	}

	/**
	 * The card stays usable after disconnect here, and get() gives the same object, where a
	 * javax.smartcardio card throws IllegalStateException on later calls.
	 */
	@Override
	public void disconnect(boolean reset) {
		if (reset) {
			synchronized (this) {
				current = mf;
				currentEF = null;
				verified = false;
			}
		}
	}

	@Override
	public void endExclusive() {
	}

	@Override
	public ATR getATR() {
		return new ATR(ATR_BYTES);
	}

	@Override
	public CardChannel getBasicChannel() {
		return basicChannel;
	}

	@Override
	public String getProtocol() {
		return "T=1";
	}

	/**
	 * Always fails here, where a PC/SC card can open logical channels.
	 */
	@Override
	public CardChannel openLogicalChannel() throws CardException {
		throw new CardException("SCARD_E_UNSUPPORTED_FEATURE");
	}

	/** The command processor of the card: the response data with the status word. */
	synchronized byte[] process(CommandAPDU command) {
		if ((command.getCLA() & 0x80) != 0) {
			return sw(0x6E00);
		}
		switch (command.getINS()) {
		case 0xA4:
			return select(command);
		case 0xB0:
			return readBinary(command);
		case 0xB2:
			return readRecord(command);
		case 0x20:
			return verify(command);
		case 0x24:
			return changeReferenceData(command);
		default:
			return sw(0x6D00);
		}
	}

	private byte[] select(CommandAPDU command) {
		byte[] data = command.getData();
		CardFile found = null;
		switch (command.getP1()) {
		case 0x00:
			if (data.length == 0) {
				found = mf;
			} else if (data.length == 2) {
				found = byFid(fid(data, 0));
			}
			break;
		case 0x01:
		case 0x02:
			found = data.length == 2 ? current.child(fid(data, 0)) : null;
			break;
		case 0x03:
			found = current.parent == null ? mf : current.parent;
			break;
		case 0x04:
			found = byName(mf, data);
			break;
		case 0x08:
		case 0x09:
			found = command.getP1() == 0x08 ? mf : current;
			for (int i = 0; found != null && i + 1 < data.length; i += 2) {
				int next = fid(data, i);
				found = i == 0 && command.getP1() == 0x08 && next == 0x3F00 ? mf : found.child(next);
			}
			break;
		default:
			return sw(0x6A86);
		}
		if (found == null) {
			return sw(0x6A82);
		}
		if (found.isDF()) {
			current = found;
			currentEF = null;
		} else {
			current = found.parent;
			currentEF = found;
		}
		if ((command.getP2() & 0x0C) == 0x0C) {
			return sw(0x9000);
		}
		return withSw(found.fcp(), command.getNe());
	}

	private CardFile byFid(int fid) {
		if (fid == 0x3F00) {
			return mf;
		}
		CardFile found = current.child(fid);
		if (found == null && current.parent != null) {
			found = current.parent.child(fid);
		}
		return found;
	}

	private CardFile byName(CardFile df, byte[] name) {
		if (df.name != null && name.length > 0 && df.name.length >= name.length
				&& Arrays.equals(Arrays.copyOf(df.name, name.length), name)) {
			return df;
		}
		for (CardFile child : df.children) {
			if (child.isDF()) {
				CardFile found = byName(child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private CardFile byShortId(int p1) {
		// P1 with bit 8 set: a short EF identifier in bits 1 to 5 (the low 5 bits of the file id)
		for (CardFile child : current.children) {
			if (!child.isDF() && (child.fid & 0x1F) == (p1 & 0x1F)) {
				return child;
			}
		}
		return null;
	}

	private byte[] readBinary(CommandAPDU command) {
		CardFile file = currentEF;
		int offset = (command.getP1() << 8) | command.getP2();
		if ((command.getP1() & 0x80) != 0) {
			file = byShortId(command.getP1());
			offset = command.getP2();
			if (file != null) {
				currentEF = file;
			}
		}
		if (file == null) {
			return sw(0x6986);
		}
		if (file.content == null) {
			return sw(0x6981);
		}
		if (offset > file.content.length) {
			return sw(0x6B00);
		}
		int length = Math.min(file.content.length - offset, command.getNe() == 0 ? 256 : command.getNe());
		byte[] answer = withSw(Arrays.copyOfRange(file.content, offset, offset + length), -1);
		if (command.getNe() > length && command.getNe() != 256) {
			// fewer bytes than asked: end of file reached
			answer[answer.length - 2] = 0x62;
			answer[answer.length - 1] = (byte) 0x82;
		}
		return answer;
	}

	private byte[] readRecord(CommandAPDU command) {
		CardFile file = currentEF;
		int sfi = command.getP2() >> 3;
		if (sfi != 0) {
			file = byShortId(sfi);
			if (file != null) {
				currentEF = file;
			}
		}
		if (file == null) {
			return sw(0x6986);
		}
		if (file.records == null) {
			return sw(0x6981);
		}
		int number = command.getP1();
		if ((command.getP2() & 0x07) != 0x04 || number < 1 || number > file.records.size()) {
			return sw(0x6A83);
		}
		return withSw(file.records.get(number - 1), command.getNe());
	}

	private byte[] verify(CommandAPDU command) {
		if (!isPinReference(command.getP2())) {
			return sw(0x6A88);
		}
		byte[] data = command.getData();
		if (triesLeft == 0) {
			return sw(0x6983);
		}
		if (data.length == 0) {
			return verified ? sw(0x9000) : sw(0x63C0 | triesLeft);
		}
		return checkPin(data);
	}

	private byte[] checkPin(byte[] candidate) {
		if (Arrays.equals(unpad(candidate), pin)) {
			triesLeft = MAX_TRIES;
			verified = true;
			return sw(0x9000);
		}
		triesLeft--;
		verified = false;
		return triesLeft == 0 ? sw(0x6983) : sw(0x63C0 | triesLeft);
	}

	private byte[] changeReferenceData(CommandAPDU command) {
		if (!isPinReference(command.getP2())) {
			return sw(0x6A88);
		}
		if (triesLeft == 0) {
			return sw(0x6983);
		}
		byte[] data = command.getData();
		byte[] newPin;
		if (command.getP1() == 0x01) {
			// only the new PIN, after a VERIFY
			if (!verified) {
				return sw(0x6982);
			}
			newPin = data;
		} else {
			// the current PIN and the new one: two blocks of the same length (padded), or the
			// current PIN as it is followed by the new one
			int split = data.length / 2;
			if (data.length % 2 != 0 || !Arrays.equals(unpad(Arrays.copyOf(data, split)), pin)) {
				split = Math.min(pin.length, data.length);
			}
			byte[] answer = checkPin(Arrays.copyOf(data, split));
			if (answer[0] != (byte) 0x90) {
				return answer;
			}
			newPin = Arrays.copyOfRange(data, split, data.length);
			if (newPin.length == 0) {
				return sw(0x6700);
			}
		}
		pin = unpad(newPin);
		return sw(0x9000);
	}

	private static boolean isPinReference(int p2) {
		return p2 == 0x01 || p2 == 0x81;
	}

	/** The PIN without trailing padding bytes (FF or 00). */
	private static byte[] unpad(byte[] value) {
		int end = value.length;
		while (end > 0 && (value[end - 1] == (byte) 0xFF || value[end - 1] == 0x00)) {
			end--;
		}
		return Arrays.copyOf(value, end);
	}

	private static int fid(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	private static byte[] withSw(byte[] data, int ne) {
		int length = ne <= 0 ? data.length : Math.min(data.length, ne);
		byte[] answer = Arrays.copyOf(data, length + 2);
		answer[length] = (byte) 0x90;
		answer[length + 1] = 0x00;
		return answer;
	}

	/**
	 * Always fails here, where a PC/SC card passes the control code to the reader.
	 */
	@Override
	public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
		throw new CardException("SCARD_E_UNSUPPORTED_FEATURE");
	}
}
