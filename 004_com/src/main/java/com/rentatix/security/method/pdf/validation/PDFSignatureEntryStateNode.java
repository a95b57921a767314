/*
 * Validation-tree node for a PDF signature. It turns the first digest state of its signature state
 * into change summaries, icons and permission text for the PDF details control. Most getters
 * return null without a digest state, but getChangeText returns "". Permission-dependent results
 * read attributes that the PDF entry validator stores on the digest state. The display name gains
 * an invisible marker when the signature field has no annotation with area.
 */
package com.rentatix.security.method.pdf.validation;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.common.SignatureEntryStateNode;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureEntry;
import de.obvara.security.method.pdf.validation.PDFSignatureEntryValidator;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class PDFSignatureEntryStateNode extends SignatureEntryStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDFSignatureEntryStateNode(IValidationState state) {
		super(state);
	}

	public PDFSignatureEntryStateNode(String kind, IValidationState state) {
		super(kind, state);
	}

	/**
	 * Pairs this node with the PDF details control, which reads the change and permission getters
	 * below.
	 */
	@Override
	public IStateControl createControl(Composite parent) {
		return new PDFSignatureEntryStateControl(parent, this);
	}

	/**
	 * At level 2 this shows the unknown icon instead of the error icon when no explicit permission
	 * is recorded. Any level outside -1 to 2 yields null.
	 */
	public String getChangeIcon() {
		String icon = null;
		IVSDigest state = getDigestState();
		if (state == null) {
			return null;
		}
		// change levels: -1 undefined, 0 unchanged, 1 permitted changes, 2 changed
		switch (state.getChangeLevel()) {
		case -1:
			icon = "icons/unknown";
			break;
		case 0:
			icon = "icons/ok";
			break;
		case 1:
			icon = "icons/info";
			break;
		case 2:
			if (getPermissions() == MDPPermission.Undefined) {
				icon = "icons/unknown";
			} else {
				icon = "icons/error";
			}
			break;
		default:
			break;
		}
		return icon;
	}

	/**
	 * Converts each document change to its description message, keeping the order of getChanges.
	 * Returns null when there is no digest state.
	 */
	public List<IValidationMessage> getChangeMessages() {
		List list = getChanges();
		if (list == null) {
			return null;
		}
		List result = new ArrayList<IValidationMessage>();
		for (Iterator i = list.iterator(); i.hasNext();) {
			IDocumentChange change = (IDocumentChange) i.next();
			result.add(change.getDescription());
		}
		return result;
	}

	/**
	 * A list of {@link IDocumentChange} instances or null.
	 */
	public List<IDocumentChange> getChanges() {
		IVSDigest state = getDigestState();
		if (state == null) {
			return null;
		}
		return state.getSubsequentChanges();
	}

	/**
	 * Levels 1 and 2 switch to a default wording when permissions are undefined. A level outside
	 * -1 to 2 returns null.
	 */
	public String getChangeText() {
		String text = null;
		IVSDigest state = getDigestState();
		if (state == null) {
			return "";
		}
		switch (state.getChangeLevel()) {
		case -1:
			text = Msg.getString("PDFSignatureEntryStateNode.ChangeTextUndefined");
			break;
		case 0:
			text = Msg.getString("PDFSignatureEntryStateNode.ChangeTextUnchanged");
			break;
		case 1:
			if (getPermissions() == MDPPermission.Undefined) {
				text = Msg.getString("PDFSignatureEntryStateNode.ChangeTextPermittedDefault");
			} else {
				text = Msg.getString("PDFSignatureEntryStateNode.ChangeTextPermitted");
			}
			break;
		case 2:
			if (getPermissions() == MDPPermission.Undefined) {
				text = Msg.getString("PDFSignatureEntryStateNode.ChangeTextChangedDefault");
			} else {
				text = Msg.getString("PDFSignatureEntryStateNode.ChangeTextChanged");
			}
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * Appends a space and the invisible marker when the signature field exists but none of its
	 * annotations has area. A field with no annotations counts as invisible too. Without an entry,
	 * PD signature or form field, the parent name is returned unchanged.
	 */
	@Override
	protected String getDefaultName() {
		String basic = super.getDefaultName();

		PDFSignatureEntry signature = (PDFSignatureEntry) getState()
				.getEntry();
		if (signature != null && signature.getPDSignature() != null && signature.getPDSignature().getAcroFormField() != null) {
			PDAcroFormField shape = signature.getPDSignature().getAcroFormField();
			boolean visible = false;
			for (Iterator i = shape.getAnnotations().iterator(); i
					.hasNext();) {
				PDAnnotation gn = (PDAnnotation) i.next();
				CDSRectangle rectangle = gn.getRectangle();
				// Empty only when the corners coincide on both axes. (10,10)-(10,10) is empty,
				// while (0,0)-(100,0) counts as visible because its x extent is nonzero.
				if (rectangle.getLowerLeftX() - rectangle.getUpperRightX() == 0
						&& rectangle.getLowerLeftY()
								- rectangle.getUpperRightY() == 0) {
					// empty rectangle
				} else {
					// signature has a visible area associated
					visible = true;
				}
			}
			if (!visible) {
				basic = basic
						+ " "
						+ Msg.getString("PDFSignatureEntryStateNode.Invisible");
			}
			return basic;
		} else {
			return basic;
		}
	}

	/**
	 * Uses only the first digest state. Returns null when there is no signature state or its
	 * digest list is empty.
	 */
	protected IVSDigest getDigestState() {
		IVSSignature signatureState = getState().getSignatureState();
		if (signatureState == null) {
			return null;
		}
		if (signatureState.getDigestStates().isEmpty()) {
			return null;
		}
		return signatureState.getDigestStates().get(0);
	}

	@Override
	protected String getIconValid() {
		String icon;
		// A missing digest state takes the else branch; both branches give the parent icon anyway.
		IVSDigest state = getDigestState();
		if (state != null && state.getChangeLevel() == 1) {
			icon = super.getIconValid();
		} else {
			icon = super.getIconValid();
		}
		return icon;
	}

	/**
	 * An explicit permission is returned only when the default-permissions attribute is Boolean
	 * false. A missing or true flag, or a missing permission value, gives Undefined.
	 */
	protected MDPPermission getPermissions() {
		IVSDigest state = getDigestState();
		if (state == null) {
			return MDPPermission.Undefined;
		}
		Boolean defaultPermissions = (Boolean) state
				.getAttribute(PDFSignatureEntryValidator.STATEATTR_DEFAULTPERMISSIONS);
		if (defaultPermissions != null && !defaultPermissions.booleanValue()) {
			MDPPermission permission = (MDPPermission) state
					.getAttribute(PDFSignatureEntryValidator.STATEATTR_PERMISSION);
			if (permission == null) {
				permission = MDPPermission.Undefined;
			}
			return permission;
		} else {
			return MDPPermission.Undefined;
		}
	}

	/**
	 * Only NoChanges, FillAndSign and FillSignAndAnnotate produce text. Undefined and any other
	 * value return null, so the control omits the permissions row.
	 */
	public String getPermissionsText() {
		String text = null;
		MDPPermission permissions = getPermissions();
		switch (permissions) {
		case NoChanges:
			text = Msg.getString(
					"PDFSignatureEntryStateNode.PermissionsText_1",
					new Object[] {});
			break;
		case FillAndSign:
			text = Msg.getString(
					"PDFSignatureEntryStateNode.PermissionsText_2",
					new Object[] {});
			break;
		case FillSignAndAnnotate:
			text = Msg.getString(
					"PDFSignatureEntryStateNode.PermissionsText_3",
					new Object[] {});
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * Returns null without an entry; otherwise returns a container for the PDF document that holds
	 * the entry.
	 */
	protected PDFSignatureContainer getSignatureContainer() {
		PDFSignatureEntry signature = (PDFSignatureEntry) getState()
				.getEntry();
		if (signature == null) {
			return null;
		}
		return PDFSignatureContainer.createSignatureContainer(signature
				.getDoc());
	}
}
