package de.obvara.pdf.fixes;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Diese Klasse ist ein Callhandler für das Entfernen von F, FFilter und
 * FDecodeParms von Filestreams. Existiert die referenzierte Datei, wird der
 * Stream eingebettet.
 * 
 */
public class PDFixEmbedFileStreams extends PDDocFix {

	/**
	 * Attribute holding the list of COSStreams that refer to external files. Streams that get
	 * embedded are removed from this list.
	 */
	public static final String ATTR_ERRORSTREAMS = "erSt"; //$NON-NLS-1$

	public PDFixEmbedFileStreams(Object owner, PDDocument doc) {
		super(owner, doc);
	}

	@Override
	protected String process() {
		String result = Fix.FIXED;

		// eingebettete Streams, die anschliessend aus der Fehlerliste entfernt
		// werden
		List tmpstreams = new ArrayList();

		List errorstreams = (List) getAttribute(ATTR_ERRORSTREAMS);
		if (errorstreams != null) {
			Iterator iter = errorstreams.iterator();
			while (iter.hasNext()) {
				COSStream stream = (COSStream) iter.next();
				COSDictionary dict = stream.getDict();
				// Only a string F is treated as a path. Any other file specification just has F,
				// FFilter and FDecodeParms dropped.
				COSObject fileSpec = dict.get(COSStream.DK_F);
				String filepath = ""; //$NON-NLS-1$
				if (fileSpec instanceof COSString) {
					filepath = ((COSString) fileSpec).stringValue();
				} else {
					removeFKeys(dict);
					continue;
				}

				// A relative path is resolved against the process's working directory.
				File externalFile = new File(filepath);
				// A missing file only drops the references. For an existing file, decoding happens
				// before F is removed, while the stream still refers to the file.
				if (!externalFile.exists()) {
					removeFKeys(dict);
					continue;
				} else {
					// eventuell muss der stream noch initialisiert werden und damit
					// den wert bereitstellen
					stream.getDecodedBytes();
					// F, Ffilter und Fdecodeparms entfernen
					dict.remove(COSStream.DK_F);
					// FFilter and FDecodeParms describe the encoding of the external data. They
					// become Filter and DecodeParms, overwriting any existing entries.
					if (dict.containsKey(COSStream.DK_FFilter)) {
						dict.put(COSStream.DK_Filter, dict
								.get(COSStream.DK_FFilter));
						dict.remove(COSStream.DK_FFilter);
					}
					if (dict.containsKey(COSStream.DK_FDecodeParms)) {
						dict.put(COSStream.DK_DecodeParms, dict
								.get(COSStream.DK_FDecodeParms));
						dict.remove(COSStream.DK_FDecodeParms);
					}

					tmpstreams.add(stream);
				}
			}

			// Embedded streams are removed only after the loop, so the list is not changed while
			// it is being iterated.
			iter = tmpstreams.iterator();
			while (iter.hasNext()) {
				errorstreams.remove(iter.next());
			}
		}

		// Always FIXED, even for streams whose external references were only dropped.
		return result;
	}

	/**
	 * Drops all three external-file keys and leaves the stream's own data as it is.
	 */
	protected void removeFKeys(COSDictionary dict) {
		if (dict.containsKey(COSStream.DK_F)) {
			dict.remove(COSStream.DK_F);
		}
		if (dict.containsKey(COSStream.DK_FFilter)) {
			dict.remove(COSStream.DK_FFilter);
		}
		if (dict.containsKey(COSStream.DK_FDecodeParms)) {
			dict.remove(COSStream.DK_FDecodeParms);
		}
	}
}
