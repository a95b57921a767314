package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.AnnotationFlags;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAcroFormNode;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.signature.change.AllowedChange;
import de.obvara.pdf.signature.change.DefaultChange;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.FormChangeType;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The AcroForm change identifier analyzes form entry changes.
 * 
 * Changes that are known and acceptable are classified as allowed or field
 * value changes, all other differences are reported as default changes.
 * 
 */
public class FormChangeIdentifier implements IChangeIdentifier {

	/**
	 * Context attribute holding the qualified names of the fields already
	 * reported by {@link #createDefaultChanges}.
	 */
	static private final Attribute ATTR_VALUECHANGES = new Attribute(
			"FormChangeIdentifier_values");

	/**
	 * Context attribute holding the qualified names of the fields already reported by
	 * createFieldValueChanges.
	 */
	static private final Attribute ATTR_DEFAULTCHANGES = new Attribute(
			"FormChangeIdentifier_default");

	/**
	 * Our local message catalog.
	 */
	static final private IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Compare two {@link COSDictionary} objects referenced by the
	 * {@link PDAcroForm}.
	 * 
	 * The fields array is compared field by field, changed default resources
	 * and default appearance are reported as allowed changes.
	 * 
	 * If other entries differ we will generate {@link IChange} objects.
	 * 
	 * @param baseObject
	 * @param baseDictionary
	 * @param otherDictionary
	 * @param context
	 *            the current {@link IChangeIdentifierContext}
	 * @return A list of {@link IDocumentChange} objects
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> basicCompareAcroForm(
			final COSIndirectObject baseObject,
			final COSDictionary baseDictionary,
			final COSDictionary otherDictionary,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		if (baseDictionary == null) {
			if (otherDictionary != null) {
				changes.add(new DefaultChange(Msg.getString(
						"FormChangeIdentifier.MessageFormChanged", //$NON-NLS-1$
						baseObject.getKey())));
			}
		} else if (otherDictionary == null) {
			changes.add(new DefaultChange(Msg.getString(
					"FormChangeIdentifier.MessageFormChanged", //$NON-NLS-1$
					baseObject.getKey())));
		} else {
			HistoryTools.compareDictionary(baseDictionary, otherDictionary,
					new HistoryTools.IEntryComparator() {
						public void compare(COSName key, COSObject baseValue,
								COSObject otherValue) throws IOException,
								COSLoadException {
							// The fields array is compared element by element, so changes inside
							// fields are classified per field instead of as one form change.
							if (PDAcroForm.DK_Fields.equals(key)) {
								// fields may contain changes that will be
								// identified with other {IChangeIdentifier}
								changes.addAll(compareFields(
										baseValue.getIndirectObject(),
										otherValue.getIndirectObject(), context));
							} else if (PDAcroForm.DK_DA.equals(key)) {
								// Default appearances have to be checked if
								// missing or changed
								// added default appearance is ok as it will be
								// created during signing (there should be no
								// "real" change if no field exists)
								if (!HistoryTools.equals(baseValue, otherValue)) {
									changes.add(new AllowedChange(
											Msg.getString("FormChangeIdentifier.MessageDefaultAppearanceChanged"))); //$NON-NLS-1$
								}
							} else if (PDAcroForm.DK_DR.equals(key)) {
								// Default resources have to be checked if
								// missing or changed
								// And added default resources are allowed to
								// include additional form-fonts
								// (in case no field or only empty fields exist)
								if (!HistoryTools.equals(baseValue, otherValue)) {
									// TO DO: We could check more default
									// resource sub elements than just fonts
									// (for a more specific base class)
									changes.add(new AllowedChange(
											Msg.getString("FormChangeIdentifier.MessageDefaultResourcesChanged"))); //$NON-NLS-1$	
								}
							} else {
								// The skip test comes before the equality test. Skipped entries
								// return early and are not marked processed here.
								if (HistoryTools.skipCompare(baseValue,
										otherValue)) {
									return;
								}
								if (!HistoryTools.equals(baseValue, otherValue)) {
									changes.add(new DefaultChange(
											Msg.getString(
													"FormChangeIdentifier.MessageFormChanged", //$NON-NLS-1$
													baseObject.getKey())));
								}
							}
							// Marking both values as processed keeps the generic object comparison
							// from reporting these entries again.
							HistoryTools.setProcessed(context, baseValue,
									otherValue);
						}
					});
		}
		return changes;
	}

	/**
	 * Compare two {@link COSIndirectObject} referencing the {@link PDAcroForm}
	 * dictionary object.
	 * 
	 * If the referenced object was already processed, nothing will happen.
	 * 
	 * If the dictionaries are different we will generate {@link IChange}
	 * objects.
	 * 
	 * @param baseObject
	 * @param otherObject
	 * @param context
	 * @return A list of {@link IDocumentChange} objects
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> compareAcroForm(
			COSIndirectObject baseObject, COSIndirectObject otherObject,
			IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		// The AcroForm dictionary is compared once per context; later requests for the same object
		// return no changes.
		if (context.isProcessed(baseObject)) {
			return Collections.<IDocumentChange> emptyList();
		}
		context.setProcessed(baseObject);
		return basicCompareAcroForm(baseObject, baseObject.dereference()
				.asDictionary(), otherObject.dereference().asDictionary(),
				context);
	}

	/**
	 * Compare two {@link COSDictionary} objects referencing the
	 * {@link PDAcroForm} default resources dictionary object.
	 * 
	 * If the base {@link COSDictionary} is missing, nothing will happen.
	 * 
	 * Font resources are compared font by font, other differences are reported
	 * as allowed changes.
	 * 
	 * @param baseObject
	 * @param baseDictionary
	 * @param otherDictionary
	 * @param context
	 * @return A list of {@link IDocumentChange} objects
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> compareDefaultResources(
			final COSIndirectObject baseObject,
			final COSDictionary baseDictionary,
			final COSDictionary otherDictionary,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		// A missing base /DR is accepted without any change, whatever the later revision contains.
		if (baseDictionary == null) {
			// revision without default resources should be possible and leave
			// our rendering unchanged
			// but it could also take default values and leave our rendering
			// unchanged or introduce changes at already rendered fields
			return changes;
		}
		if (otherDictionary == null) {
			changes.add(new DefaultChange(
					Msg.getString("FormChangeIdentifier.MessageDefaultResourcesRemoved"))); //$NON-NLS-1$
		} else {
			HistoryTools.compareDictionary(baseDictionary, otherDictionary,
					new HistoryTools.IEntryComparator() {
						public void compare(COSName key, COSObject baseValue,
								COSObject otherValue) throws IOException,
								COSLoadException {
							// Fonts are compared one by one through FontChangeIdentifier, so
							// adding fonts that no field uses yet does not make the resources look
							// modified.
							if (PDResources.CN_RT_Font.equals(key)) {
								// if the creator of the original signature adds
								// default resources later on, that contain fonts
								// that
								// were not yet used at the content streams of
								// the form fields,
								// then the rendering may still be unchanged.
								changes.addAll(compareFontResources(
										baseObject, baseValue.asDictionary(),
										otherValue.asDictionary(), context));
							} else {
								if (HistoryTools.skipCompare(baseValue,
										otherValue)) {
									return;
								}
								if (!HistoryTools.equals(baseValue, otherValue)) {
									// An entry that only exists in the later revision is reported
									// as added, any other difference as changed. Both are allowed
									// changes.
									if (baseValue.isNull()
											&& !otherValue.isNull()) {
										changes.add(new AllowedChange(
												Msg.getString("FormChangeIdentifier.MessageDefaultResourcesAdded", baseObject.getKey()))); //$NON-NLS-1$
									} else {
										changes.add(new AllowedChange(
												Msg.getString("FormChangeIdentifier.MessageDefaultResourcesChanged", baseObject.getKey()))); //$NON-NLS-1$
									}
								}
							}
						}
					});
		}
		return changes;
	}

	/**
	 * Compare two {@link COSIndirectObject} objects referencing the
	 * {@link PDAcroForm} default resources dictionary object.
	 * 
	 * Added default resources are reported as allowed change, removed ones as
	 * default change.
	 * 
	 * If both exist, their dictionaries are compared.
	 * 
	 * @param baseObject
	 * @param otherObject
	 * @param context
	 * @return A list of {@link IDocumentChange} objects
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> compareDefaultResources(
			COSIndirectObject baseObject, COSIndirectObject otherObject,
			IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		if (context.isProcessed(baseObject)) {
			return Collections.<IDocumentChange> emptyList();
		}
		context.setProcessed(baseObject);
		List<IDocumentChange> list = new ArrayList<IDocumentChange>();
		if (baseObject == null) {
			if (otherObject != null) {
				list.add(new AllowedChange(Msg.getString(
						"FormChangeIdentifier.MessageDefaultResourcesAdded", //$NON-NLS-1$
						otherObject.getKey())));
			}
		} else if (otherObject == null) {
			list.add(new DefaultChange(Msg.getString(
					"FormChangeIdentifier.MessageDefaultResourcesRemoved", //$NON-NLS-1$
					baseObject.getKey())));
		} else {
			// Both sides must dereference to dictionaries. A null on either side is then handled
			// by the dictionary overload.
			list.addAll(compareDefaultResources(baseObject, baseObject
					.dereference().asDictionary(), otherObject.dereference()
					.asDictionary(), context));
		}
		return list;
	}

	/**
	 * Compare two {@link COSDocumentElement} objects referencing a single
	 * {@link PDAcroFormField} in both base document and subsequent signed
	 * document release version.
	 * 
	 * If the referenced field has not changed, nothing will happen.
	 * 
	 * If other entries in the field's dictionary have changed we will generate
	 * {@link IChange} objects.
	 * 
	 * @param baseElement
	 * @param otherElement
	 * @param context
	 * @return A list of {@link IDocumentChange} objects
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> compareField(
			COSDocumentElement baseElement, COSDocumentElement otherElement,
			IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		final IChangeIdentifierContext finalContext = context;
		COSIndirectObject baseObject = null;
		// The field can come in as a reference or as a direct dictionary that is itself indirect.
		// The processed check only applies when an indirect object can be found, so direct kid
		// dictionaries are compared every time they are reached.
		if (baseElement.isReference()) {
			baseObject = (COSIndirectObject) baseElement;
		} else if (baseElement.dereference().isIndirect()) {
			baseObject = baseElement.dereference().getIndirectObject();
		}
		if (baseObject != null) {
			if (context.isProcessed(baseObject)) {
				return Collections.<IDocumentChange> emptyList();
			}
			context.setProcessed(baseObject);
		}
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		/*
		 * Access the PDFObjects to get access to the cosDictionary
		 */
		final COSDictionary baseDictionary = baseElement.dereference()
				.asDictionary();
		// Both wrappers are created before the null checks because createDefaultChanges needs the
		// field object of whichever side exists.
		final PDAcroFormField baseField = PDAcroFormField.META
				.createFromCos(baseDictionary);
		final COSDictionary otherDictionary = otherElement.dereference()
				.asDictionary();
		final PDAcroFormField otherField = PDAcroFormField.META
				.createFromCos(otherDictionary);
		if (baseDictionary == null) {
			if (otherDictionary != null) {
				// TO DO: should we really add single field changes if fields
				// does not exist in AcroForm
				// (maybe it just has not been processed yet)
				changes.addAll(createDefaultChanges(otherField, context));
			}
		} else if (otherDictionary == null) {
			changes.addAll(createDefaultChanges(baseField, context));
		} else {
			// TO DO: Look for widgets (excluding first widget = field) that
			// could
			// be new,
			// added without appearance streams (could lead to a blank page or
			// even
			// hiding appearance
			// ensured for other visible fields by layout)
			HistoryTools.compareDictionary(baseDictionary, otherDictionary,
					new HistoryTools.IEntryComparator() {

						public void compare(COSName key, COSObject baseValue,
								COSObject otherValue) throws IOException,
								COSLoadException {
							// /P is skipped before setProcessed, so the page reference is neither
							// reported nor marked processed by this comparer.
							if (PDAnnotation.DK_P.equals(key)) {
								// page is expected to be different in signed
								// document
								return;
							}
							// Any difference in one of these keys classifies the whole field as
							// filled in. The leaf fields and their widgets are then marked
							// processed, which suppresses default changes for them later.
							if (PDAcroFormField.DK_V.equals(key)
									|| PDAFSignatureField.DK_Lock.equals(key)
									|| PDAnnotation.DK_AP.equals(key)
									|| PDAnnotation.DK_AS.equals(key)
									|| PDAnnotation.DK_M.equals(key)
									|| PDAnnotation.DK_Rect.equals(key)) {
								// update of value, appearance or field-defined
								// rectangle expected and allowed
								if (!HistoryTools.equals(baseValue, otherValue)) {
									changes.addAll(createFieldValueChanges(
											baseField, context));
								}
							} else if (PDAnnotation.DK_F.equals(key)
									&& !HistoryTools.equals(baseValue, otherValue)
									&& isAllowedAnnotationFlagChange(
											baseValue, otherValue)) {
								// annotation flags
								changes.addAll(createFieldValueChanges(
										baseField, context));
							} else if (PDAcroFormField.DK_Ff.equals(key)
									&& !HistoryTools.equals(baseValue, otherValue)
									&& isAllowedFieldFlagChange(baseValue,
											otherValue)) {
								// field flags
								changes.addAll(createFieldValueChanges(
										baseField, context));
							} else if (PDAcroFormField.DK_TU.equals(key)
									&& !HistoryTools.equals(baseValue, otherValue)
									&& isAllowedAlternateFieldNameChange(
											baseValue, otherValue)) {
								// alternative field name (tooltip)
								changes.addAll(createFieldValueChanges(
										baseField, context));
							} else if (PDAcroForm.DK_Fields.equals(key)) {
								// kids-array
								// changes may be identified with other
								// {IChangeIdentifier}
								changes.addAll(compareFields(
										baseValue.getIndirectObject(),
										otherValue.getIndirectObject(), context));
							} else if ((PDAcroFormNode.DK_DR.equals(key)
									|| PDAcroFormNode.DK_DA.equals(key))
									&& isEmptyField(baseField)) {
								// default values have to be checked if missing
								// or changed
								// default value is ok as it will be created
								// during signing (there should be no "real"
								// change if no field exists)
								if (!HistoryTools.equals(baseValue,
										otherValue)) {
									changes.add(new AllowedChange(
											Msg.getString("FormChangeIdentifier.MessageDefaultResourcesChanged"))); //$NON-NLS-1$
								}
							} else {
								// Everything not recognized above counts as a real modification of
								// the field.
								if (!HistoryTools.equals(baseValue, otherValue)) {
									changes.addAll(createDefaultChanges(
											baseField, finalContext));
								}
							}

							// Marking both entry values as processed keeps other identifiers from
							// reporting them again as separate changes.
							HistoryTools.setProcessed(finalContext, baseValue,
									otherValue);
						}
					});
		}
		return changes;
	}

	/**
	 * Compare two {@link COSArray} objects referencing an array of
	 * {@link PDAcroFormField} nodes in both base document and subsequent signed
	 * document release version.
	 * 
	 * If the referenced fields have not changed, nothing will happen.
	 * 
	 * If at least one of the referenced field's dictionary (including kids) has
	 * changed we will generate {@link IChange} objects.
	 * 
	 * @param baseArray
	 * @param otherArray
	 * @param context
	 * @return A list of {@link IDocumentChange} objects
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> compareFields(COSArray baseArray,
			COSArray otherArray, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		List<IDocumentChange> list = new ArrayList<IDocumentChange>();
		// If either array is missing, nothing is reported here; the caller that holds the
		// references reports that case.
		if ((baseArray == null) || (otherArray == null)) {
			return list;
		}
		// only fields present in both arrays are compared here
		Set<HistoryTools.ObjectKey> keys = HistoryTools.collectObjectKeys(
				baseArray, otherArray);
		Map<HistoryTools.ObjectKey, COSObject> baseMap = HistoryTools
				.mapObjects(baseArray);
		Map<HistoryTools.ObjectKey, COSObject> otherMap = HistoryTools
				.mapObjects(otherArray);
		// The keys come from both arrays, so a field present on only one side gives a null entry
		// and is skipped below. Added or removed fields are not reported by this loop.
		for (HistoryTools.ObjectKey key : keys) {
			COSObject baseEntry = baseMap.get(key);
			PDAcroFormField baseField = PDAcroFormField.META
					.createFromCos(baseEntry);
			COSObject otherEntry = otherMap.get(key);
			PDAcroFormField otherField = PDAcroFormField.META
					.createFromCos(otherEntry);
			if ((baseField == null) || (otherField == null)) {
				continue;
			}
			// Each field is compared once; compareField skips fields already marked processed in
			// the context.
			list.addAll(compareField(baseEntry, otherEntry, context));
		}
		return list;
	}

	/**
	 * Compare two {@link COSIndirectObject} objects referencing the
	 * {@link PDAcroForm} field array object.
	 * 
	 * If the referenced {@link COSArray} does not contain fields, nothing will
	 * happen.
	 * 
	 * If the fields are different we will generate {@link IChange} objects.
	 * 
	 * TO DO: Check changes of field reference by widgets
	 * (AcroForm/Fields/Kids/P or Annots/P)
	 * 
	 * @param baseObject
	 * @param otherObject
	 * @param context
	 * @return A list of {@link IDocumentChange} objects
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> compareFields(COSIndirectObject baseObject,
			COSIndirectObject otherObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		// The fields array is compared once per context; later requests return no changes.
		if (context.isProcessed(baseObject)) {
			return Collections.<IDocumentChange> emptyList();
		}
		context.setProcessed(baseObject);
		List<IDocumentChange> list = new ArrayList<IDocumentChange>();
		if (baseObject == null) {
			if (otherObject != null) {
				// should not happen if no field exists without the entry
				// changes for widgets missing in the original document can't be
				// detected
				list.add(new DefaultChange(Msg.getString(
						"FormChangeIdentifier.MessageFormChanged", //$NON-NLS-1$
						otherObject.getKey())));
			}
		} else if (otherObject == null) {
			// delete field - default change
			list.add(new DefaultChange(Msg.getString(
					"FormChangeIdentifier.MessageFormChanged", //$NON-NLS-1$
					baseObject.getKey())));
		} else {
			list.addAll(compareFields(baseObject.dereference().asArray(),
					otherObject.dereference().asArray(), context));
		}
		return list;
	}

	/**
	 * Compare two {@link COSDictionary} objects referenced by the
	 * {@link PDResources} of the {@link PDAcroForm} default resources.
	 * 
	 * Added or removed font dictionaries are reported as allowed changes,
	 * otherwise each font entry is compared by a {@link FontChangeIdentifier}.
	 * 
	 * @param baseObject
	 * @param baseDictionary
	 * @param otherDictionary
	 * @param context
	 * @return A list of {@link IDocumentChange} objects
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> compareFontResources(
			final COSIndirectObject baseObject,
			final COSDictionary baseDictionary,
			final COSDictionary otherDictionary,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		if (baseDictionary == null) {
			if (otherDictionary != null) {
				changes.add(new AllowedChange(
						Msg.getString("FormChangeIdentifier.MessageFontResourcesadded"))); //$NON-NLS-1$
			}
		} else if (otherDictionary == null) {
			changes.add(new AllowedChange(
					Msg.getString("FormChangeIdentifier.MessageFontResourcesRemoved"))); //$NON-NLS-1$
		} else {
			HistoryTools.compareDictionary(baseDictionary, otherDictionary,
					new HistoryTools.IEntryComparator() {
						public void compare(COSName key, COSObject baseValue,
								COSObject otherValue) throws IOException,
								COSLoadException {
							// A new FontChangeIdentifier is created for every font entry, with the
							// resources object passed as the owner for its messages.
							changes.addAll(new FontChangeIdentifier()
									.basicCompareFont(baseObject, baseValue
											.asDictionary(), otherValue
											.asDictionary(), context));
							HistoryTools.setProcessed(context, baseValue,
									otherValue);
						}
					});
		}
		return changes;
	}

	/**
	 * Compare two {@link COSIndirectObject} objects referencing the font
	 * dictionary of the {@link PDAcroForm} default resources.
	 * 
	 * Added fonts are reported as allowed change, removed ones as default
	 * change.
	 * 
	 * If both exist, their dictionaries are compared.
	 * 
	 * @param baseObject
	 * @param otherObject
	 * @param context
	 * @return A list of {@link IDocumentChange} objects
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> compareFontResources(
			final COSIndirectObject baseObject,
			final COSIndirectObject otherObject,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		if (context.isProcessed(baseObject)) {
			return Collections.<IDocumentChange> emptyList();
		}
		context.setProcessed(baseObject);
		List<IDocumentChange> list = new ArrayList<IDocumentChange>();
		if (baseObject == null) {
			if (otherObject != null) {
				list.add(new AllowedChange(Msg.getString(
						"FormChangeIdentifier.MessageFontResourcesAdded", //$NON-NLS-1$
						otherObject.getKey())));
			}
		} else if (otherObject == null) {
			list.add(new DefaultChange(Msg.getString(
					"FormChangeIdentifier.MessageFontResourcesRemoved", //$NON-NLS-1$
					baseObject.getKey())));
		} else {
			list.addAll(compareFontResources(baseObject, baseObject
					.dereference().asDictionary(), otherObject.dereference()
					.asDictionary(), context));
		}
		return list;
	}

	/**
	 * Result list for default changes
	 * 
	 * @param field
	 * @param context
	 * @return A list of {@link IDocumentChange}s
	 */
	protected List<IDocumentChange> createDefaultChanges(
			PDAcroFormField field, IChangeIdentifierContext context) {
		// The set is stored in the context, so it persists over all calls within one comparison.
		// Each qualified name is reported at most once, even when several entries or widgets of
		// the same field differ.
		Set<String> fieldList = getFieldList(context, ATTR_VALUECHANGES);
		List<IDocumentChange> list = new ArrayList<IDocumentChange>();
		for (PDAcroFormField leafField : field
				.collectLeafFields()) {
			if (fieldList.contains(leafField.getQualifiedName())) {
				continue;
			}
			fieldList.add(leafField.getQualifiedName());
			list.add(new DefaultChange(Msg.getString(
					"FormChangeIdentifier.MessageFieldChanged", //$NON-NLS-1$
					leafField.getQualifiedName(), field.cosGetObject()
							.getIndirectObject().getKey())));
			// The field and all its widget annotations are marked processed, so the annotation and
			// page identifiers do not report them a second time.
			context.setProcessed(leafField.cosGetObject().getIndirectObject());
			for (PDAnnotation annotation : leafField
					.getAnnotations()) {
				context.setProcessed(annotation.cosGetObject()
						.getIndirectObject());
			}
		}
		return list;
	}

	/**
	 * Result list for value changes
	 * 
	 * @param field
	 * @param context
	 * @return A list of {@link IDocumentChange}s
	 */
	protected List<IDocumentChange> createFieldValueChanges(
			PDAcroFormField field, IChangeIdentifierContext context) {
		// This method uses its own context set, separate from the one in createDefaultChanges, so
		// a field can appear both as a value change and as a default change.
		Set<String> fieldList = getFieldList(context, ATTR_DEFAULTCHANGES);
		List<IDocumentChange> list = new ArrayList<IDocumentChange>();
		for (PDAcroFormField leafField : field
				.collectLeafFields()) {
			if (fieldList.contains(leafField.getQualifiedName())) {
				continue;
			}
			fieldList.add(leafField.getQualifiedName());
			String name = leafField.getQualifiedName();
			String type = FormChangeType.of(leafField);
			list.add(new FieldValueChange(name, type));
			context.setProcessed(leafField.cosGetObject().getIndirectObject());
			for (PDAnnotation annotation : leafField
					.getAnnotations()) {
				context.setProcessed(annotation.cosGetObject()
						.getIndirectObject());
			}
		}
		return list;
	}

	/**
	 * The set is created lazily on first use and stored in the context, so all later lookups share
	 * the same instance.
	 */
	protected Set<String> getFieldList(IChangeIdentifierContext context,
			Attribute attribute) {
		@SuppressWarnings("unchecked")
		Set<String> fieldList = (Set<String>) context.getAttribute(attribute);
		if (fieldList == null) {
			fieldList = new HashSet<String>();
			context.setAttribute(attribute, fieldList);
		}
		return fieldList;
	}

	@Override
	public List<IDocumentChange> identifyChange(COSIndirectObject baseObject,
			COSIndirectObject otherObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		// The AcroForm is always taken from the base document, so objects that exist only in the
		// later revision are not matched here.
		return identifyChange(baseObject, otherObject, context, PDDocument
				.createFromCos(context.getBaseDocument()).getAcroForm());
	}

	/**
	 * Check for subsequent change of the {@link PDAcroForm} object or entry
	 * objects.
	 * 
	 * @param baseObject
	 * @param otherObject
	 * @param context
	 * @return A list of {@link IDocumentChange} objects
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> identifyChange(
			COSIndirectObject baseObject, COSIndirectObject otherObject,
			IChangeIdentifierContext context, PDAcroForm acroForm)
			throws IOException, COSLoadException {
		// The checks compare object identity, not equality, so they match only the exact indirect
		// objects of the base document's AcroForm. The order decides which comparer owns an
		// object: form, then fields array, then default resources, then the font dictionary, then
		// the field tree.
		if (acroForm.cosGetObject().getIndirectObject() == baseObject) {
			return compareAcroForm(baseObject, otherObject, context);
		}
		if (acroForm.cosGetField(PDAcroForm.DK_Fields).getIndirectObject() == baseObject) {
			return compareFields(baseObject, otherObject, context);
		}
		if (acroForm.cosGetField(PDAcroForm.DK_DR).getIndirectObject() == baseObject) {
			return compareDefaultResources(baseObject, otherObject, context);
		}
		// The font dictionary can only be matched if /DR is a dictionary in the base AcroForm;
		// otherwise the search goes on to the fields.
		COSDictionary drs = acroForm.cosGetField(PDAcroForm.DK_DR)
				.asDictionary();
		if ((drs != null)
				&& (drs.get(PDResources.CN_RT_Font).getIndirectObject() == baseObject)) {
			return compareFontResources(baseObject, otherObject, context);
		}
		// The first field subtree that yields any change wins and the rest are not searched. A
		// match that yields an empty list is not distinguished from no match, so the search
		// continues.
		List<PDAcroFormField> acroFields = acroForm.getFields();
		if (acroFields != null) {
			for (PDAcroFormField acroField : acroFields) {
				List<IDocumentChange> changes = identifyChange(baseObject,
						otherObject, context, acroField);
				if (!changes.isEmpty()) {
					return changes;
				}
			}
		}
		return Collections.<IDocumentChange> emptyList();
	}

	/**
	 * Check for subsequent change of the {@link PDAcroForm} field entry
	 * objects.
	 * 
	 * @param baseObject
	 * @param otherObject
	 * @param context
	 * @return A list of {@link IDocumentChange} objects
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> identifyChange(
			COSIndirectObject baseObject, COSIndirectObject otherObject,
			IChangeIdentifierContext context, PDAcroFormField acroField)
			throws IOException, COSLoadException {
		if (acroField.cosGetObject().getIndirectObject() == baseObject) {
			return compareField(baseObject, otherObject, context);
		}
		// An indirect object stored directly under /V, /AP, /AS or /M of this field counts as a
		// value change of the field. It is marked processed here because no dictionary comparison
		// runs for it.
		if (HistoryTools.isEntry(acroField.cosGetDict(), new COSName[] {
				PDAcroFormField.DK_V, PDAnnotation.DK_AP, PDAnnotation.DK_AS,
				PDAnnotation.DK_M }, baseObject)) {
			context.setProcessed(baseObject);
			return createFieldValueChanges(acroField, context);
		}
		// entries of the field's appearance dictionary
		COSDictionary appearance = acroField.cosGetField(PDAnnotation.DK_AP)
				.asDictionary();
		// Indirect entries of the appearance dictionary, such as the normal appearance stream, are
		// treated the same way as a value change.
		if ((appearance != null) && (HistoryTools.isEntry(appearance, baseObject))) {
			context.setProcessed(baseObject);
			return createFieldValueChanges(acroField, context);
		}
		// Kids are searched depth first, so a widget or sub-field is found under its parent field.
		List<PDAcroFormField> kidFields = acroField.getKids();
		if (kidFields != null) {
			for (PDAcroFormField kidField : kidFields) {
				List<IDocumentChange> changes = identifyChange(baseObject,
						otherObject, context, kidField);
				if (!changes.isEmpty()) {
					return changes;
				}
			}
		}
		return Collections.<IDocumentChange> emptyList();
	}

	protected boolean isAllowedAlternateFieldNameChange(COSObject baseValue,
			COSObject otherValue) {
		// Only a tooltip that did not exist in the base revision may be added; any change or
		// removal of an existing /TU falls through to the default-change branch in compareField.
		return baseValue.isNull();
	}

	protected boolean isAllowedAnnotationFlagChange(COSObject baseValue,
			COSObject otherValue) {
		// TO DO: Define flag byte principles for annotations
		int baseInt = baseValue.getValueInteger(0);
		int otherInt = otherValue.getValueInteger(0);
		// only the locked flag (bit 8) may differ
		if ((baseInt | AnnotationFlags.Bit_Locked) != (otherInt | AnnotationFlags.Bit_Locked)) {
			return false;
		}
		// Adding the flag passes (base 4, other 132); clearing it fails (base 132, other 4). An
		// absent /F reads as 0, so adding only bit 128 to a field without flags is accepted.
		if (((baseInt & AnnotationFlags.Bit_Locked) != 0)
				&& ((otherInt & AnnotationFlags.Bit_Locked) == 0)) {
			// removing the locked flag is not allowed
			return false;
		}
		return true;
	}

	protected boolean isAllowedFieldFlagChange(COSObject baseValue,
			COSObject otherValue) {
		// TO DO: Define flag byte principles for fields
		int baseInt = baseValue.getValueInteger(0);
		int otherInt = otherValue.getValueInteger(0);
		// only the readonly flag may differ
		if ((baseInt | AcroFormFieldFlags.Bit_ReadOnly)
				!= (otherInt | AcroFormFieldFlags.Bit_ReadOnly)) {
			return false;
		}
		// Setting bit 1 (base 2, other 3) is accepted; clearing it (base 3, other 2) is not. An
		// absent /Ff reads as 0.
		if (((baseInt & AcroFormFieldFlags.Bit_ReadOnly) == AcroFormFieldFlags.Bit_ReadOnly)
				&& ((otherInt & AcroFormFieldFlags.Bit_ReadOnly) == 0)) {
			// changing readonly to writable is not allowed
			return false;
		}
		return true;
	}

	protected boolean isEmptyField(PDAcroFormField field) {
		// TO DO: check if PDAcroForm.NV_FF_NoExport is accepted value
		return "".equals(field.getValueString()); //$NON-NLS-1$
	}
}
