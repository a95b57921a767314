package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.font.PDFont;

/**
 * Common base of the interactive form (AcroForm) and its fields: a node in the field tree that
 * holds child fields and the variable text defaults (/DA, /DR, /Q).
 */
public abstract class PDAcroFormNode extends PDObject {

	/** The default appearance string. */
	public static final COSName DK_DA = COSName.constant("DA"); //$NON-NLS-1$

	/** The default resources. */
	public static final COSName DK_DR = COSName.constant("DR"); //$NON-NLS-1$

	/** The quadding (justification). */
	public static final COSName DK_Q = COSName.constant("Q"); //$NON-NLS-1$

	/** The font resources key (of /DR). */
	public static final COSName DK_Font = COSName.constant("Font"); //$NON-NLS-1$

	/** The encoding resources key (of /DR). */
	public static final COSName DK_Encoding = COSName.constant("Encoding"); //$NON-NLS-1$

	/** Quadding: left-justified. */
	public static final int Q_LEFT = 0;

	/** Quadding: centered. */
	public static final int Q_CENTER = 1;

	/** Quadding: right-justified. */
	public static final int Q_RIGHT = 2;

	/**
	 * The subclass supplies the dictionary that holds this node's entries and its children array.
	 */
	protected PDAcroFormNode(COSObject object) {
		super(object);
	}

	/**
	 * Add <code>field</code> as a child of this node.
	 */
	public void addField(PDAcroFormField field) {
		// Children are matched by identity after dereferencing, so adding a field that is already
		// a child changes nothing.
		COSArray children = cosGetChildren(true);
		COSObject cosField = field.cosGetObject();
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).dereference() == cosField) {
				return;
			}
		}
		// The parent link is set only after the field is in the children array, so
		// basicSetParentOf runs only for fields that were really added.
		cosField.beIndirect();
		children.add(cosField);
		basicSetParentOf(field);
	}

	/**
	 * Make this node the parent of the field just added.
	 */
	protected abstract void basicSetParentOf(PDAcroFormField field);

	/**
	 * Collect the terminal fields (those holding the field value and the widgets) below this
	 * node.
	 */
	public List<PDAcroFormField> collectLeafFields() {
		List<PDAcroFormField> result = new ArrayList<PDAcroFormField>();
		collectLeafFields(result);
		return result;
	}

	protected void collectLeafFields(List<PDAcroFormField> result) {
		for (PDAcroFormField child : getGenericChildren()) {
			// Terminal fields are not descended into, so their widget kids never reach the result;
			// only non-terminal fields are searched further.
			if (child.isTerminal()) {
				result.add(child);
			} else {
				child.collectLeafFields(result);
			}
		}
	}

	/**
	 * The array of child fields, created on demand.
	 */
	protected abstract COSArray cosGetChildren(boolean create);

	/**
	 * The effective default appearance string (/DA, inherited), or null.
	 */
	public String getDefaultAppearance() {
		COSObject da = cosGetVariableText(DK_DA);
		if (da instanceof COSString) {
			return da.stringValue();
		}
		return null;
	}

	/**
	 * The font selected by the default appearance, looked up in the default resources, or null.
	 */
	public PDFont getDefaultAppearanceFont() {
		// Null when /DA is absent or names no font, or when that font is missing from the
		// applicable /DR.
		String name = DATools.getFontName(getDefaultAppearance());
		if (name == null) {
			return null;
		}
		COSName fontName = COSName.create(name);
		COSObject cosFont = lookupFontResource(fontName);
		if (cosFont == null) {
			return null;
		}
		return PDFont.META.createFromCos(cosFont);
	}

	/**
	 * The text color of the default appearance (gray, RGB or CMYK components), or null.
	 */
	public float[] getDefaultAppearanceFontColor() {
		return DATools.getColor(getDefaultAppearance());
	}

	/**
	 * The font size of the default appearance (0 means auto size).
	 */
	public float getDefaultAppearanceFontSize() {
		return DATools.getFontSize(getDefaultAppearance());
	}

	/**
	 * The default resources that apply to this node, or null.
	 */
	public PDResources getDefaultResources() {
		COSObject dr = cosGetVariableText(DK_DR);
		return PDResources.META.createFromCos(dr);
	}

	/**
	 * The child fields of this node (never null).
	 */
	public List<PDAcroFormField> getGenericChildren() {
		List<PDAcroFormField> result = new ArrayList<PDAcroFormField>();
		COSArray children = cosGetChildren(false);
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				// Entries that do not map to a field class are dropped, so the list can be shorter
				// than the children array.
				PDAcroFormField child = PDAcroFormField.META.createFromCos(children.get(i));
				if (child != null) {
					result.add(child);
				}
			}
		}
		return result;
	}

	/**
	 * The named descendant field; <code>name</code> may be a partial name or a name path
	 * separated by ".".
	 */
	public PDAcroFormField getField(String name) {
		if (name == null) {
			return null;
		}
		PDAcroFormNode node = this;
		PDAcroFormField result = null;
		// The tokenizer skips empty segments: "a..b" finds the same field as "a.b", and "" or
		// "..." yields no token and so null.
		StringTokenizer t = new StringTokenizer(name, "."); //$NON-NLS-1$
		if (!t.hasMoreTokens()) {
			return null;
		}
		while (t.hasMoreTokens()) {
			String part = t.nextToken();
			// Each segment is looked up below the previous match; the first segment that matches
			// nothing ends the search with null.
			result = node.getNamedChild(part);
			if (result == null) {
				return null;
			}
			node = result;
		}
		return result;
	}

	/**
	 * The child with the partial name <code>localName</code>; unnamed children are searched
	 * through.
	 */
	protected PDAcroFormField getNamedChild(String localName) {
		for (PDAcroFormField child : getGenericChildren()) {
			String childName = child.getLocalName();
			if (childName == null) {
				// Unnamed widget kids are skipped. Unnamed non-widget fields are searched through,
				// so their named children match as if they sat here; the first match in
				// depth-first order wins.
				if (child.isAnnotation()) {
					continue;
				}
				PDAcroFormField found = child.getNamedChild(localName);
				if (found != null) {
					return found;
				}
			} else if (childName.equals(localName)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The value of <code>key</code> here or, for fields, at the nearest ancestor (and finally at
	 * the form) holding it; COS null if none.
	 */
	public COSObject cosGetInheritable(COSName key) {
		return cosGetField(key);
	}

	/**
	 * The variable text entry <code>key</code> (/DA, /DR, /Q) that applies to this node; fields
	 * inherit it from their ancestors and finally from the form. COS null if none.
	 */
	protected COSObject cosGetVariableText(COSName key) {
		return cosGetInheritable(key);
	}

	/**
	 * The font of the default resources named <code>name</code>, or null.
	 */
	protected COSObject lookupFontResource(COSName name) {
		PDResources resources = getDefaultResources();
		if (resources != null) {
			COSDictionary fonts = resources.cosGetResources(PDResources.CN_RT_Font);
			// A font key whose value is null counts as missing.
			if (fonts != null && !fonts.get(name).isNull()) {
				return fonts.get(name);
			}
		}
		return null;
	}

	/**
	 * The name of <code>font</code> in the default resources; the font is added there if it is
	 * missing.
	 */
	protected COSName provideFontResource(PDFont font) {
		PDResources resources = getDefaultResources();
		if (resources == null) {
			// When no /DR applies at all, a new one is put on the form rather than on this node,
			// so every field can inherit it. Without a form no name can be provided and null is
			// returned.
			PDAcroForm form = getAcroForm();
			if (form == null) {
				return null;
			}
			resources = PDResources.META.createNew();
			form.setDefaultResources(resources);
		}
		COSDictionary fonts = resources.cosGetResources(PDResources.CN_RT_Font);
		if (fonts != null) {
			// A font already in /DR is reused under its existing key, compared by identity, so it
			// is not added twice.
			for (COSName key : new ArrayList<COSName>(fonts.keySet())) {
				if (fonts.get(key).dereference() == font.cosGetObject()) {
					return key;
				}
			}
		}
		// The first free name of the form F<n> is used: with F1 and F2 taken the font becomes F3.
		// With no font dictionary it is F1.
		int i = 1;
		COSName name = COSName.create("F" + i); //$NON-NLS-1$
		while (fonts != null && !fonts.get(name).isNull()) {
			i++;
			name = COSName.create("F" + i); //$NON-NLS-1$
		}
		resources.addFontResource(name, font);
		return name;
	}

	/**
	 * The AcroForm this node belongs to, or null.
	 */
	public abstract PDAcroForm getAcroForm();

	/**
	 * Remove the child <code>field</code> from this node.
	 */
	public void removeField(PDAcroFormField field) {
		COSArray children = cosGetChildren(false);
		if (children == null) {
			return;
		}
		COSObject cosField = field.cosGetObject();
		// Iterating backwards keeps the indices of unvisited entries stable while removing; every
		// occurrence of the field is removed.
		for (int i = children.size() - 1; i >= 0; i--) {
			if (children.get(i).dereference() == cosField) {
				children.remove(i);
			}
		}
		// /Parent is cleared even when the field was not found among the children.
		field.cosRemoveField(PDAcroFormField.DK_Parent);
		basicChildRemoved(children);
	}

	/**
	 * Called after a child was removed from <code>children</code>.
	 */
	protected void basicChildRemoved(COSArray children) {
	}

	/**
	 * Set the default appearance string (/DA); null removes it.
	 */
	public void setDefaultAppearance(String value) {
		if (value == null) {
			cosRemoveField(DK_DA);
		} else {
			cosSetField(DK_DA, COSString.create(value));
		}
	}

	/**
	 * Set the default appearance (/DA) from a content stream; null removes it.
	 */
	public void setDefaultAppearanceContent(CSContent content) {
		if (content == null) {
			cosRemoveField(DK_DA);
		} else {
			// ISO-8859-1 maps each byte to one char, so the operator bytes survive unchanged;
			// surrounding whitespace is trimmed.
			setDefaultAppearance(new String(content.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1).trim());
		}
	}

	/**
	 * Select <code>font</code> in the default appearance; the font is added to the default
	 * resources if it is missing there.
	 */
	public void setDefaultAppearanceFont(PDFont font) {
		if (font == null) {
			return;
		}
		COSName name = provideFontResource(font);
		if (name == null) {
			return;
		}
		// This and the other appearance setters write /DA on this node, starting from the
		// inherited value, so the node stops inheriting /DA.
		setDefaultAppearance(DATools.setFontName(getDefaultAppearance(), name.stringValue()));
	}

	/**
	 * Set the text color of the default appearance (1, 3 or 4 components).
	 */
	public void setDefaultAppearanceFontColor(float[] color) {
		setDefaultAppearance(DATools.setColor(getDefaultAppearance(), color));
	}

	/**
	 * Set the font size of the default appearance (0 means auto size).
	 */
	public void setDefaultAppearanceFontSize(float size) {
		setDefaultAppearance(DATools.setFontSize(getDefaultAppearance(), size));
	}

	/**
	 * Set the default resources (/DR); null removes them.
	 */
	public void setDefaultResources(PDResources resources) {
		cosSetField(DK_DR, resources == null ? null : resources.cosGetObject());
	}

	/**
	 * Set the quadding (/Q).
	 */
	public void setQuadding(int quadding) {
		cosSetField(DK_Q, COSInteger.create(quadding));
	}
}
