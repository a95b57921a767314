/*
 * Classifies a changed object as an ignorable change when it is part of the base document's
 * logical structure tree. identifyChange takes the tree root from the base catalog and passes it
 * to identifyChangeTree. That method checks the root and its /K, /ParentTree and /RoleMap entries,
 * then descends through /K into identifyChangeElement, which checks each element with its /K and
 * /P and recurses the same way. A match claims the object in the context and returns one
 * IgnorableChange naming the object's key; the object's contents are never compared.
 */
package de.obvara.pdf.signature.history;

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
	public List<IDocumentChange> identifyChange(final COSIndirectObject base,
			final COSIndirectObject changed,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		final PDDocument doc = PDDocument.createFromCos(context
				.getBaseDocument());
		final COSDictionary structTreeRoot = doc.getCatalog()
				.cosGetStructTreeRoot();
		return identifyChangeTree(base, changed, context, structTreeRoot);
	}

	/**
	 * Searches depth-first through the /K children of one element and returns the first non-empty
	 * result at once, so later siblings are not searched. /P is only matched against, never
	 * followed, so the walk only moves downward.
	 */
	protected List<IDocumentChange> identifyChangeElement(
			final COSIndirectObject base, final COSIndirectObject changed,
			final IChangeIdentifierContext context,
			final COSDictionary structElement) throws IOException,
			COSLoadException {
		// Every match returns a one-element list from Arrays.asList, which is fixed in size. The
		// match first records base as processed in the shared context.
		if (structElement.getIndirectObject() == base) {
			context.setProcessed(base);
			return Arrays
					.asList((IDocumentChange) new IgnorableChange(
							Msg
									.getString(
											"CatalogChangeIdentifier.MessageStructTreeChanged", //$NON-NLS-1$
											base.getKey())));
		}
		if (structElement.get(PDStructElem.DK_K).getIndirectObject() == base) {
			context.setProcessed(base);
			return Arrays
					.asList((IDocumentChange) new IgnorableChange(
							Msg
									.getString(
											"CatalogChangeIdentifier.MessageStructTreeChanged", //$NON-NLS-1$
											base.getKey())));
		}
		if (structElement.get(PDStructElem.DK_P).getIndirectObject() == base) {
			context.setProcessed(base);
			return Arrays
					.asList((IDocumentChange) new IgnorableChange(
							Msg
									.getString(
											"CatalogChangeIdentifier.MessageStructTreeChanged", //$NON-NLS-1$
											base.getKey())));
		}
		// /K may hold a single element dictionary or an array. Any other value, such as a
		// marked-content integer, ends the search on this branch.
		COSObject k = structElement.get(PDStructElem.DK_K);
		if (k.asDictionary() != null) {
			final List<IDocumentChange> changes = identifyChangeElement(base,
					changed, context, k.asDictionary());
			if (!changes.isEmpty()) {
				return changes;
			}
		} else if (k.asArray() != null) {
			for (final COSObject obj : k.asArray()) {
				if (obj.asDictionary() != null) {
					final List<IDocumentChange> changes = identifyChangeElement(
							base, changed, context, obj.asDictionary());
					if (!changes.isEmpty()) {
						return changes;
					}
				}
			}
		}
		return Collections.emptyList();
	}

	/**
	 * A document without a structure tree gives an empty list. The checks run in a fixed order,
	 * but each match gives the same message.
	 */
	protected List<IDocumentChange> identifyChangeTree(
			final COSIndirectObject base, final COSIndirectObject changed,
			final IChangeIdentifierContext context,
			final COSDictionary structTreeRoot) throws IOException,
			COSLoadException {
		if (null == structTreeRoot) {
			return Collections.emptyList();
		}
		if (structTreeRoot.getIndirectObject() == base) {
			context.setProcessed(base);
			return Arrays
					.asList((IDocumentChange) new IgnorableChange(
							Msg
									.getString(
											"CatalogChangeIdentifier.MessageStructTreeChanged", //$NON-NLS-1$
											base.getKey())));
		}
		if (structTreeRoot.get(PDStructTreeRoot.DK_K).getIndirectObject() == base) {
			context.setProcessed(base);
			return Arrays
					.asList((IDocumentChange) new IgnorableChange(
							Msg
									.getString(
											"CatalogChangeIdentifier.MessageStructTreeChanged", //$NON-NLS-1$
											base.getKey())));
		}
		if (structTreeRoot.get(PDStructTreeRoot.DK_ParentTree)
				.getIndirectObject() == base) {
			context.setProcessed(base);
			return Arrays
					.asList((IDocumentChange) new IgnorableChange(
							Msg
									.getString(
											"CatalogChangeIdentifier.MessageStructTreeChanged", //$NON-NLS-1$
											base.getKey())));
		}
		if (structTreeRoot.get(PDStructTreeRoot.DK_RoleMap)
				.getIndirectObject() == base) {
			context.setProcessed(base);
			return Arrays
					.asList((IDocumentChange) new IgnorableChange(
							Msg
									.getString(
											"CatalogChangeIdentifier.MessageStructTreeChanged", //$NON-NLS-1$
											base.getKey())));
		}
		COSObject k = structTreeRoot.get(PDStructTreeRoot.DK_K);
		if (k.asDictionary() != null) {
			final List<IDocumentChange> changes = identifyChangeElement(base,
					changed, context, k.asDictionary());
			if (!changes.isEmpty()) {
				return changes;
			}
		} else if (k.asArray() != null) {
			// As at the element level, only array entries that are dictionaries are passed on.
			for (final COSObject obj : k.asArray()) {
				if (obj.asDictionary() != null) {
					final List<IDocumentChange> changes = identifyChangeElement(
							base, changed, context, obj.asDictionary());
					if (!changes.isEmpty()) {
						return changes;
					}
				}
			}
		}
		return Collections.emptyList();
	}
}
