/*
 * Walks a card file system model depth first and writes a text dump of each elementary file's
 * contents through write. The public dump starts from the root's children, the protected dump
 * branches on directory versus file, and dumpDirectory calls back into it for each child. For each
 * file, dumpFile creates a file system application from the product and selects the file. It then
 * prints transparent data as hex, optionally unwrapping one BER or simple TLV element, or prints
 * the records one by one. write does nothing here, so output appears only when a subclass
 * overrides it.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerInputStream;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleInputStream;
import de.obvara.security.smartcard.model.ICardFile;
import de.obvara.security.smartcard.model.ICardFileSystem;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;

import java.io.IOException;

public class FileSystemExplorer {
	protected void dump(ICardProduct product,
			ICardConnection connection, ICardFile cardFile)
			throws CardApplicationException {
		try {
			if (cardFile.isDirectory()) {
				dumpDirectory(product, connection, cardFile);
			} else {
				// Every exception from dumpFile is swallowed here, a not-found error included, so
				// the outer handler sees only failures from the directory branch; the label line
				// may already have been written when this happens.
				try {
					dumpFile(product, connection, cardFile);
				} catch (Exception e) {
					// files that cannot be dumped are skipped
				}
			}
		} catch (CardFileNotFoundException e) {
			// A missing file is reported as its label and id, then the exception message, then a
			// blank separator line.
			write(cardFile.getLabel() + " : " + cardFile.getFileId());
			write(e.getLocalizedMessage());
			write("");
		}
	}

	public void dump(ICardProduct product,
			ICardConnection connection, ICardFileSystem filesystem)
			throws CardApplicationException {
		for (ICardFile child : filesystem.getRoot().getFiles()) {
			dump(product, connection, child);
		}
	}

	protected void dumpDirectory(ICardProduct product,
			ICardConnection connection, ICardFile cardFile)
			throws CardApplicationException {
		for (ICardFile child : cardFile.getFiles()) {
			dump(product, connection, child);
		}
	}

	protected void dumpFile(ICardProduct product, ICardConnection connection,
			ICardFile cardFile) throws CardApplicationException {
		IFileSystemApplication app = product
				.createCardApplication(connection, IFileSystemApplication.class);
		write(cardFile.getLabel() + " : " + cardFile.getFileId());
		CardFileInfo info = app.selectEf(
				new CardFilePath(cardFile.getFileId()), true);
		try {
			if (info.isTransparent()) {
				CardFilePath path = new CardFilePath(cardFile.getFileId());
				byte[] data = app.readBinary(path);
				// Only the first TLV element is decoded and its value printed as "0x<tag> -
				// <hex>"; any bytes after that element are not shown.
				if ("ber".equals(cardFile.getContent())) {
					TlvInputStream is = null;
					TlvElement tmp;
					try {
						is = new Iso7816BerInputStream(data, 0, data.length);
						tmp = is.readElement();
						data = tmp.getValue();
						write("0x" + Integer.toHexString(tmp.getIdentifier())
								+ " - "
								+ HexTools.bytesToHexString(data, 0,
										data.length, true));
					} catch (IOException e) {
						// data still holds the raw file bytes here, because it is only replaced
						// after readElement has succeeded.
						write("...decoding failed (" + e.getMessage() + ")");
						write(HexTools.bytesToHexString(data, 0, data.length,
								true));
					} finally {
						StreamTools.close(is);
					}
				} else if ("simple".equals(cardFile.getContent())) {
					TlvInputStream is = null;
					TlvElement tmp;
					try {
						is = new Iso7816SimpleInputStream(data, 0, data.length);
						tmp = is.readElement();
						data = tmp.getValue();
						write("0x" + Integer.toHexString(tmp.getIdentifier())
								+ " - "
								+ HexTools.bytesToHexString(data, 0,
										data.length, true));
					} catch (IOException e) {
						write("...decoding failed (" + e.getMessage() + ")");
						write(HexTools.bytesToHexString(data, 0, data.length,
								true));
					} finally {
						StreamTools.close(is);
					}
				} else {
					write(HexTools
							.bytesToHexString(data, 0, data.length, true));
				}
			} else {
				CardFilePath path = new CardFilePath(cardFile.getFileId());
				// Records are numbered from 1, and the loop relies on readRecord returning null to
				// stop; an exception instead leaves through the finally block and is swallowed by
				// the caller's catch.
				int recId = 1;
				byte[] rec = app.readRecord(path, recId);
				while (rec != null) {
					write(HexTools.bytesToHexString(rec, 0, rec.length, true));
					recId++;
					rec = app.readRecord(path, recId);
				}
			}
		} finally {
			// The blank separator line is written even when reading the file fails.
			write("");
		}
	}

	/**
	 * No-op hook; subclasses override it to collect the dump lines.
	 */
	protected void write(String data) {
	}

}
