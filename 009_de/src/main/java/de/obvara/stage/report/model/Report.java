package de.obvara.stage.report.model;

import com.rentatix.security.document.validation.DocumentValidatorFactory;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.ers.validation.IVSEvidenceRecordEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Die Hauptklasse zur Definition der Rootelemente fuer die spaeter zu erzeugenden XML-Schnittstelle.
 * 
 */
public class Report {

	/**
	 * Hilfsattribut, welches das Format zur Anzeige von Datumsangaben in der Ausgabe festlegt.
	 * 
	 */
	public static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL);

	/**
	 * {@code IDocument} for this report
	 */
	public IDocument idoc;

	/**
	 * {@code IVSSignedDocument} of validation
	 */
	public IVSSignedDocument signedDocumentState;

	/**
	 * Settings fuer die Validierung
	 */
	public Settings settings;

	/**
	 * Details about contained document
	 * 
	 */
	public Doc document;

	/**
	 * die im Dokument gefundenen Signaturen
	 * 
	 */
	public Signature[] signatures;

	/**
	 * die im Dokument gefundenen Zeitstempel
	 * 
	 */
	public Timestamp[] timestamps;

	/**
	 * die im Dokument gefundenen Evidence Records
	 * 
	 */
	public EvidenceRecord[] evidenceRecords;

	/**
	 * Constructor des Hauptreports, der ein signiertes Dokument (IDocument / IVSSignedDocument) entgegennimmt und zu
	 * diesem die komplette Statusinformation zurueckliefert. Gesamte Arbeit wird an die inneren Elemente delegiert.
	 * 
	 * @param signedDoc
	 *          IDocument/IVSSignedDocument object for document to be examined
	 * @throws Exception
	 */
	public Report(Object signedDoc) throws Exception {
		// Accepts either an existing validation result or a plain IDocument; any other type throws
		// ClassCastException.
		super();

		// Document anhand des Results verifizieren oder Document verifizieren
		if (signedDoc instanceof IVSSignedDocument) {
			// Document aus Validator Result gewinnen
			this.idoc = ((IVSSignedDocument) signedDoc).getSignedDocument().getDocument();

			// Result setzen
			this.signedDocumentState = (IVSSignedDocument) signedDoc;
		} else {
			// Document setzen
			this.idoc = (IDocument) signedDoc;

			// Ergebnis durch Validierung gewinnen
			Args args = Args.create();
			args.put("document", signedDoc);
			// A plain document is validated on the spot, with full validation forced.
			args.put("forceValidation", "full");

			// Document verifizieren
			this.signedDocumentState = (IVSSignedDocument) FunctorTools.perform(DocumentValidatorFactory.ID, args);
		}

		this.settings = new Settings(this.signedDocumentState);

		// create the document element
		ILocator locator = this.idoc.getLocator();
		// Documents with no locator or only a transient one get no document element; document is
		// then null.
		if (locator == null || locator instanceof TransientLocator) {
			// no reference to a document - no document
			this.document = null;
		} else {
			this.document = new Doc(this.idoc);
		}

		// create signature, timestamp and evidence elements for all signatures, timestamps and evidence records contained
		List<Signature> signatureElements = new ArrayList<Signature>();
		List<Timestamp> timestampElements = new ArrayList<Timestamp>();
		List<EvidenceRecord> evidenceRecordElements = new ArrayList<EvidenceRecord>();
		for (IVSSignatureContainer vsSignatureContainer : this.signedDocumentState.getSignatureContainerStates()) {
			ISignatureContainer signatureContainer = vsSignatureContainer.getSignatureContainer();
			SignatureFile signatureFileModel = null;
			if (signatureContainer != null) {
				// Only detached containers get a file element; it is shared by every entry of that
				// container and stays null for embedded ones.
				if (signatureContainer.isDetached()) {
					signatureFileModel = new SignatureFile(signatureContainer);
				}
			}

			for (IVSSignatureContainerEntry entry : vsSignatureContainer.getEntryStates()) {
				// Entries of other types are ignored. Element order follows container order, then
				// entry order.
				if (entry instanceof IVSSignatureEntry) {
					// signature entries
					Signature signatureModel = new Signature((IVSSignatureEntry) entry);
					signatureModel.signatureFile = signatureFileModel;
					signatureElements.add(signatureModel);
				} else if (entry instanceof IVSTimestampEntry) {
					// timestamp entries
					Timestamp timestampModel = new Timestamp(((IVSTimestampEntry) entry).getTimestampState());
					timestampModel.timestampFile = signatureFileModel;
					timestampElements.add(timestampModel);
				} else if (entry instanceof IVSEvidenceRecordEntry) {
					// evidence record entries
					EvidenceRecord evidenceRecordModel = new EvidenceRecord(
							((IVSEvidenceRecordEntry) entry).getEvidenceRecordState());
					evidenceRecordModel.ersFile = signatureFileModel;
					evidenceRecordElements.add(evidenceRecordModel);
				}
			}
		}

		this.signatures = signatureElements.toArray(new Signature[signatureElements.size()]);
		this.timestamps = timestampElements.toArray(new Timestamp[timestampElements.size()]);
		this.evidenceRecords = evidenceRecordElements.toArray(new EvidenceRecord[evidenceRecordElements.size()]);
	}
}
