package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;

/**
 * A JavaScript action (/S /JavaScript, script in /JS as string or stream).
 */
public class PDActionJavaScript extends PDAction {

	/** Creates JavaScript actions. */
	public static final MetaClass<PDActionJavaScript> META = new MetaClass<PDActionJavaScript>(
			PDActionJavaScript.class);

	public static final COSName CN_ActionType_JavaScript = COSName.constant("JavaScript"); //$NON-NLS-1$

	public static final COSName DK_JS = COSName.constant("JS"); //$NON-NLS-1$

	/**
	 * A new JavaScript action running script.
	 *
	 * @param script the script
	 * @return the action
	 */
	public static PDActionJavaScript createNew(String script) {
		// The script is set after creation, so a new action always carries /JS.
		PDActionJavaScript result = META.createNew();
		result.setJavaScript(script);
		return result;
	}

	protected PDActionJavaScript(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		return CN_ActionType_JavaScript;
	}

	/**
	 * The script text, or null.
	 *
	 * @return the script
	 */
	public String getJavaScript() {
		COSObject js = cosGetField(DK_JS);
		if (js instanceof COSString) {
			return js.stringValue();
		}
		if (js instanceof COSStream) {
			try {
				// Stream bytes are decoded as ISO-8859-1, one char per byte; a decoding failure
				// yields null, the same result as a missing script.
				return new String(((COSStream) js).getDecodedBytes(), "ISO-8859-1"); //$NON-NLS-1$
			} catch (java.io.IOException e) {
				return null;
			}
		}
		return null;
	}

	public void setJavaScript(String script) {
		if (script == null) {
			cosRemoveField(DK_JS);
		} else {
			// A script is always written as a string, replacing any stream held in /JS.
			cosSetField(DK_JS, COSString.create(script));
		}
	}
}
