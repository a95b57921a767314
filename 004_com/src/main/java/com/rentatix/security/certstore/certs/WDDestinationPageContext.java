/*
 * Declares the popup menu, keyboard shortcuts and toolbar for the certificate library control on a
 * DestinationPage; supports accepts only that page. The popup adds addGroup to the "top" group and
 * sort, rename and delete to "additions". addGroup and sort are shown under isSelection on
 * IMutableCertificateContainerNode with 0 and 1, while rename and delete use
 * ICertificateContainerNode with 1 and 1. Shortcuts bind F2, Delete and Ctrl+Insert, and the
 * toolbar offers addGroup and delete.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.security.certstore.CommonWDCertificateLibraryControlContext;
import com.rentatix.security.certstore.ICertificateContainerNode;
import com.rentatix.security.certstore.IMutableCertificateContainerNode;

import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.Predicates;

public class WDDestinationPageContext extends
		CommonWDCertificateLibraryControlContext {

	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		// Superclass entries are declared first, then this context adds its groups.
		super.declareWidgetDefinitionsPopup(builder);

		builder.startGroup("top", "flat; separator"); //$NON-NLS-1$ //$NON-NLS-2$
		{
			builder.startGroup(null, "flat; separator"); //$NON-NLS-1$
			{
				builder.createTrigger("addGroup").setValue("visible", //$NON-NLS-1$ //$NON-NLS-2$
						isSelection(IMutableCertificateContainerNode.class, 0, 1));
			}
			builder.endGroup();
		}
		builder.endGroup();

		builder.startGroup("additions", "flat; separator"); //$NON-NLS-1$ //$NON-NLS-2$
		{
			builder.startGroup(null, "flat; separator"); //$NON-NLS-1$

			{
				// Predicates.or over a one-element array gives the same result as that single
				// condition.
				builder.createTrigger("sort").setValue("visible", //$NON-NLS-1$ //$NON-NLS-2$
						Predicates.or(new IMethodHandler[] { isSelection(IMutableCertificateContainerNode.class, 0, 1) }));
			}
			builder.endGroup();
			builder.startGroup(null, "flat; separator"); //$NON-NLS-1$

			{
				builder.createTrigger("rename").setValue("visible", //$NON-NLS-1$ //$NON-NLS-2$
						Predicates.or(new IMethodHandler[] { isSelection(ICertificateContainerNode.class, 1, 1) }));
				builder.createTrigger("delete").setValue("visible", //$NON-NLS-1$ //$NON-NLS-2$
						Predicates.or(new IMethodHandler[] { isSelection(ICertificateContainerNode.class, 1, 1) }));
			}
			builder.endGroup();
		}
		builder.endGroup();
	}

	protected void declareWidgetDefinitionsShortcuts(WidgetDefinitionBuilder builder) {
		builder.createShortcut("rename", "F2"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.createShortcut("delete", "Delete"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.createShortcut("addGroup", "Ctrl+Insert"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void declareWidgetDefinitionsToolbar(WidgetDefinitionBuilder builder) {
		builder.startGroup(null, null);
		{
			builder.createTrigger("addGroup"); //$NON-NLS-1$
			builder.createTrigger("delete"); //$NON-NLS-1$
		}
		builder.endGroup();
	}

	@Override
	public boolean supports(Object first, Object second) {
		// The second argument is not consulted.
		return first instanceof DestinationPage;
	}
}
