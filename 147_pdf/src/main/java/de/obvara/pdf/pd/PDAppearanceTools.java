package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * Helpers for appearance dictionaries: look up appearance forms, creating missing ones, and reset
 * copied appearances.
 */
public class PDAppearanceTools {

	/**
	 * The down appearance form of <code>appearance</code> for <code>state</code> (the single
	 * form if <code>state</code> is null); it is created if it is missing.
	 */
	public static PDForm getDownAppearance(PDAppearance appearance, COSName state) {
		return getAppearance(appearance, PDAppearance.DK_D, state);
	}

	/**
	 * The normal appearance form of <code>appearance</code> for <code>state</code> (the single
	 * form if <code>state</code> is null); it is created if it is missing.
	 */
	public static PDForm getNormalAppearance(PDAppearance appearance, COSName state) {
		return getAppearance(appearance, PDAppearance.DK_N, state);
	}

	/**
	 * The appearance form <code>key</code> for <code>state</code>, created if it is missing.
	 */
	protected static PDForm getAppearance(PDAppearance appearance, COSName key, COSName state) {
		COSObject entry = appearance.cosGetField(key);
		PDForm form = null;
		// With a null state only a single stream counts. A state dictionary found here is replaced
		// by a new single form.
		if (state == null) {
			form = PDForm.META.createFromCos(entry.asStream());
		} else if (entry.asStream() == null && entry.asDictionary() != null) {
			form = PDForm.META.createFromCos(entry.asDictionary().get(state));
		}
		// A created form is installed before it is returned, so edits to it reach the appearance.
		if (form == null) {
			form = PDForm.META.createNew();
			appearance.setAppearance(key, state, form);
		}
		return form;
	}

	/**
	 * Empty the contents of all appearance streams of the appearance dictionary
	 * <code>appearance</code> (normal, rollover, down, all states); bounding boxes and resources
	 * are kept. Used on copies, which must not show the appearance of their original.
	 */
	public static void resetAppearance(COSDictionary appearance) {
		for (COSName key : new COSName[] { PDAppearance.DK_N, PDAppearance.DK_R, PDAppearance.DK_D }) {
			COSObject entry = appearance.get(key);
			if (entry.asStream() != null) {
				resetStream(entry.asStream());
			} else if (entry.asDictionary() != null) {
				for (COSObject value : entry.asDictionary().values()) {
					// State values that are not streams are left alone.
					if (value.asStream() != null) {
						resetStream(value.asStream());
					}
				}
			}
		}
	}

	private static void resetStream(COSStream stream) {
		stream.setDecodedBytes(new byte[0]);
	}

	private PDAppearanceTools() {
	}
}
