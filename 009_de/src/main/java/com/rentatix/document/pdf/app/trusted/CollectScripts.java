package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cds.CDSNameTreeEntry;
import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionJavaScript;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.assessment.CompositeStatement;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the JavaScript of a PDF document: document level scripts, the open action and the
 * actions of the document, its pages, annotations and form fields.
 */
public class CollectScripts extends CollectDocumentAspects {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	public static final COSName DK_JavaScript = COSName.constant("JavaScript"); //$NON-NLS-1$

	public CollectScripts() {
	}

	@Override
	public Aspect assess(final IDocument idoc) {
		final Aspect aspect = new Aspect(idoc) {
			@Override
			protected Object createImpl() throws AspectImplException {
				// the scripts are collected when the aspect builds its content
				return myCreateImpl(idoc);
			}
		};
		aspect.setLabel(Msg.getString("CollectScripts.id"));
		aspect.setIconName("icons/scripts");
		return aspect;
	}

	/**
	 * Adds a statement for each script in the action chain starting at action.
	 */
	private void addActionScripts(PDDocument doc, CompositeStatement parent, String location, PDAction action,
			Map<Object, Boolean> seen) {
		// The key is the dereferenced COS object. An action reached twice is reported once, and
		// the recursion stops, whether a /Next chain loops back or one action is shared by several
		// triggers or places.
		if (action == null || seen.put(action.cosGetObject().dereference(), Boolean.TRUE) != null) {
			return;
		}
		if (action instanceof PDActionJavaScript) {
			parent.addStatement(createScriptStatement(doc, location, ((PDActionJavaScript) action).getJavaScript()));
		}
		// Scripts further down the /Next chain carry the location of the first action.
		for (PDAction next : action.getNext()) {
			addActionScripts(doc, parent, location, next, seen);
		}
	}

	/**
	 * Adds a statement for each script of the additional actions, labelled with location and the
	 * trigger.
	 */
	private void addAdditionalActionScripts(PDDocument doc, CompositeStatement parent, String location,
			PDAdditionalActions actions, Map<Object, Boolean> seen) {
		// A dictionary of additional actions that was already seen is skipped as a whole.
		if (actions == null || seen.put(actions.cosGetDict(), Boolean.TRUE) != null) {
			return;
		}
		// Each trigger key, such as O or C, is given by name together with the location, so every
		// trigger gets its own label.
		for (COSName trigger : actions.cosGetDict().keySet()) {
			String triggerLocation =
					Msg.getString("TrustedPDF.ScriptTrigger", new Object[] { location, trigger.stringValue() });
			addActionScripts(doc, parent, triggerLocation, actions.getAction(trigger), seen);
		}
	}

	private CompositeStatement createScriptStatement(PDDocument doc, String location, String script) {
		CompositeStatement statement = new CompositeStatement(doc);
		statement.setLabel(location);
		// A null script still gives an entry (with empty text), so the location shows that a
		// JavaScript action is there.
		String text = script == null ? "" : script.trim();
		SimpleStatement s = generateStatement(doc, StatementSeverity.WARNING, text, null);
		s.setDetail(text);
		statement.addStatement(s);
		return statement;
	}

	protected Object myCreateImpl(IDocument idoc) {
		PDDocument doc = (PDDocument) idoc.getImpl();
		Aspect warnings = getWarnings(doc);
		// One identity map covers the whole scan, so the order below decides where a shared action
		// is listed: document scripts, open action, document actions, pages in order, then fields.
		Map<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
		CompositeStatement rootStatement = new CompositeStatement(doc);

		// document level scripts of the /JavaScript name tree
		COSDictionary names = doc.getCatalog().cosGetObject().asDictionary().get(COSCatalog.DK_Names).asDictionary();
		// A catalog without a name dictionary, or without a /JavaScript tree in it, gives no
		// document scripts.
		if (names != null) {
			COSDictionary scripts = names.get(DK_JavaScript).asDictionary();
			if (scripts != null) {
				for (CDSNameTreeEntry entry : CDSNameTreeNode.createFromCos(scripts)) {
					COSObject value = entry.getValue();
					// Tree values that aren't dictionaries become null actions, which
					// addActionScripts skips.
					PDAction action = value == null || !(value.dereference() instanceof COSDictionary) ? null
							: PDAction.META.createFromCos(value);
					addActionScripts(
							doc,
							rootStatement,
							Msg.getString("TrustedPDF.ScriptDocument", new Object[] { entry.getName().stringValue() }),
							action,
							seen);
				}
			}
		}

		addActionScripts(doc, rootStatement, Msg.getString("TrustedPDF.ScriptOpenAction"), doc.getOpenAction(), seen);
		addAdditionalActionScripts(
				doc, rootStatement, Msg.getString("TrustedPDF.ScriptDocumentAction"), doc.getAdditionalActions(), seen);

		for (PDPage page : doc.getPageTree().getPages()) {
			String pageLocation =
					Msg.getString("TrustedPDF.ScriptPage", new Object[] { Integer.toString(page.getPageIndex() + 1) });
			addAdditionalActionScripts(doc, rootStatement, pageLocation, page.getAdditionalActions(), seen);
			List<PDAnnotation> annotations = page.getAnnotations();
			// A page without annotations has only its own trigger actions scanned.
			if (annotations == null) {
				continue;
			}
			for (PDAnnotation annotation : annotations) {
				String annoLocation =
						Msg.getString(
								"TrustedPDF.ScriptAnnotation", new Object[] { pageLocation, annotation.getSubtypeLabel() });
				addActionScripts(doc, rootStatement, annoLocation, annotation.getAction(), seen);
				addAdditionalActionScripts(doc, rootStatement, annoLocation, annotation.getAdditionalActions(), seen);
			}
		}

		if (doc.getAcroForm() != null) {
			// Only leaf fields are scanned, and only for their additional actions.
			for (PDAcroFormField field : doc.getAcroForm().collectLeafFields()) {
				String fieldLocation =
						Msg.getString("TrustedPDF.ScriptField", new Object[] { field.getQualifiedName() });
				addAdditionalActionScripts(doc, rootStatement, fieldLocation, field.getAdditionalActions(), seen);
			}
		}

		// If nothing was found, the tree gets one OK line. Any number of scripts adds a single
		// scripts warning.
		if (rootStatement.getChildren().isEmpty()) {
			rootStatement.addStatement(
					generateStatement(doc, StatementSeverity.OK, Msg.getString("TrustedPDF.ScriptNone"), null));
		} else {
			SimpleStatement s =
					generateStatement(doc, StatementSeverity.WARNING, Msg.getString("TrustedPDF.WarnScripts"), null);
			s.setDetail(Msg.getString("TrustedPDF.WarnScriptsDetail"));
			addToWarnings(warnings, s);
		}
		return rootStatement;
	}
}
