/*
 * Builds a titled property group that shows eight PDF permissions, each as an Allowed or Denied
 * label. The flags come from the document's standard security handler when the document is
 * encrypted. In every other case the class falls back to a PermissionFlags value that allows
 * everything.
 */
package com.rentatix.document.pdf.properties;

import de.obvara.pdf.crypt.ISecurityHandler;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.crypt.PermissionFlags;
import de.obvara.pdf.crypt.StandardSecurityHandler;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

/**
 * Builds a property group describing the permissions of a PDF document.
 * 
 */
public class PDDocumentPermissionsProperties {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public static PropertyPresentationGroup getProperties(PDDocument document) {
		PropertyPresentationGroup properties = new PropertyPresentationGroup(document,
				Msg.getString("PDDocumentPermissionsProperties.Title"));

		// unencrypted documents allow everything
		PermissionFlags permissionFlags = new PermissionFlags(-4);
		// Real flags are read only when the document is encrypted, a read security handler exists
		// and that handler is a StandardSecurityHandler. An encrypted document with no handler or
		// another handler type keeps the all-allowing fallback.
		if (document.isEncrypted()) {
			ISystemSecurityHandler cssh = document.cosGetDoc().stGetDoc().getReadSecurityHandler();
			if (cssh != null) {
				ISecurityHandler sh = cssh.getSecurityHandler();
				if (sh instanceof StandardSecurityHandler) {
					permissionFlags = ((StandardSecurityHandler) sh).getPermissionFlags();
				}
			}
		}

		String ptext;
		// Each permission follows the same pattern. The query picks one of two shared labels, and
		// a row is appended under the permission's own caption. Rows appear in the order they are
		// added here: modifying, copying, annotations, printing, filling, assembling, quality
		// printing, extraction.
		if (permissionFlags.mayModify()) {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelAllowed");
		} else {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelDenied");
		}
		properties.addProperty(Msg.getString("PDDocumentPermissionsProperties.LabelModifying"), ptext);

		if (permissionFlags.mayCopy()) {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelAllowed");
		} else {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelDenied");
		}
		properties.addProperty(Msg.getString("PDDocumentPermissionsProperties.LabelCopying"), ptext);

		// The annotation permission is read separately from the general modify permission, so a
		// document can show modifying denied but annotations allowed.
		if (permissionFlags.mayModifyAnnotation()) {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelAllowed");
		} else {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelDenied");
		}
		properties.addProperty(Msg.getString("PDDocumentPermissionsProperties.LabelAnnotations"), ptext);

		if (permissionFlags.mayPrint()) {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelAllowed");
		} else {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelDenied");
		}
		properties.addProperty(Msg.getString("PDDocumentPermissionsProperties.LabelPrinting"), ptext);

		if (permissionFlags.mayFillForm()) {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelAllowed");
		} else {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelDenied");
		}
		properties.addProperty(Msg.getString("PDDocumentPermissionsProperties.LabelFilling"), ptext);

		if (permissionFlags.mayAssemble()) {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelAllowed");
		} else {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelDenied");
		}
		properties.addProperty(Msg.getString("PDDocumentPermissionsProperties.LabelAssembling"), ptext);

		// High-quality printing is its own flag, independent of the plain print flag above.
		// Printing can therefore be allowed while quality printing is denied.
		if (permissionFlags.mayPrintHighQuality()) {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelAllowed");
		} else {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelDenied");
		}
		properties.addProperty(Msg.getString("PDDocumentPermissionsProperties.LabelQuality"), ptext);

		if (permissionFlags.mayExtract()) {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelAllowed");
		} else {
			ptext = Msg.getString("PDDocumentPermissionsProperties.LabelDenied");
		}
		properties.addProperty(Msg.getString("PDDocumentPermissionsProperties.LabelExtract"), ptext);

		// The returned group always contains all eight rows, whatever the document's encryption
		// state.
		return properties;
	}
}
