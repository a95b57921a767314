package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A node of the form field tree (a field dictionary). Terminal fields hold the value and have
 * widget annotations, either merged into their own dictionary or as kids; their concrete class
 * follows the (inherited) field type /FT.
 */
public class PDAcroFormField extends PDAcroFormNode implements IAdditionalActionSupport {

	/**
	 * Chooses the field class by the (inherited) field type.
	 */
	public static class MetaClass<T extends PDAcroFormField> extends PDViewCache.CachingMetaClass<T> {

		/**
		 * All field views share the VIEWS cache, so one dictionary maps to one field object
		 * whatever class is requested.
		 */
		public MetaClass(Class<T> instanceClass) {
			super(instanceClass, VIEWS);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Class<? extends T> doResolveClass(COSObject object) {
			COSDictionary dict = object.asDictionary();
			if (dict == null) {
				return null;
			}
			Class<?> result = resolveFieldClass(dict);
			// A subclass of the requested class is returned as is. If the requested class is more
			// specific, e.g. a field without /FT asked for as PDAFSignatureField, it is used; a
			// /Btn dictionary asked for as PDAFChoiceField gives null.
			if (getInstanceClass().isAssignableFrom(result)) {
				return (Class<? extends T>) result;
			}
			// a field of another kind does not fit
			return result.isAssignableFrom(getInstanceClass()) ? getInstanceClass() : null;
		}
	}

	public static final COSName DK_FT = COSName.constant("FT"); //$NON-NLS-1$

	public static final COSName DK_Parent = COSName.constant("Parent"); //$NON-NLS-1$

	public static final COSName DK_Kids = COSName.constant("Kids"); //$NON-NLS-1$

	/** The partial field name. */
	public static final COSName DK_T = COSName.constant("T"); //$NON-NLS-1$

	/** The alternate (user) field name. */
	public static final COSName DK_TU = COSName.constant("TU"); //$NON-NLS-1$

	/** The mapping (export) name. */
	public static final COSName DK_TM = COSName.constant("TM"); //$NON-NLS-1$

	public static final COSName DK_Ff = COSName.constant("Ff"); //$NON-NLS-1$

	public static final COSName DK_V = COSName.constant("V"); //$NON-NLS-1$

	public static final COSName DK_DV = COSName.constant("DV"); //$NON-NLS-1$

	public static final COSName DK_MaxLen = COSName.constant("MaxLen"); //$NON-NLS-1$

	public static final COSName CN_FT_Btn = COSName.constant("Btn"); //$NON-NLS-1$

	public static final COSName CN_FT_Tx = COSName.constant("Tx"); //$NON-NLS-1$

	public static final COSName CN_FT_Ch = COSName.constant("Ch"); //$NON-NLS-1$

	public static final COSName CN_FT_Sig = COSName.constant("Sig"); //$NON-NLS-1$

	/** Guards the parent chain of malformed documents. */
	private static final int MAX_DEPTH = 64;

	/** The fields in use. */
	static final PDViewCache VIEWS = new PDViewCache();

	public static final MetaClass<PDAcroFormField> META = new MetaClass<>(PDAcroFormField.class);

	/**
	 * The inherited value of <code>key</code> starting at <code>dict</code>; COS null if none.
	 */
	protected static COSObject cosGetInheritable(COSDictionary dict, COSName key) {
		COSDictionary current = dict;
		// MAX_DEPTH stops a /Parent cycle; an entry that is COS null counts as absent, so the
		// search goes on to the parent.
		for (int depth = 0; current != null && depth < MAX_DEPTH; depth++) {
			COSObject value = current.get(key);
			if (!value.isNull()) {
				return value;
			}
			current = current.get(DK_Parent).asDictionary();
		}
		// Reached when no node within the depth holds the key; dict's own entry is then COS null.
		return dict.get(key);
	}

	/**
	 * <code>true</code> if one of the kids of <code>dict</code> has a partial name, i.e. it is a
	 * non terminal node.
	 */
	protected static boolean hasNamedKids(COSDictionary dict) {
		COSArray kids = dict.get(DK_Kids).asArray();
		if (kids == null) {
			return false;
		}
		for (int i = 0; i < kids.size(); i++) {
			COSDictionary kid = kids.get(i).asDictionary();
			// Widget kids carry no /T; a kid with a partial name is a field, which makes this node
			// non-terminal.
			if (kid != null && !kid.get(DK_T).isNull()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The field class for the field dictionary <code>dict</code>.
	 */
	protected static Class<?> resolveFieldClass(COSDictionary dict) {
		// Checked before /FT because an intermediate node may carry an /FT that its kids inherit.
		if (hasNamedKids(dict)) {
			return PDAFIntermediateNode.class;
		}
		COSName type = cosGetInheritable(dict, DK_FT).asName();
		if (type == null) {
			// Without /FT a merged widget or a node with kids is a plain field; anything else is
			// treated as an intermediate node.
			if (PDWidgetAnnotation.CN_Subtype_Widget.equals(dict.get(DK_Subtype).asName())
					|| !dict.get(DK_Kids).isNull()) {
				return PDAcroFormField.class;
			}
			return PDAFIntermediateNode.class;
		}
		if (CN_FT_Btn.equals(type)) {
			return PDAFButtonField.class;
		}
		if (CN_FT_Ch.equals(type)) {
			return PDAFChoiceField.class;
		}
		if (CN_FT_Sig.equals(type)) {
			return PDAFSignatureField.class;
		}
		// Text fields (/Tx) and unknown types get the generic class.
		return PDAcroFormField.class;
	}

	protected PDAcroFormField(COSObject object) {
		super(object);
	}

	int basicGetFieldFlags() {
		COSObject ff = cosGetInheritable(DK_Ff);
		// A missing or non-numeric /Ff reads as 0, i.e. no flags set.
		return ff.asNumber() == null ? 0 : ff.asNumber().intValue();
	}

	@Override
	protected void basicChildRemoved(COSArray children) {
		// An emptied /Kids is removed rather than left as an empty array; getKids then returns
		// null.
		if (children.size() == 0) {
			cosRemoveField(DK_Kids);
		}
	}

	@Override
	protected void basicSetParentOf(PDAcroFormField field) {
		field.cosSetField(DK_Parent, cosGetObject().beIndirect());
	}

	void basicSetFieldFlags(int value) {
		cosSetField(DK_Ff, COSInteger.create(value));
	}

	@Override
	protected COSArray cosGetChildren(boolean create) {
		COSArray kids = cosGetField(DK_Kids).asArray();
		if (kids == null && create) {
			kids = COSArray.create();
			cosSetField(DK_Kids, kids);
		}
		return kids;
	}

	/**
	 * The (inherited) field type /FT, or null.
	 */
	public COSName cosGetFieldType() {
		return cosGetInheritable(DK_FT).asName();
	}

	@Override
	public COSObject cosGetInheritable(COSName key) {
		// A view without a dictionary cannot walk /Parent, so only its own entry is read.
		COSDictionary dict = cosGetDict();
		if (dict == null) {
			return cosGetField(key);
		}
		return cosGetInheritable(dict, key);
	}

	/**
	 * The (inherited) field value /V; COS null if none.
	 */
	public COSObject cosGetValue() {
		return cosGetInheritable(DK_V);
	}

	/**
	 * The (inherited) default value /DV; COS null if none.
	 */
	public COSObject cosGetDefaultValue() {
		return cosGetInheritable(DK_DV);
	}

	@Override
	protected COSObject cosGetVariableText(COSName key) {
		// The field chain comes first, then the form's document-wide default, e.g. a field with no
		// /DA on any ancestor uses the form's /DA.
		COSObject result = cosGetInheritable(key);
		if (result.isNull()) {
			PDAcroForm form = getAcroForm();
			if (form != null) {
				return form.cosGetField(key);
			}
		}
		return result;
	}

	/**
	 * Set the value /V of this field; null removes it.
	 */
	public void cosSetValue(COSObject value) {
		cosSetField(DK_V, value);
	}

	/**
	 * Detach this field from its parent field or from the form. With <code>cleanup</code> a
	 * parent node left without any kids is detached as well.
	 */
	public void dispose(boolean cleanup) {
		// A field that is neither a kid nor listed in /Fields is already detached, so nothing is
		// done.
		PDAcroFormNode parent = getGenericParent();
		if (parent == null) {
			return;
		}
		parent.removeField(this);
		// Cleanup climbs while each parent is left empty. It stops at the form, at a parent that
		// still has kids, and at one merged with a widget.
		if (cleanup && parent instanceof PDAcroFormField) {
			PDAcroFormField parentField = (PDAcroFormField) parent;
			if (parentField.getGenericChildren().isEmpty() && !parentField.isAnnotation()) {
				parentField.dispose(true);
			}
		}
	}

	@Override
	public PDAcroForm getAcroForm() {
		PDDocument doc = getDoc();
		return doc == null ? null : doc.getAcroForm();
	}

	@Override
	public PDAdditionalActions getAdditionalActions() {
		return PDAdditionalActions.META.createFromCos(cosGetField(DK_AA));
	}

	/**
	 * The alternate field name (/TU) shown to users, or null.
	 */
	public String getAlternateFieldName() {
		return getFieldString(DK_TU, null);
	}

	/**
	 * The widget annotations of this field: its own dictionary when it is merged with its widget,
	 * else its widget kids.
	 */
	public List<PDAnnotation> getAnnotations() {
		List<PDAnnotation> result = new ArrayList<PDAnnotation>();
		// A merged field is its own single widget, so kids are not looked at.
		if (isAnnotation()) {
			result.add(PDAnnotation.META.createFromCos(cosGetObject()));
			return result;
		}
		COSArray kids = cosGetChildren(false);
		if (kids == null) {
			return result;
		}
		for (int i = 0; i < kids.size(); i++) {
			COSDictionary kid = kids.get(i).asDictionary();
			// Only unnamed kids of subtype /Widget count; named kids are fields of their own.
			if (kid != null && kid.get(DK_T).isNull()
					&& PDWidgetAnnotation.CN_Subtype_Widget.equals(kid.get(DK_Subtype).asName())) {
				PDAnnotation annotation = PDAnnotation.META.createFromCos(kids.get(i));
				if (annotation != null) {
					result.add(annotation);
				}
			}
		}
		return result;
	}

	/**
	 * The first widget annotation of this field, or null.
	 */
	public PDAnnotation getAnyAnnotation() {
		List<PDAnnotation> annotations = getAnnotations();
		return annotations.isEmpty() ? null : annotations.get(0);
	}

	/**
	 * The field flags, bound to this field.
	 */
	public AcroFormFieldFlags getFieldFlags() {
		return new AcroFormFieldFlags(this);
	}

	/**
	 * The parent field, or the form for a top level field in a form; null if detached.
	 */
	public PDAcroFormNode getGenericParent() {
		PDAcroFormField parent = getParent();
		if (parent != null) {
			return parent;
		}
		PDAcroForm form = getAcroForm();
		if (form != null) {
			// Top level fields have no /Parent, so membership in /Fields is checked by object
			// identity after dereferencing.
			COSArray fields = form.cosGetChildren(false);
			if (fields != null) {
				for (int i = 0; i < fields.size(); i++) {
					if (fields.get(i).dereference() == cosGetObject()) {
						return form;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The kids of this field as fields (widget kids included), or null if it has no /Kids.
	 */
	public List<PDAcroFormField> getKids() {
		// Null means there is no /Kids entry, as opposed to an empty list.
		if (cosGetChildren(false) == null) {
			return null;
		}
		return getGenericChildren();
	}

	/**
	 * The partial field name (/T), or null.
	 */
	public String getLocalName() {
		return getFieldString(DK_T, null);
	}

	/**
	 * The field holding the value for this node: the nearest node up the parent chain with a
	 * partial name (a widget kid's parent field), or this field.
	 */
	public PDAcroFormField getLogicalRoot() {
		COSDictionary dict = cosGetDict();
		COSObject current = cosGetObject();
		// Climbs while the node has no /T. Stops at the first named node, at a missing or
		// non-dictionary parent, or after MAX_DEPTH steps.
		for (int depth = 0; dict != null && depth < MAX_DEPTH; depth++) {
			if (!dict.get(DK_T).isNull()) {
				break;
			}
			COSObject parent = dict.get(DK_Parent);
			if (parent.isNull() || parent.asDictionary() == null) {
				break;
			}
			current = parent.dereference();
			dict = parent.asDictionary();
		}
		// A node with its own /T is its own logical root and is returned without a lookup.
		if (current == cosGetObject()) {
			return this;
		}
		return PDAcroFormField.META.createFromCos(current);
	}

	/**
	 * The parent field, or null.
	 */
	public PDAcroFormField getParent() {
		return PDAcroFormField.META.createFromCos(cosGetField(DK_Parent));
	}

	/**
	 * The fully qualified field name: the partial names of this field and its ancestors joined
	 * by ".".
	 */
	public String getQualifiedName() {
		List<String> names = new ArrayList<String>();
		// The identity map guards against /Parent cycles; a dictionary seen twice ends the walk.
		Map<COSDictionary, Boolean> visited = new IdentityHashMap<>();
		COSDictionary dict = cosGetDict();
		while (dict != null && visited.put(dict, Boolean.TRUE) == null) {
			COSObject t = dict.get(DK_T);
			// Only string /T values count; unnamed nodes add nothing, e.g. a widget under "addr"
			// under "form" gives "form.addr".
			if (t instanceof COSString) {
				names.add(0, t.stringValue());
			}
			dict = dict.get(DK_Parent).asDictionary();
		}
		return String.join(".", names); //$NON-NLS-1$
	}

	/**
	 * The field value as text: a string or name value, the entries of an array value separated
	 * by ","; null if there is no value.
	 */
	public String getValueString() {
		COSObject value = cosGetValue();
		if (value.isNull()) {
			return null;
		}
		// Array entries are joined without spaces, e.g. [(a) (b)] gives "a,b".
		if (value.asArray() != null) {
			COSArray array = value.asArray();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < array.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(array.get(i).stringValue());
			}
			return sb.toString();
		}
		if (value.asString() != null || value.asName() != null || value.asNumber() != null) {
			return value.stringValue();
		}
		// Other kinds of value, such as a signature dictionary, give null.
		return null;
	}

	/**
	 * <code>true</code> if this field dictionary is also a widget annotation.
	 */
	public boolean isAnnotation() {
		return PDWidgetAnnotation.CN_Subtype_Widget.equals(cosGetField(DK_Subtype).asName());
	}

	public boolean isReadOnly() {
		return getFieldFlags().isReadOnly();
	}

	/**
	 * <code>true</code> if this field is signed; only signature fields can be.
	 */
	public boolean isSigned() {
		// PDAFSignatureField overrides this.
		return false;
	}

	/**
	 * <code>true</code> for a terminal field, one that has no kids with partial names.
	 */
	public boolean isTerminal() {
		COSDictionary dict = cosGetDict();
		// A view without a dictionary is not terminal.
		return dict != null && !hasNamedKids(dict);
	}

	public boolean isTypeBtn() {
		return CN_FT_Btn.equals(cosGetFieldType());
	}

	public boolean isTypeCh() {
		return CN_FT_Ch.equals(cosGetFieldType());
	}

	public boolean isTypeSig() {
		return CN_FT_Sig.equals(cosGetFieldType());
	}

	public boolean isTypeTx() {
		return CN_FT_Tx.equals(cosGetFieldType());
	}

	/**
	 * Set the additional actions (/AA); null removes them.
	 */
	public void setAdditionalActions(PDAdditionalActions actions) {
		cosSetField(DK_AA, actions == null ? null : actions.cosGetObject());
	}

	/**
	 * Center the text of this field (/Q 1).
	 */
	public void setAlignmentCenter() {
		setQuadding(Q_CENTER);
	}

	/**
	 * Left-justify the text of this field (/Q 0).
	 */
	public void setAlignmentLeft() {
		setQuadding(Q_LEFT);
	}

	/**
	 * Right-justify the text of this field (/Q 2).
	 */
	public void setAlignmentRight() {
		setQuadding(Q_RIGHT);
	}

	/**
	 * Set whether the text of this field may scroll beyond its widget.
	 */
	public void setDoNotScroll(boolean flag) {
		getFieldFlags().setDoNotScroll(flag);
	}

	/**
	 * Set the partial field name (/T); null removes it.
	 */
	public void setLocalName(String name) {
		setFieldString(DK_T, name);
	}

	public void setReadOnly(boolean flag) {
		getFieldFlags().setReadOnly(flag);
	}

	/**
	 * Set the value /V from text: a name for button fields, a string otherwise; null removes it.
	 */
	public void setValueString(String value) {
		// Null removes only this field's own /V; a value inherited from an ancestor is still read
		// by cosGetValue.
		if (value == null) {
			cosRemoveField(DK_V);
		} else if (isTypeBtn()) {
			cosSetValue(COSName.create(value));
		} else {
			cosSetValue(COSString.create(value));
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getQualifiedName(); //$NON-NLS-1$
	}
}
