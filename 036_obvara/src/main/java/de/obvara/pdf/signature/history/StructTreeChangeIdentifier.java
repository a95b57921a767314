/*
 * Recognizes an indirect object of the base document that belongs to the logical structure tree
 * and reports it as one ignorable change, marking it processed in the context. identifyChange
 * takes the struct tree root from the base catalog. identifyChangeTree tests the root and its K,
 * ParentTree and RoleMap entries by identity, then descends into the kids, where
 * identifyChangeElement tests each element with its K and P entries and recurses. The object's
 * contents are not compared; being found in the tree decides the result.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDStructElem;
import de.obvara.pdf.pd.PDStructTreeRoot;
import de.obvara.pdf.signature.change.IgnorableChange;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StructTreeChangeIdentifier implements IChangeIdentifier {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public List<IDocumentChange> identifyChange(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		final PDDocument doc = PDDocument
				.createFromCos(context.getBaseDocument());
		return identifyChangeTree(baseObject, newObject, context,
				doc.getCatalog().cosGetStructTreeRoot());
	}

	/**
	 * Searches the struct element and its kids for baseObject and reports a
	 * match as an ignorable change.
	 */
	protected List<IDocumentChange> identifyChangeElement(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context, final COSDictionary element)
			throws IOException, COSLoadException {

		final COSIndirectObject currentRef = element.getIndirectObject();
		if (currentRef == baseObject) {
			context.setProcessed(baseObject);
			return Arrays
					.asList(new IDocumentChange[] { new IgnorableChange(
							Msg.getString(
									"CatalogChangeIdentifier.MessageStructTreeChanged",
									baseObject.getKey())) });
		}

		// The element's own K and P entries are tested too, so an indirect kids array or parent
		// reference also matches at this element.
		COSIndirectObject currentKidsRef = element.get(PDStructElem.DK_K)
				.getIndirectObject();
		if (currentKidsRef == baseObject) {
			context.setProcessed(baseObject);
			return Arrays
					.asList(new IDocumentChange[] { new IgnorableChange(
							Msg.getString(
									"CatalogChangeIdentifier.MessageStructTreeChanged",
									baseObject.getKey())) });
		}

		COSIndirectObject currentParentRef = element.get(PDStructElem.DK_P)
				.getIndirectObject();
		if (currentParentRef == baseObject) {
			context.setProcessed(baseObject);
			return Arrays
					.asList(new IDocumentChange[] { new IgnorableChange(
							Msg.getString(
									"CatalogChangeIdentifier.MessageStructTreeChanged",
									baseObject.getKey())) });
		}

		// K may be a single dictionary or an array; array members that are not dictionaries are
		// skipped.
		COSObject kids = element.get(PDStructElem.DK_K);
		if (kids.asDictionary() != null) {
			List<IDocumentChange> result = identifyChangeElement(baseObject,
					newObject, context, kids.asDictionary());
			// The first element subtree that matches ends the search.
			if (!result.isEmpty()) {
				return result;
			}
		} else if (kids.asArray() != null) {
			COSArray kidsArray = kids.asArray();
			for (COSObject kid : kidsArray) {
				if (kid.asDictionary() != null) {
					List<IDocumentChange> result = identifyChangeElement(
							baseObject, newObject, context, kid.asDictionary());
					if (!result.isEmpty()) {
						return result;
					}
				}
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Tests the root and the indirect objects of its K, ParentTree and RoleMap entries before
	 * descending into the elements, returning the first match.
	 */
	protected List<IDocumentChange> identifyChangeTree(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context,
			final COSDictionary structTreeRoot) throws IOException,
			COSLoadException {

		// With no structure tree in the base catalog, the object cannot belong to one.
		if (structTreeRoot == null) {
			return Collections.emptyList();
		}

		COSIndirectObject currentRef = structTreeRoot.getIndirectObject();
		if (currentRef == baseObject) {
			// Each match marks the base object processed in the context before the single-entry
			// list is returned.
			context.setProcessed(baseObject);
			return Arrays
					.asList(new IDocumentChange[] { new IgnorableChange(
							Msg.getString(
									"CatalogChangeIdentifier.MessageStructTreeChanged",
									baseObject.getKey())) });
		}

		COSIndirectObject currentKidsRef = structTreeRoot.get(
				PDStructTreeRoot.DK_K).getIndirectObject();
		if (currentKidsRef == baseObject) {
			context.setProcessed(baseObject);
			return Arrays
					.asList(new IDocumentChange[] { new IgnorableChange(
							Msg.getString(
									"CatalogChangeIdentifier.MessageStructTreeChanged",
									baseObject.getKey())) });
		}

		COSIndirectObject currentParentTreeRef = structTreeRoot.get(
				PDStructTreeRoot.DK_ParentTree).getIndirectObject();
		if (currentParentTreeRef == baseObject) {
			context.setProcessed(baseObject);
			return Arrays
					.asList(new IDocumentChange[] { new IgnorableChange(
							Msg.getString(
									"CatalogChangeIdentifier.MessageStructTreeChanged",
									baseObject.getKey())) });
		}

		COSIndirectObject currentRoleMapRef = structTreeRoot.get(
				PDStructTreeRoot.DK_RoleMap).getIndirectObject();
		if (currentRoleMapRef == baseObject) {
			context.setProcessed(baseObject);
			return Arrays
					.asList(new IDocumentChange[] { new IgnorableChange(
							Msg.getString(
									"CatalogChangeIdentifier.MessageStructTreeChanged",
									baseObject.getKey())) });
		}

		COSObject kids = structTreeRoot.get(PDStructTreeRoot.DK_K);
		if (kids.asDictionary() != null) {
			List<IDocumentChange> result = identifyChangeElement(baseObject,
					newObject, context, kids.asDictionary());
			if (!result.isEmpty()) {
				return result;
			}
		} else if (kids.asArray() != null) {
			COSArray kidsArray = kids.asArray();
			for (COSObject kid : kidsArray) {
				if (kid.asDictionary() != null) {
					List<IDocumentChange> result = identifyChangeElement(
							baseObject, newObject, context, kid.asDictionary());
					if (!result.isEmpty()) {
						return result;
					}
				}
			}
		}

		return Collections.emptyList();
	}

}
