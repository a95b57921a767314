/*
 * Reads and writes JavaScript actions in a PDF: per-field event actions through a form field's
 * additional-actions container, and document-level scripts stored as name/value pairs in the
 * catalog's Names → JavaScript dictionary. The two setters treat an empty script like null,
 * meaning "remove". They create missing containers only when there is a script to store, so
 * clearing never adds empty structures.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionJavaScript;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDDocument;

public class JSFieldTools {
	public static final COSName DK_JavaScript = COSName.constant("JavaScript"); //$NON-NLS-1$

	/**
	 * Returns null when the field has no additional actions, has no action for the event, or has
	 * an action of a non-JavaScript kind.
	 */
	public static String getJavaScript(PDAcroFormField source, COSName event) {
		PDAdditionalActions actions = source.getAdditionalActions();
		if (actions == null) {
			return null;
		}
		PDAction action = actions.getAction(event);
		if (action == null) {
			return null;
		}
		if (!(action instanceof PDActionJavaScript)) {
			return null;
		}
		return ((PDActionJavaScript) action).getJavaScript();
	}

	public static void setJavaScript(PDAcroFormField source, COSName event,
			String javaScript) {
		if (javaScript != null && javaScript.length() == 0) {
			javaScript = null;
		}
		// When the container is missing and the script is null, the method returns before creating
		// anything.
		PDAdditionalActions actions = source.getAdditionalActions();
		if (actions == null) {
			if (javaScript == null) {
				return;
			}
			actions = PDAdditionalActions.META.createNew();
			source.setAdditionalActions(actions);
		}
		PDAction action = null;
		if (javaScript != null) {
			action = PDActionJavaScript.createNew(javaScript);
		}
		// A null action is passed through to setAction for the event.
		actions.setAction(event, action);
	}

	/**
	 * Walks catalog → Names → JavaScript → Names array and creates each missing level only when a
	 * script is to be stored. If the name is already present and the script is non-null, the
	 * existing entry is left as it is.
	 */
	public static void setDocumentJavaScript(PDDocument source, String name,
			String script) {
		if (script != null && script.length() == 0) {
			script = null;
		}
		COSCatalog catalog = source.getCatalog();
		if (catalog == null) {
			return;
		}
		COSDictionary dictNames = catalog.cosGetNames();
		if (dictNames == null) {
			if (script == null) {
				return;
			}
			dictNames = COSDictionary.create();
			catalog.cosSetField(COSCatalog.DK_Names, dictNames);
		}
		COSDictionary dictJavaScript = 	dictNames.get(DK_JavaScript).asDictionary();
		if (dictJavaScript == null) {
			if (script == null) {
				return;
			}
			dictJavaScript = COSDictionary.create();
			dictNames.put(DK_JavaScript, dictJavaScript);
		}
		COSArray names = dictJavaScript.get(CDSNameTreeNode.DK_Names).asArray();
		if (names == null) {
			if (script == null) {
				return;
			}
			names = COSArray.create();
			dictJavaScript.put(CDSNameTreeNode.DK_Names, names);
		}
		// Keys are compared as COSString objects against every element of the flat array.
		COSString cosName = COSString.create(name);
		int pos = -1;
		int current = 0;
		for (COSObject cosObject : names) {
			if (cosName.equals(cosObject)) {
				pos = current;
				break;
			}
			current++;
		}
		if (pos > -1) {
			if (script == null) {
				// remove name and value entry
				names.remove(pos);
				// The second remove at the same index drops the value that followed the name once
				// the name was removed.
				names.remove(pos);
			}
		} else {
			if (script != null) {
				// add
				PDActionJavaScript action = PDActionJavaScript.createNew(script);
				COSDictionary cosDict = action.cosGetDict();
				// The stored action dictionary is kept without its Type entry.
				cosDict.remove(PDAction.DK_Type);
				names.add(cosName);
				names.add(cosDict);
			}
		}
	}
}
