/*
 * Recognizes changes to the base document's DSS dictionary and to its CRLs, OCSPs, Certs and VRI
 * entries, and reports them as ignorable. identifyChange builds a PD view of the base document. If
 * that document has a DSS, it compares baseObject by identity with the DSS object and each of the
 * four entry objects, and sends a match to compareAny. basicCompareDSS serves the catalog
 * comparison when the catalog's DSS entry differs.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDDSS;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.change.IgnorableChange;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DSSChangeIdentifier implements IChangeIdentifier {

	private static final IMessageBundle Msg = de.obvara.pdf.signature.history.PACKAGE.Messages;
	
	public DSSChangeIdentifier() {
		super();
	}

    /**
     * One ignorable change is reported before anything is compared. Its message uses the key of
     * the base object passed in, which is the catalog when CatalogChangeIdentifier calls this.
     */
    protected List<IDocumentChange> basicCompareDSS(COSIndirectObject baseObject, COSDictionary baseDict,
			COSDictionary newDict, IChangeIdentifierContext context) throws IOException, COSLoadException {
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();		
		// add a new change
		changes
				.add(new IgnorableChange(Msg.getString(
						"CatalogChangeIdentifier.MessageDSSChanged", baseObject
						.getKey())));

		// Only the four named entries are marked processed. Objects reached through other DSS keys
		// remain in the context's remaining objects and can still be examined on their own.
		HistoryTools.compareDictionary(baseDict, newDict, (key, baseEntry, newEntry) -> {
			if (PDDSS.DK_CRLs.equals(key) || PDDSS.DK_OCSPs.equals(key) || PDDSS.DK_Certs.equals(key)
					|| PDDSS.DK_VRI.equals(key)) {
				HistoryTools.setProcessed(context, baseEntry, newEntry);
			}
		});
		return changes;
    }

    /**
	 * Report a change of the DSS or one of its entries at baseObject as
	 * ignorable.
	 */
	protected List<IDocumentChange> compareAny(COSIndirectObject baseObject,
			COSIndirectObject newObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		// The guard and the marking ensure that each DSS-related object produces at most one
		// ignorable change per context run.
		if (context.isProcessed(baseObject)) {
			return Collections.emptyList();
		}
		context.setProcessed(baseObject);
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();		
		// add a new change
		changes
				.add(new IgnorableChange(Msg.getString(
						"CatalogChangeIdentifier.MessageDSSChanged", baseObject
								.getKey())));
		return changes;
	}

	public List<IDocumentChange> identifyChange(COSIndirectObject baseObject,
			COSIndirectObject newObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		// A fresh PD view of the base document is built on every call, because the registry calls
		// this identifier once for each remaining object.
		PDDocument doc = PDDocument.createFromCos(context.getBaseDocument());
		PDDSS dss = doc.getDSS();
		if (dss == null) {
			return Collections.emptyList();
		}
		return identifyChange(baseObject, newObject, context, doc.getDSS());
	}

	protected List<IDocumentChange> identifyChange(COSIndirectObject baseObject,
			COSIndirectObject newObject, IChangeIdentifierContext context, PDDSS dss)
			throws IOException, COSLoadException {
		COSIndirectObject currentNodeRef = dss.cosGetObject()
				.getIndirectObject();
		if (currentNodeRef == baseObject) {
			return compareAny(baseObject, newObject, context);
		}
		
		// An entry matches only if it is the same indirect object instance as baseObject. The
		// entries are tested in the order CRLs, OCSPs, Certs, VRI.
		COSIndirectObject currentRef = dss.cosGetField(PDDSS.DK_CRLs).getIndirectObject();
		if (currentRef == baseObject) {
			return compareAny(baseObject, newObject, context);
		}
	
		currentRef = dss.cosGetField(PDDSS.DK_OCSPs).getIndirectObject();
		if (currentRef == baseObject) {
			return compareAny(baseObject, newObject, context);
		}
	
		currentRef = dss.cosGetField(PDDSS.DK_Certs).getIndirectObject();
		if (currentRef == baseObject) {
			return compareAny(baseObject, newObject, context);
		}

		currentRef = dss.cosGetField(PDDSS.DK_VRI).getIndirectObject();
		if (currentRef == baseObject) {
			return compareAny(baseObject, newObject, context);
		}
		
		return Collections.emptyList();
	}
	
}
