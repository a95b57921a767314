/*
 * Declares the popup menu, keyboard shortcuts and toolbar for the certificate library control,
 * adding to the popup entries declared by the superclass. The popup has two named groups, "top"
 * and "additions", each holding unnamed inner groups. Each trigger's "visible" value is a
 * selection predicate over the certificate node types. Every startGroup must be closed by a
 * matching endGroup in nested order. supports limits this context to CertificateLibraryControl
 * tools.
 */
package com.rentatix.security.certstore;

import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;

import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.Predicates;

/**
 * Define the main renderable widgets nodes in the simple
 * {@link CertificateLibraryControl}.
 */
public class WDCertificateLibraryControlContext extends
		CommonWDCertificateLibraryControlContext {

	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder rb) {
		// The inherited popup entries are declared first, and the groups below are then added to
		// the same builder.
		super.declareWidgetDefinitionsPopup(rb);
		// The "top" group wraps one unnamed group, and both are closed by the two endGroup calls
		// after the export trigger, so a new trigger for this section must go between them.
		rb.startGroup("top", "flat; separator");
		rb.startGroup(null, "flat; separator");
		rb.createTrigger("addGroup").setValue("visible",
				isSelection(IMutableCertificateContainerNode.class, 0, 1));
		rb.createTrigger("addCertificate").setValue("visible",
				isSelection(IMutableCertificateContainerNode.class, 0, 1));
		rb.createTrigger("export").setValue("visible",
				isSelection(IX509CertificateNode.class, 1, 1));
		rb.endGroup();
		rb.endGroup();
		rb.startGroup("additions", "flat; separator");
		rb.startGroup(null, "flat; separator");
		// Sort and refresh visibility is the Predicates.or over the listed selection predicates.
		rb.createTrigger("sort").setValue(
				"visible",
				Predicates.or(new IMethodHandler[] { isSelection(IMutableCertificateContainerNode.class, 0, 1) }));
		rb.createTrigger("refresh").setValue("visible",
				Predicates.or(new IMethodHandler[] { isSelection(ICertificateNode.class, 0, 1) }));
		rb.endGroup();
		rb.startGroup(null, "flat; separator");
		// Rename and delete share the same predicate: they show when either check matches, one for
		// a mutable container node and one for an X509 certificate node.
		rb.createTrigger("rename").setValue(
				"visible",
				Predicates.or(new IMethodHandler[] { isSelection(IMutableCertificateContainerNode.class, 1, 1),
						isSelection(IX509CertificateNode.class, 1, 1) }));
		rb.createTrigger("delete").setValue(
				"visible",
				Predicates.or(new IMethodHandler[] { isSelection(IMutableCertificateContainerNode.class, 1, 1),
						isSelection(IX509CertificateNode.class, 1, 1) }));
		rb.endGroup();
		rb.endGroup();
	}

	/**
	 * Binds keys to trigger ids that are also created in the popup and toolbar, so each id here
	 * must match a trigger name exactly.
	 */
	protected void declareWidgetDefinitionsShortcuts(WidgetDefinitionBuilder rb) {
		// RENAME
		rb.createShortcut("rename", "F2"); //$NON-NLS-1$
		// DELETE
		rb.createShortcut("delete", "Delete"); //$NON-NLS-1$
		// ADDCERTIFICATE
		rb.createShortcut("addCertificate", "Insert"); //$NON-NLS-1$
		// ADDCHILD
		rb.createShortcut("addGroup", "Ctrl+Insert"); //$NON-NLS-1$
	}

	/**
	 * Reuses the popup's trigger ids in a single unnamed group. No "visible" values are set here.
	 */
	protected void declareWidgetDefinitionsToolbar(WidgetDefinitionBuilder rb) {
		rb.startGroup(null, null);
		rb.createTrigger("addGroup");
		rb.createTrigger("addCertificate");
		rb.createTrigger("export");
		rb.createTrigger("delete");
		rb.createTrigger("refresh");
		
		rb.endGroup();
	}

	@Override
	public boolean supports(Object tool, Object target) {
		// Only CertificateLibraryControl tools are accepted, so subclasses for other tools must
		// override this check.
		return tool instanceof CertificateLibraryControl;
	}
}
