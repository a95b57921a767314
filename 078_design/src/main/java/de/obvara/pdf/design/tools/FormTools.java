package de.obvara.pdf.design.tools;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.pd.IAdditionalActionSupport;
import de.obvara.pdf.pd.PDAFButtonField;
import de.obvara.pdf.pd.PDAFChoiceField;
import de.obvara.pdf.pd.PDAFIntermediateNode;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAcroFormNode;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearanceTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Some general AcroForm utilities
 */
public class FormTools {

	/**
	 * Message bundle of this package; all error texts thrown here are looked up by key through it.
	 */
	private static IMessageBundle Msg = PACKAGE.Messages;

	/** Default appearance string for new acroform fields */
	private static final byte[] DEFAULT_APPEARANCE_STRING = "/Helv 0 Tf 0 g".getBytes(); //$NON-NLS-1$

	/** Builtin font name for new acroform fields */
	private static final COSName FONT_NAME = COSName.constant("Helv"); //$NON-NLS-1$

	/**
	 * Add field as kid of another (field)node. It's assumed that names are
	 * compatible (either both field, or intermediate nodes). On Error an
	 * exception is thrown.
	 * 
	 * 
	 * @param field
	 * @param child
	 * @param copied
	 * 
	 * @throws AnnotationDesignerException
	 */
	protected static void addChildToField(PDAcroFormField field,
			PDAcroFormField child, Map copied) throws AnnotationDesignerException {
		// Is the new child compatible to the already existing children?
		if (field instanceof PDAFIntermediateNode
				|| !areTypesCompatible(field, child)) {
			// Children can only be added below a terminal field of the same kind; an intermediate
			// node here would mix named nodes and widget kids under one name.
			throw new AnnotationDesignerException(Msg.getString(
					"FormTools.ErrorInvalidType", new Object[] {})); //$NON-NLS-1$
		}
		// When the target is a merged field/widget, it cannot hold kids itself, so a separate
		// logical field is split off and becomes the parent.
		PDAcroFormField newParent = field;
		if (field.isAnnotation()) {
			newParent = createLogicalField(field, copied);
			// The calculation order must point at the logical field now holding the C trigger, not
			// at the widget that lost it.
			calculationOrderReplace(field.getAcroForm(), field, newParent);
		}
		// The child inherits field entries from its new parent, so its own copies (T, FT, V, field
		// triggers) are stripped first.
		fieldEntriesRemove(child.cosGetDict());
		newParent.addField(child);
	}

	/**
	 * Add a field to the list of fields or as a kid to an existing field.
	 * 
	 * @param field
	 *            Field that to be inserted.
	 * @param newName
	 *            (fully qualified) name the new field should have
	 * @param form
	 *            the acroform
	 * @throws AnnotationDesignerException
	 */
	public static void addField(PDAcroFormField field, String newName,
			PDAcroForm form) throws AnnotationDesignerException {
		// A fresh map means no COS objects are shared with earlier copy operations.
		addField(field, newName, form, new HashMap());
	}

	/**
	 * Add a field to the list of fields or as a kid to an existing field.
	 * 
	 * @param field
	 *            Field that to be inserted.
	 * @param newName
	 *            (fully qualified) name the new field should have
	 * @param form
	 *            the acroform
	 * @param copied 
	 * @throws AnnotationDesignerException
	 */
	public static void addField(PDAcroFormField field, String newName,
			final PDAcroForm form, Map copied) throws AnnotationDesignerException {
		// An existing field with exactly this name means the new field becomes another widget of
		// it instead of a new branch.
		PDAcroFormField targetField = form.getField(newName);
		// Is a field with the new name already existing,
		if (targetField == null) {
			// build hierarchy for new name
			buildNodeTree(field, newName, form);
		} else {
			// merge the field into the existing hierarchy
			boolean valueChanged = false;
			COSObject value = field.cosGetValue();
			COSObject targetValue = targetField.cosGetValue();
			// The value is compared before merging because after addChildToField the child's own V
			// has been removed.
			valueChanged = (!value.equals(targetValue));
			addChildToField(targetField, field,copied);
			if (valueChanged) {
				// appearance of the field changed (value has been modified)
				// so regenerate the appearance
				final PDAcroFormField newRoot = targetField.getLogicalRoot();
				COSObject newValue = newRoot.cosGetValue();
				// Setting a copy of the inherited value re-stores it on the logical root so all
				// widgets below share it before appearances are rebuilt.
				newRoot.cosSetValue(newValue.copyOptional());
				AppearanceCreatorTools.createAppearance(newRoot);
			}
		}
	}

	/**
	 * Check whether two fields have the same field type and compatible
	 * radio, pushbutton and combo flags.
	 * 
	 * @param fieldA
	 * @param fieldB
	 */
	protected static boolean areTypesCompatible(PDAcroFormField fieldA,
			PDAcroFormField fieldB) {
		// same field types are easy check
		COSName typeA = fieldA.cosGetFieldType();
		COSName typeB = fieldB.cosGetFieldType();
		// A missing FT on either side counts as incompatible, so fields without a type are never
		// merged.
		if (typeA == null || typeB == null || !typeA.equals(typeB)) {
			return false;
		}
		// For buttons the radio, pushbutton and checkbox kinds must match exactly; e.g. a radio
		// never joins a checkbox.
		if (fieldA.isTypeBtn()) {
			if (fieldA.getFieldFlags().isRadio()) {
				return fieldB.getFieldFlags().isRadio();
			} else if (fieldA.getFieldFlags().isPushbutton()) {
				return fieldB.getFieldFlags().isPushbutton();
			} else {
				return !fieldB.getFieldFlags().isRadio()
						&& !fieldB.getFieldFlags().isPushbutton();
			}
		} else if (fieldA.isTypeCh()) {
			if (fieldA.getFieldFlags().isCombo()) {
				return fieldB.getFieldFlags().isCombo();
			} else {
				return !fieldB.getFieldFlags().isCombo();
			}
		} else {
			// Text and signature fields only need the same FT.
			return true;
		}
	}

	/**
	 * Build a new branch in the name tree as a path to a newly inserted field
	 * leaf.
	 * 
	 * @param field
	 *            Field that to be inserted.
	 * @param name
	 *            (fully qualified) name the new field should have
	 * @param form
	 *            the acroform
	 * 
	 * @throws AnnotationDesignerException
	 */
	protected static void buildNodeTree(PDAcroFormField field, String name,
			PDAcroForm form) throws AnnotationDesignerException {
		// Holds the name parts below the deepest existing node; e.g. "a.b.c" with only "a" present
		// gives ["b", "c"].
		List remainingPath = new ArrayList();
		PDAcroFormField parent = null;
		// scan the name string. While there are nodes already, try to select
		// the corresponding subtree.
		StringTokenizer t = new StringTokenizer(name, "."); //$NON-NLS-1$
		while (t.hasMoreTokens()) {
			String part = t.nextToken();
			PDAcroFormField ancestor = null;
			if (parent == null) {
				ancestor = form.getField(part);
			} else {
				ancestor = parent.getField(part);
			}
			if (ancestor == null) {
				remainingPath.add(part);
				while (t.hasMoreTokens()) {
					remainingPath.add(t.nextToken());
				}
				// Once one part is missing, every later part is new as well, so the rest is
				// collected without further lookup.
				break;
			}
			parent = ancestor;
		}
		// With this construction should not be possible, unless somebody
		// has modified the acroform specificly.
		if (parent != null && !(parent instanceof PDAFIntermediateNode)) {
			// An existing terminal field on the path would have to receive named kids, which the
			// hierarchy does not allow.
			throw new AnnotationDesignerException(Msg.getString(
					"FormTools.ErrorInvalidHierarchy", new Object[] {})); //$NON-NLS-1$
		}
		// Build the rest of the new branch as intermediate node(s).
		// The latest node will be used to the widget annotation (or "real"
		// field).
		PDAcroFormField head = null;
		PDAcroFormField tail = null;
		for (Iterator i = remainingPath.iterator(); i.hasNext();) {
			String part = (String) i.next();
			PDAcroFormField current = null;
			// Every part except the last becomes a new intermediate node; the last part names the
			// given field itself.
			if (i.hasNext()) {
				current = PDAFIntermediateNode.META
						.createNew();
			} else {
				current = field;
			}
			current.setLocalName(part);
			if (head == null) {
				head = current;
				tail = current;
			} else {
				tail.addField(current);
				tail = current;
			}
		}
		// Finally, append the new branch to the list of root fields.
		if (parent == null) {
			// A null parent means even the first name part was new, so the branch starts at the
			// form's root list.
			form.addField(head);
		} else {
			parent.addField(head);
		}
		// Only the leaf field carries triggers, so only it is considered for the calculation
		// order.
		calculationOrderAdd(form, field);
	}

	/**
	 * Calculate the order of the calculation process according to the new
	 * widget: If the widget has a calculation script, insert the field into the
	 * CO array of the acroform.
	 * 
	 * @param form
	 *            The acroform the new widget belongs to
	 * @param field
	 */
	public static void calculationOrderAdd(final PDAcroForm form,
			final PDAcroFormField field) {
		PDAdditionalActions aa = field.getAdditionalActions();
		if (aa == null) {
			return;
		}
		// Only fields with a calculate trigger belong in CO.
		if (aa.getAction(PDAdditionalActions.CN_trigger_C) == null) {
			return;
		}
		COSObject cosField = field.cosGetObject();
		COSArray co = form.cosGetField(PDAcroForm.DK_CO).asArray();
		if (co == null) {
			co = COSArray.create();
			form.cosSetField(PDAcroForm.DK_CO, co);
		}
		// Prevents duplicate entries when a field is added again, e.g. after a rename.
		if (co.indexOf(cosField) < 0) {
			co.add(cosField);
		}
	}

	/**
	 * Remove the field from the CO array of the acroform. An empty CO array
	 * is removed from the acroform.
	 * 
	 * @param form
	 *            The acroform the widget belongs to
	 * @param field
	 */
	public static void calculationOrderRemove(final PDAcroForm form,
			final PDAcroFormField field) {
		COSObject cosField = field.cosGetObject();
		COSArray co = form.cosGetField(PDAcroForm.DK_CO).asArray();
		if (co == null) {
			return;
		}
		int index = co.indexOf(cosField);
		if (index > -1) {
			co.remove(cosField);
		}
		// An empty CO array is dropped so the form does not keep a useless entry.
		if (co.size() == 0) {
			form.cosRemoveField(PDAcroForm.DK_CO);
		}
	}

	/**
	 * In the calculation order update, replace a "old" field by a "new" one.
	 * This occurs, when a former annotation child is replaced by a
	 * PDAcroFormField logical field.
	 * 
	 * @param form
	 * @param oldField
	 * @param newField
	 */
	protected static void calculationOrderReplace(final PDAcroForm form,
			PDAcroFormField oldField, PDAcroFormField newField) {
		COSObject cosOldField = oldField.cosGetObject();
		COSObject cosNewField = newField.cosGetObject();
		COSArray co = form.cosGetField(PDAcroForm.DK_CO).asArray();
		if (co == null) {
			return;
		}
		final int index = co.indexOf(cosOldField);
		if (index > -1) {
			// Replacing in place keeps the field's position in the calculation sequence.
			co.set(index, cosNewField);
		}
	}

	/**
	 * Perform name resolution for a new name. If the name exists already in the
	 * tree, check for compatibility. A new field with that name can be added as
	 * another kid of the field.
	 * 
	 * @param field
	 *            The field that should get a new qualified name.
	 * @param form
	 *            The acroform the field should get the new name with.
	 * @param newName
	 * 
	 * @throws AnnotationDesignerException
	 */
	protected static void checkNameConstraints(PDAcroFormField field,
			final PDAcroForm form, String newName)
			throws AnnotationDesignerException {
		// An empty name cannot be split into parts and is rejected before any lookup.
		if (newName == null || newName.length() == 0) {
			throw new AnnotationDesignerException(Msg.getString(
					"FormTools.ErrorEmptyName", new Object[] {})); //$NON-NLS-1$
		}
		PDAcroFormField partner = form.getField(newName);
		if (partner == null) {
			// check the components
			// first, go down the hierarchy until we find the proper
			// hierarchy level for the new name
			PDAcroFormNode node = form;
			StringTokenizer t = new StringTokenizer(newName, "."); //$NON-NLS-1$
			while (t.hasMoreTokens()) {
				String componentName = t.nextToken();
				node = node.getField(componentName);
				if (node == null) {
					// no node for that name, that's ok.
					break;
				}
				// Renaming a field below its own path is only accepted when its logical root has a
				// single kid, since that root is collapsed during the rename.
				if (node == field) {
					// the field itself is on the path, only allowed if its
					// logical root has a single child
					if (field.getLogicalRoot().getGenericChildren().size() > 1) {
						throw new AnnotationDesignerException(Msg.getString(
								"FormTools.ErrorInvalidHierarchy",
								new Object[] {})); //$NON-NLS-1$
					}
					break;
				}
				// Intermediate nodes on the path may receive new kids, so the walk continues.
				if (node instanceof PDAFIntermediateNode) {
					continue;
				}
				// Reaching any other terminal field before the name ends would put a kid under a
				// field.
				throw new AnnotationDesignerException(Msg.getString(
						"FormTools.ErrorInvalidHierarchy", new Object[] {})); //$NON-NLS-1$
			}
		} else {
			// Otherwise, a kid can only be added to a intermediate node
			if (partner instanceof PDAFIntermediateNode) {
				boolean willBeRemoved = false;
				PDAcroFormField current = field.getParent();
				while (current != null) {
					if (current == partner) {
						// The existing node only counts as free if the field is its last kid,
						// because removing the field will then remove that node too.
						if (current.getGenericChildren().size() < 2) {
							willBeRemoved = true;
						}
						break;
					} else {
						current = current.getParent();
					}
				}
				if (willBeRemoved) {
					return;
				} else {
					throw new AnnotationDesignerException(Msg.getString(
							"FormTools.ErrorInvalidType", new Object[] {})); //$NON-NLS-1$
				}
			} else {
				// If there is a node (return that for which it's
				// checked if it can
				// be added as kid), it must be of the same type (including
				// flags)
				if (!areTypesCompatible(partner, field)) {
					throw new AnnotationDesignerException(Msg.getString(
							"FormTools.ErrorInvalidType", new Object[] {})); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Try to integrate a logical field with a single kid by moving copying all
	 * top field attributes to the descendant.
	 * 
	 * @param field
	 * 
	 * @return Either given or descendant (the "effective" field)
	 */
	public static PDAcroFormField cleanFieldHierarchy(PDAcroFormField field) {
		// do not do anything if the field is not currently active in the form

		PDAcroForm form = field.getAcroForm();
		// Fields not reachable by their name in a form, or already merged with their widget, are
		// left unchanged.
		if (form == null || form.getField(field.getQualifiedName()) == null
				|| field.isAnnotation()) {
			return field;
		}
		List kids = field.getKids();
		// could have been disposed by an earlier iteration
		if (kids == null || kids.size() != 1) {
			return field;
		}
		// Now, check if all fields of field could be moved to the kid
		PDAcroFormField kid = (PDAcroFormField) kids.get(0);
		// Only a widget kid can absorb the field entries; a non-widget kid would need its own T.
		if (!kid.isAnnotation()) {
			return field;
		}
		PDAcroFormNode parent = field.getGenericParent();
		// unlink the field to optimize the hierarchy functions
		field.dispose(false);
		kid.dispose(false);
		field.cosRemoveField(PDAcroFormField.DK_Kids);
		//
		COSDictionary fieldDict = field.cosGetDict();
		COSDictionary kidDict = kid.cosGetDict();
		// The key set is copied first because entries are removed from the dictionary while
		// iterating.
		for (Iterator i = new ArrayList(fieldDict.keySet()).iterator(); i
				.hasNext();) {
			COSName key = (COSName) i.next();
			COSObject value = fieldDict.remove(key);
			// The field triggers are merged into an existing AA of the kid, so its widget triggers stay
			if (IAdditionalActionSupport.DK_AA.equals(key)
					&& value.asDictionary() != null
					&& kidDict.get(key).asDictionary() != null) {
				COSDictionary fieldAA = value.asDictionary();
				COSDictionary kidAA = kidDict.get(key).asDictionary();
				for (Iterator j = new ArrayList(fieldAA.keySet()).iterator(); j
						.hasNext();) {
					COSName trigger = (COSName) j.next();
					kidAA.put(trigger, fieldAA.get(trigger));
				}
				continue;
			}
			// No conversion necessary, the kid is also a field
			kidDict.put(key, value);
		}
		if (parent != null) {
			parent.addField(kid);
		}
		// The kid now carries the former field's triggers, so it takes its place in CO.
		calculationOrderReplace(form, field, kid);
		return kid;
	}

	/**
	 * Create an AcroForm for the document. Install defaults, if necessary.
	 * 
	 * @param doc
	 *            The document that will be touched
	 * 
	 * @return The created or found (if already existing) acroform
	 */
	public static PDAcroForm createAcroForm(PDDocument doc) {
		// An existing form is returned untouched, including its resources and DA.
		if (doc.getAcroForm() != null) {
			// nothing to change...
			return doc.getAcroForm();
		}
		PDAcroForm form = doc.createAcroForm();
		// Add Default Resources
		PDResources resources = form.getDefaultResources();
		// The default appearance refers to this font name, so the name must resolve in the default
		// resources.
		PDFont font = resources.getFontResource(FONT_NAME);
		if (font == null) {
			font = PDFontTools.createBuiltinFont("Helvetica"); //$NON-NLS-1$
			resources.addFontResource(FONT_NAME, font);
		}
		// add a default appearance
		CSContent app = CSContent.createFromBytes(DEFAULT_APPEARANCE_STRING);
		form.setDefaultAppearanceContent(app);
		return form;
	}

	/**
	 * The new field will become a logical parent of given field. The
	 * information shared by all kids of the new field will be moved to the
	 * logical parent and removed in given field.
	 * 
	 * @param field
	 * @param copied 
	 * @return The new field inserted as logical parent of field
	 */
	protected static PDAcroFormField createLogicalField(PDAcroFormField field, Map copied) {
		PDAcroForm form = field.getAcroForm();
		PDAcroFormField parent = field.getParent();
		// The field is detached first so the logical field can be inserted at the same place
		// afterwards.
		if (parent == null) {
			form.removeField(field);
		} else {
			parent.removeField(field);
		}
		// Now, move the field entries of the field widget to the new field
		COSDictionary annotDict = field.cosGetDict();
		COSDictionary fieldDict = COSDictionary.create();
		fieldEntriesMove(annotDict, fieldDict, copied);
		// The new field dictionary must be indirect so the kid's parent reference and CO entries
		// can point to it.
		fieldDict.beIndirect();
		PDAcroFormField logicalField = PDAcroFormField.META
				.createFromCos(fieldDict);
		PDAcroFormField annotField = PDAcroFormField.META
				.createFromCos(annotDict);
		logicalField.addField(annotField);
		// now, that all preconditions are fulfilled, install the
		// new field
		if (parent == null) {
			form.addField(logicalField);
		} else {
			parent.addField(logicalField);
		}
		return logicalField;
	}

	/**
	 * copy all entries from source to target that doesn't exist on target.
	 * 
	 * @param source
	 * @param target
	 * @param copied 
	 */
	protected static void entriesFill(COSDictionary source, COSDictionary target, Map copied) {
		for (Iterator i = source.keySet().iterator(); i.hasNext();) {
			COSName key = (COSName) i.next();
			if (target.containsKey(key)) {
				continue;
			} else {
				// Values are deep-copied through the shared map so objects copied once are reused
				// instead of duplicated.
				COSObject value = source.get(key).copyDeep(copied);
				target.put(key, value);
			}
		}
	}

	/**
	 * Apply all entries from a source dictionary to the target that are
	 * allowed/required in the target. Do not remove them from source.
	 * <p>
	 * If the AA dictionary is present in both, fill the target dict with the
	 * missing entries of the source dict. Other keys already existing in
	 * target are kept.
	 * 
	 * @param source
	 * @param target
	 */
	public static void fieldEntriesFill(COSDictionary source,
			COSDictionary target) {
		fieldEntriesFill(source, target, new HashMap());
	}

	/**
	 * Apply all entries from a source dictionary to the target that are
	 * allowed/required in the target. Do not remove them from source.
	 * <p>
	 * If the AA dictionary is present in both, fill the target dict with the
	 * missing entries of the source dict. Other keys already existing in
	 * target are kept.
	 * 
	 * @param source
	 * @param target
	 * @param copied 
	 */
	public static void fieldEntriesFill(COSDictionary source,
			COSDictionary target, Map copied) {
		List fieldEntries = new ArrayList();
		for (Iterator i = source.keySet().iterator(); i.hasNext();) {
			COSName key = (COSName) i.next();
			if (isFieldEntry(key)) {
				fieldEntries.add(key);
			}
		}
		for (Iterator i = fieldEntries.iterator(); i.hasNext();) {
			COSName key = (COSName) i.next();
			if (target.containsKey(key)) {
				// For AA only the missing triggers are added; for all other existing keys the
				// target value wins.
				if (key.equals(IAdditionalActionSupport.DK_AA)) {
					COSDictionary sourceDict = source.get(key).asDictionary();
					if (sourceDict == null) {
						// wrong type of source value;
						continue;
					} else {
						COSObject targetObj = target.get(key);
						// A null AA in the target is replaced by an empty dictionary so the source
						// triggers can be filled in.
						if (targetObj.isNull()) {
							targetObj = COSDictionary.create();
							target.put(key, targetObj);
						}
						COSDictionary targetDict = targetObj.asDictionary();
						if (targetDict != null) {
							entriesFill(sourceDict, targetDict,copied);
						}
					}
				} else {
					// no merge
				}
			} else {
				COSObject value = source.get(key).copyDeep(copied);
				target.put(key, value);
			}
		}
	}

	/**
	 * Move all entries from a source dictionary to the target that are
	 * allowed/required in the target.
	 * 
	 * @param source
	 * @param target
	 * @param copied 
	 */
	protected static void fieldEntriesMove(COSDictionary source,
			COSDictionary target, Map copied) {
		List fieldEntries = new ArrayList();
		for (Iterator i = source.keySet().iterator(); i.hasNext();) {
			COSName key = (COSName) i.next();
			if (isFieldEntry(key)) {
				fieldEntries.add(key);
			}
		}
		for (Iterator i = fieldEntries.iterator(); i.hasNext();) {
			COSName key = (COSName) i.next();
			// Keys already in the target stay in the source as well.
			if (target.containsKey(key)) {
				continue;
			} else {
				fieldEntryMove(key, source, target,copied);
			}
		}
	}

	/**
	 * Remove all acroform field entries from a target dictionary.
	 * 
	 * @param target
	 */
	protected static void fieldEntriesRemove(COSDictionary target) {
		List fieldEntries = new ArrayList();
		for (Iterator i = target.keySet().iterator(); i.hasNext();) {
			COSName key = (COSName) i.next();
			if (isFieldEntry(key)) {
				fieldEntries.add(key);
			}
		}
		for (Iterator i = fieldEntries.iterator(); i.hasNext();) {
			COSName key = (COSName) i.next();
			fieldEntryRemove(key, target);
		}
	}

	/**
	 * Move a single entry from source to target without check whether the
	 * target key should be there or not. Do copy/conversion if necessary and
	 * remove the former value if the source.
	 * 
	 * @param key
	 * @param source
	 * @param target
	 * @param copied 
	 */
	protected static void fieldEntryMove(COSName key, COSDictionary source,
			COSDictionary target, Map copied) {
		// AA holds both field triggers (K, V, C, F) and widget triggers; the dictionary is split
		// so each part stays with its owner.
		if (IAdditionalActionSupport.DK_AA.equals(key)) {
			// only move the trigger scripts with the field. Keep
			// the widget scripts
			// with the widget
			COSDictionary sourceAA = source.get(key).asDictionary();
			COSDictionary targetAA = sourceAA.copyDeep(copied).asDictionary();
			sourceAA.remove(PDAdditionalActions.CN_trigger_K);
			sourceAA.remove(PDAdditionalActions.CN_trigger_V);
			sourceAA.remove(PDAdditionalActions.CN_trigger_C);
			sourceAA.remove(PDAdditionalActions.CN_trigger_F);
			targetAA.remove(PDAdditionalActions.CN_trigger_U);
			targetAA.remove(PDAdditionalActions.CN_trigger_D);
			targetAA.remove(PDAdditionalActions.CN_trigger_E);
			targetAA.remove(PDAdditionalActions.CN_trigger_X);
			targetAA.remove(PDAdditionalActions.CN_trigger_Fo);
			targetAA.remove(PDAdditionalActions.CN_trigger_Bl);
			targetAA.remove(PDAdditionalActions.CN_trigger_PO);
			targetAA.remove(PDAdditionalActions.CN_trigger_PC);
			targetAA.remove(PDAdditionalActions.CN_trigger_PV);
			targetAA.remove(PDAdditionalActions.CN_trigger_PI);
			// An AA left empty by the split is removed from the widget rather than kept empty.
			if (sourceAA.size() == 0) {
				source.remove(key);
			}
			// No AA is written to the target when no field trigger was present.
			if (targetAA.size() == 0) {
				return;
			} else {
				target.put(key, targetAA);
			}
		} else {
			COSObject value = source.get(key).copyDeep(copied);
			source.remove(key);
			target.put(key, value);
		}
	}

	/**
	 * Remove an entry from a target dictionary.
	 * 
	 * @param key
	 * @param target
	 */
	protected static void fieldEntryRemove(COSName key, COSDictionary target) {
		// AA is not removed whole; widget triggers stay on the annotation.
		if (IAdditionalActionSupport.DK_AA.equals(key)) {
			COSDictionary aa = target.get(key).asDictionary();
			// remove the field triggers K, V, C, F, keep the widget triggers
			aa.remove(PDAdditionalActions.CN_trigger_K);
			aa.remove(PDAdditionalActions.CN_trigger_V);
			aa.remove(PDAdditionalActions.CN_trigger_C);
			aa.remove(PDAdditionalActions.CN_trigger_F);
		} else {
			target.remove(key);
		}
	}

	/**
	 * Import a Widget into the given AcroForm.
	 * 
	 * @param widget
	 *            a (standalone) widget
	 * @param form
	 *            the AcroForm to import into. It should be different from the
	 *            widget acroform, but maybe not strictly required.
	 * 
	 * @return A new PDWidgetAnnotation
	 * 
	 * @throws AnnotationDesignerException
	 */
	public static PDWidgetAnnotation importWidget(PDWidgetAnnotation widget,
			PDAcroForm form) throws AnnotationDesignerException {
		return importWidget(widget, form, null);
	}

	/**
	 * Import a Widget into the given AcroForm.
	 * 
	 * @param widget
	 *            a (standalone) widget
	 * @param form
	 *            the AcroForm to import into. It should be different from the
	 *            widget acroform, but maybe not strictly required.
	 * @param newName
	 * 
	 * @return A new PDWidgetAnnotation
	 * 
	 * @throws AnnotationDesignerException
	 */
	public static PDWidgetAnnotation importWidget(PDWidgetAnnotation widget,
			PDAcroForm form, String newName) throws AnnotationDesignerException {
		return importWidget(widget, form, newName,new HashMap());
	}
	
	/**
	 * Import a Widget into the given AcroForm.
	 * 
	 * @param widget
	 *            a (standalone) widget
	 * @param form
	 *            the AcroForm to import into. It should be different from the
	 *            widget acroform, but maybe not strictly required.
	 * @param newName
	 *            a new fully qualified name for the fields.
	 * @param ignoreValue
	 *            if true, remove the V entry (e.g. local name equals the name
	 *            of an existing field)
	 * @param resetAppearance
	 *            if true, reset the appearance dictionary of the copy.     
	 * @param copied 
	 * @return A new PDWidgetAnnotation
	 * 
	 * @throws AnnotationDesignerException
	 */
	public static PDWidgetAnnotation importWidget(PDWidgetAnnotation widget,
			PDAcroForm form, String newName, boolean ignoreValue, boolean resetAppearance, Map copied)
			throws AnnotationDesignerException {
		// A deep copy of the widget dictionary is completed with the field
		// entries inherited from the logical root and then added to the
		// form under the new name.
		PDAcroFormField field = widget.getAcroFormField();

		// Without a new name the widget keeps the qualified name of its field.
		if (newName == null) {
			newName = field.getQualifiedName();
		}

		// Checked before copying, so a rejected name leaves the target form unchanged.
		checkNameConstraints(field, form, newName);

		COSDictionary copy = (COSDictionary)field.cosGetDict().copyDeep(copied);
		// Now, "copy" all attributes of the field
		// parents to the new field		
		PDAcroFormField root = field.getLogicalRoot();
		// A widget below a logical field inherits entries from it, so these are copied down to
		// make the copy standalone.
		if (root.cosGetDict() != field.cosGetDict()) {
			fieldEntriesFill(root.cosGetDict(), copy,copied);
		}
		// P and T refer to the source page and name; the copy gets its name from newName and its
		// page elsewhere.
		copy.remove(PDAnnotation.DK_P);
		copy.remove(PDAcroFormField.DK_T);
		if (ignoreValue) {
			copy.remove(PDAcroFormField.DK_V);
		}
		if (resetAppearance) {
			PDAppearanceTools.resetAppearance(copy.get(PDAnnotation.DK_AP)
				.asDictionary());
		}		
		PDAcroFormField copyField = PDAcroFormField.META
		.createFromCos(copy);
		addField(copyField, newName, form, copied);
		// The default appearance font comes from another form's resources, so it is copied and set
		// on the new field explicitly.
		if (field.getAcroForm() != null && field.getAcroForm() != form) {
			COSObject cosFont = field.getDefaultAppearanceFont().cosGetObject().copyDeep(copied);
			PDFont font = PDFont.META.createFromCos(cosFont);
			copyField.setDefaultAppearanceFont(font);
		}			
		
		return (PDWidgetAnnotation) PDAnnotation.META.createFromCos(copyField
				.cosGetObject());
	}

	/**
	 * Import a Widget into the given AcroForm.
	 * 
	 * @param widget
	 *            a (standalone) widget
	 * @param form
	 *            the AcroForm to import into. It should be different from the
	 *            widget acroform, but maybe not strictly required.
	 * @param newName
	 *            a new fully qualified name for the fields.
	 * @param ignoreValue
	 *            if true, remove the V entry (e.g. local name equals the name
	 *            of an existing field)
	 * @param copied 
	 * 
	 * @return A new PDWidgetAnnotation
	 * 
	 * @throws AnnotationDesignerException
	 */
	public static PDWidgetAnnotation importWidget(PDWidgetAnnotation widget,
			PDAcroForm form, String newName, boolean ignoreValue, Map copied)
			throws AnnotationDesignerException {
		// Appearance reset defaults to true for this overload.
		return importWidget(widget, form, newName, ignoreValue, true, copied);
	}

	/**
	 * Import a Widget into the given AcroForm.
	 * 
	 * @param widget
	 *            a (standalone) widget
	 * @param form
	 *            the AcroForm to import into. It should be different from the
	 *            widget acroform, but maybe not strictly required.
	 * @param newName
	 *            a new fully qualified name for the fields.
	 * @param copied 
	 * 
	 * @return A new PDWidgetAnnotation
	 * 
	 * @throws AnnotationDesignerException
	 */
	public static PDWidgetAnnotation importWidget(PDWidgetAnnotation widget,
			PDAcroForm form, String newName, Map copied) throws AnnotationDesignerException {
		// Keeps the copied V unless the caller asks otherwise.
		return importWidget(widget, form, newName, false, copied);
	}

	/**
	 * Check whether an entry is a "FieldEntry". The Fields of a form can inherit
	 * "some" values. Used by the import/export logic.
	 * 
	 * @param key
	 * 
	 * @return Is the given key is a field entry
	 */
	protected static boolean isFieldEntry(COSName key) {
		// Any key listed here is treated as belonging to the field rather than the widget when
		// splitting or merging.
		if (PDAcroFormField.DK_FT.equals(key)) {
			return true;
		}
		if (PDAcroFormField.DK_T.equals(key)) {
			return true;
		}
		if (PDAcroFormField.DK_TU.equals(key)) {
			return true;
		}
		if (PDAcroFormField.DK_TM.equals(key)) {
			return true;
		}
		if (PDAcroFormField.DK_Ff.equals(key)) {
			return true;
		}
		if (PDAcroFormField.DK_V.equals(key)) {
			return true;
		}
		if (PDAcroFormField.DK_DV.equals(key)) {
			return true;
		}
		if (IAdditionalActionSupport.DK_AA.equals(key)) {
			return true;
		}
		if (PDAFButtonField.DK_Opt.equals(key)) {
			return true;
		}
		if (PDAcroFormField.DK_MaxLen.equals(key)) {
			return true;
		}
		if (PDAFChoiceField.DK_Opt.equals(key)) {
			return true;
		}
		if (PDAFChoiceField.DK_TI.equals(key)) {
			return true;
		}
		if (PDAFChoiceField.DK_I.equals(key)) {
			return true;
		}
		if (PDAFSignatureField.DK_Lock.equals(key)) {
			return true;
		}
		if (PDAFSignatureField.DK_SV.equals(key)) {
			return true;
		}
		if (PDAcroFormNode.DK_DR.equals(key)) {
			return true;
		}
		if (PDAcroFormNode.DK_Encoding.equals(key)) {
			return true;
		}
		if (PDAcroFormNode.DK_Font.equals(key)) {
			return true;
		}
		if (PDAcroFormNode.DK_DA.equals(key)) {
			return true;
		}
		if (PDAcroFormNode.DK_Q.equals(key)) {
			return true;
		}
		return false;
	}

	/**
	 * Change the qualified name of a field widget.
	 * <p>
	 * This version will not copy any resources to the new field. Use at own
	 * risk.
	 * 
	 * @param field
	 *            the field to modify
	 * @param newName
	 *            a new fully qualified name for the field.
	 * @throws AnnotationDesignerException
	 */
	public static void renameField(PDAcroFormField field, String newName)
			throws AnnotationDesignerException {
		renameField(field, newName, new HashMap());
	}
	
	/**
	 * Change the qualified name of a field widget.
	 * <p>
	 * This version will not copy any resources to the new field. Use at own
	 * risk.
	 * 
	 * @param field
	 *            the field to modify
	 * @param newName
	 *            a new fully qualified name for the field.
	 * @param copied 
	 * @throws AnnotationDesignerException
	 */
	public static void renameField(PDAcroFormField field, String newName, Map copied)
			throws AnnotationDesignerException {
		PDAcroForm form = field.getAcroForm();
		// Renaming to the current name is a no-op and skips the name check.
		if (field.getQualifiedName().equals(newName)) {
			return;
		}
		checkNameConstraints(field, form, newName);
		//
		PDAcroFormField root = field.getLogicalRoot();
		// A field that is its own logical root can simply be detached and renamed.
		if (root.cosGetDict() == field.cosGetDict()) {
			field.dispose(true);
			// clear the T to avoid float attributes
			field.cosRemoveField(PDAcroFormField.DK_T);
		} else {
			// Inherited entries are pulled into the widget before detaching, so it keeps type,
			// value and triggers when moved.
			fieldEntriesFill(root.cosGetDict(), field.cosGetDict(),copied);
			field.dispose(true);
			// Removing this kid may leave the old root with a single widget, which is then merged
			// with it.
			cleanFieldHierarchy(root);
			// clear the T to avoid float attributes
			field.cosRemoveField(PDAcroFormField.DK_T);
		}
		// The field is taken out of CO so addField re-adds it once at the end when it has a
		// calculate trigger.
		calculationOrderRemove(form, field);
		addField(field, newName, form,copied);
	}

	private FormTools() {
		// no instances
	}

}
