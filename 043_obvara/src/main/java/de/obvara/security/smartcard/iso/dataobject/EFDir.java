package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The content of EF.DIR (file id 2F00 in the MF, ISO/IEC 7816-4 clause 8.2.1.1):
 * a sequence of application templates (0x61).
 */
public class EFDir extends TlvTemplateBasedObject {

	public static final CardFileId FILE_ID = new CardFileId("2F00"); //$NON-NLS-1$

	public static final CardFilePath FILE_PATH = new CardFilePath("3F00:2F00"); //$NON-NLS-1$

	/**
	 * Read EF.DIR from the card. A record structured EF.DIR is read record by
	 * record, a transparent one as a whole.
	 * 
	 * @param fs
	 * @return The EF.DIR content
	 * @throws CardApplicationException
	 *             If the file cannot be read (e.g. a
	 *             {@link de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException})
	 * @throws IOException
	 *             If the content is no valid BER-TLV encoding
	 */
	public static EFDir create(IFileSystemApplication fs)
			throws CardApplicationException, IOException {
		CardFileInfo info = fs.selectEf(FILE_PATH, true);
		TlvTemplate template = new TlvTemplate();
		// Without file info, and for a DF, the file is read as transparent.
		if (info != null && !info.isTransparent() && !info.isDirectory()) {
			byte[][] records = fs.readRecords(FILE_PATH, -1);
			for (byte[] record : records) {
				// Empty or missing records add nothing.
				if (record == null || record.length == 0) {
					continue;
				}
				TlvTemplate recordTemplate = Iso7816BerElement.parseTemplate(
						record, 0, record.length);
				// A record that parses to no objects gives no first element and is skipped.
				TlvElement first = recordTemplate.getElements().isEmpty() ? null
						: recordTemplate.getElementAt(0);
				// A record starting with 0x61 is taken as is; all its top-level objects are added,
				// including any after the first.
				if (first != null && first.getIdentifier() == ApplicationTemplate.TAG) {
					for (TlvElement element : recordTemplate) {
						template.addElement(element);
					}
				} else if (first != null) {
					// the record was already unwrapped: it is the content of
					// the application template
					template.addElement(new Iso7816BerElement(
							ApplicationTemplate.TAG, record));
				}
			}
		} else {
			byte[] bytes = fs.readBinary(FILE_PATH);
			// The whole file is parsed as one sequence; objects other than 0x61 stay in the
			// template but are skipped by getApplicationTemplates.
			template = Iso7816BerElement.parseTemplate(bytes, 0, bytes.length);
		}
		return new EFDir(template);
	}

	public EFDir(TlvTemplate template) {
		super(template);
	}

	/**
	 * The application templates in the order of EF.DIR.
	 */
	public Iterator<ApplicationTemplate> getApplicationTemplates() {
		// Copied into a list, so the returned iterator does not walk the template itself.
		List<ApplicationTemplate> result = new ArrayList<>();
		for (Iterator<TlvElement> it = iteratorTagged(ApplicationTemplate.TAG); it
				.hasNext();) {
			result.add(new ApplicationTemplate(it.next()));
		}
		return result.iterator();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("EF.DIR"); //$NON-NLS-1$
		for (Iterator<ApplicationTemplate> it = getApplicationTemplates(); it
				.hasNext();) {
			sb.append('\n').append(it.next());
		}
		return sb.toString();
	}
}
