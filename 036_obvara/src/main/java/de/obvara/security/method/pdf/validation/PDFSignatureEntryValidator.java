/*
 * Validates a PDF signature entry in three stages: it computes the digest of the signed byte
 * range, hands the embedded basic signature to the validator the factory supplies for it, and
 * wraps the result in a state for the PDF entry. It then builds a modification state from the
 * document or default permissions and checks the byte range against it. During incremental-change
 * checking it also enforces FieldMDP signature references by marking changes to protected fields.
 * Digest failures become invalid states instead of exceptions. The modification state carries the
 * change provider and the permission attributes from the byte-range check into the change checks.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.pdf.pd.PDTransformParams;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureEntry;
import de.obvara.security.method.pdf.signature.PDSignatureByteRange;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSModification;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class PDFSignatureEntryValidator
		extends PDFSignatureContainerEntryValidator<PDFSignatureEntry, VSSignatureEntry>
		implements ISignatureEntryValidator {

	/**
	 * Supplies the error text used when the later changes of the document cannot be determined.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory.getLogger(PDFSignatureEntryValidator.class);

	/**
	 * Runs the inherited change checks first, then the FieldMDP checks; with no signature
	 * references only the inherited checks run.
	 */
	@Override
	protected void checkIncrementalChanges(IMDPPermissionPolicy permissionPolicy, VSModification state,
			PDFSignatureEntry signatureEntry) {
		super.checkIncrementalChanges(permissionPolicy, state, signatureEntry);

		List signatureReferences = signatureEntry.getPDSignature().getSignatureReferences();
		// Matching references are gathered first and checked in a second loop, so reference
		// traversal and state changes stay apart.
		List additionalChecks = new ArrayList();
		if (signatureReferences != null) {
			for (Iterator iterator = signatureReferences.iterator(); iterator.hasNext();) {
				PDSignatureReference reference = (PDSignatureReference) iterator.next();
				COSObject method = reference.getTransformMethod().cosGetObject();
				// The comparison is made against the COS object of the transform method, not the
				// wrapper.
				if (PDTransformMethod.DK_FieldMDP.equals(method)) {
					additionalChecks.add(reference);
				}
			}
		}
		for (Iterator iterator = additionalChecks.iterator(); iterator.hasNext();) {
			PDSignatureReference reference = (PDSignatureReference) iterator.next();
			checkSignatureReference(reference, state, signatureEntry);
		}
	}

	/**
	 * Re-checks the transform method, so a reference that is not FieldMDP passes through without
	 * effect.
	 */
	protected void checkSignatureReference(PDSignatureReference reference, VSModification state,
			PDFSignatureEntry signatureEntry) {
		PDTransformMethod method = reference.getTransformMethod();
		PDTransformParams params = reference.getTransformParams();
		if (PDTransformMethod.DK_FieldMDP.equals(method.cosGetObject())) {
			checkSignatureReferenceFieldMDP(params, state, signatureEntry);
		}
	}

	/**
	 * Builds the protected field names from all leaf fields, then flags every later field change
	 * that targets one of them. Example: with fields a, b and c, Include [a] protects only a,
	 * Exclude [a] protects b and c, and any other action protects all three.
	 */
	protected void checkSignatureReferenceFieldMDP(PDTransformParams params, VSModification state,
			PDFSignatureEntry signatureEntry) {
		// a FieldMDP transform method was found, compute protected
		// fields
		List<String> protectedFields = new ArrayList<>();
		List fields = signatureEntry.getDoc().getAcroForm().collectLeafFields();
		for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
			PDAcroFormField field = (PDAcroFormField) iterator.next();
			// Starting at true means an action that is neither Include nor Exclude protects every
			// field.
			boolean protect = true;
			if (params.isActionInclude()) {
				protect = params.getFields().contains(field.getQualifiedName());
			} else if (params.isActionExclude()) {
				protect = !params.getFields().contains(field.getQualifiedName());
			}
			if (protect) {
				protectedFields.add(field.getQualifiedName());
			}
		}
		List<IDocumentChange> changes;
		try {
			changes = state.getChangeProvider().getSubsequentChanges();
		} catch (IOException e) {
			// When the later changes are unknown, nothing can be marked, so the state is set to 2
			// and the method stops.
			IValidationMessage msg = ValidationMessage.createError(Msg.getString("PDFSignatureEntryValidator.ErrorChangesUndetermined")); //$NON-NLS-1$
			state.addMessage(msg);
			state.setState(2);
			return;
		}
		for (Iterator iterator = changes.iterator(); iterator.hasNext();) {
			IPDFDocumentChange change = (IPDFDocumentChange) iterator.next();
			// all field changes that want to set the field within a
			// protected range are now marked invalid
			if ("field".equals(change.getType())) { //$NON-NLS-1$
				FieldValueChange fieldChange = (FieldValueChange) change;
				String fieldName = fieldChange.getFieldName();
				if (protectedFields.contains(fieldName)) {
					// The change gets severity 0 and the change level is raised to 99, whether or
					// not transformations are considered.
					fieldChange.setSeverity(0);
					state.increaseChangeLevel(99);
					// The overall state is raised to 3 only when transformations are considered;
					// otherwise the change is marked but the state is unchanged.
					if (isConsiderTransformations()) {
						state.increaseState(3);
					}
				}
			}
		}
	}

	@Override
	protected VSSignatureEntry createTargetState(PDFSignatureEntry entry, int state) {
		return new VSSignatureEntry(entry, state);
	}

	/**
	 * Validates with default parameters and reports only whether the result is valid; any
	 * exception yields false.
	 */
	public boolean isSigning(ISignatureEntry signatureEntry, IDigest digest) {
		try {
			return validate(signatureEntry, digest, new ValidationParameters()).isValid();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry, IDigest digest,
			IValidationParameters parameters) {
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("Validating PDF signature...");
		}
		// The cast means a non-PDF entry fails with ClassCastException.
		return super.validate((PDFSignatureEntry) signatureEntry, digest, parameters);
	}

	/**
	 * Hands the basic signature to whichever validator the factory supplies for it, using fresh
	 * default parameters; the result is the state of the PDF entry.
	 */
	protected IVSSignatureEntry verify(PDFSignatureEntry entry, IDigest digest) throws IOException {
		ISignatureEntryValidator validator = SignatureEntryValidatorFactory.get().createValidator(
				entry.getBasicSignatureEntry(), Args.create());
		// The validator is chosen for the basic signature entry with empty arguments and receives
		// the digest computed by the caller.
		IVSSignatureEntry basicState = validator.validate(entry.getBasicSignatureEntry(), digest,
				new ValidationParameters());
		// the state is made for the PDF entry and takes the results of its basic signature
		return new VSSignatureEntry(entry, basicState);
	}

	@Override
	protected VSSignatureEntry verify(PDFSignatureEntry entry, PDFSignatureContainer container,
			IRandomAccess randomAccess, Optional<PDSignatureByteRange> byteRange,
			IValidationParameters parameters) throws IOException {
		// First checks the basic signature against the digest of the byte range; on digest failure
		// this returns an entry whose signature state is already invalid.
		VSSignatureEntry entryState = (VSSignatureEntry) verify(entry,
				new PDFSignatureContainer.DigestProvider(byteRange));
		PDSignature pdSignature = entry.getPDSignature();
		MDPPermission permissions = MDPPermission.Undefined;
		boolean isDefaultPermission = false;
		// Document permissions are read only when transformations are considered; an Undefined
		// result falls back to the configured defaults. Example: with considerTransformations
		// false, the defaults are used and the policy receives false.
		if (isConsiderTransformations()) {
			permissions = container.getPermissions();
		}
		if (permissions == MDPPermission.Undefined) {
			isDefaultPermission = true;
			permissions = getDefaultPermissions();
		}
		// The second argument is true only when the permissions came from the document.
		IMDPPermissionPolicy permissionPolicy = new MDPPErmissionPolicy(permissions, !isDefaultPermission);
		VSSignature signatureState = new VSSignature(entryState.getSignatureState());
		VSDigest digestState = new VSDigest();
		List<IVSDigest> digestStates = entryState.getSignatureState().getDigestStates();
		// All digest states except the last are kept on the signature; the last one covers the
		// signed portion and becomes digestState. Example: [d1, d2, d3] leaves d1 and d2 on the
		// signature, and d3 is wrapped. An empty list leaves a fresh VSDigest.
		if (!digestStates.isEmpty()) {
			signatureState.removeDigestStates();
			for (Iterator<IVSDigest> i = digestStates.iterator(); i.hasNext();) {
				IVSDigest current = i.next();
				if (i.hasNext()) {
					signatureState.addDigestState(current);
				} else {
					// the digest state of the signed portion of the document is the last digest entry
					digestState = new VSDigest(current);
				}
			}
		}
		// The modification state starts at 0 and records the permissions and whether they are
		// defaults, for the checks run from checkByteRange.
		VSModification modificationState = new VSModification(0);
		modificationState.setChangeProvider(new PDFChangeProvider(entry));
		modificationState.setAttribute(STATEATTR_PERMISSION, permissions);
		modificationState.setAttribute(STATEATTR_DEFAULTPERMISSIONS, isDefaultPermission);
		digestState.setModificationState(modificationState);
		// The length of the signature contents is passed to the byte-range check.
		int signatureLength = pdSignature.getContentBytes().length;
		checkByteRange(byteRange, randomAccess, digestState, modificationState, signatureLength, entry,
				permissionPolicy);
		// Added after the loop, so the signed-portion digest is again the last entry.
		signatureState.addDigestState(digestState);
		if (digestState.isUndefined()) {
			// An undefined digest raises the signature state to 2.
			signatureState.increaseState(2);
		}
		entryState.setSignatureState(signatureState);
		entryState.setModificationState(modificationState);
		return entryState;
	}

	/**
	 * Computes the data digest with the entry's hash algorithm and verifies the basic signature
	 * against it. An unknown algorithm or any other exception yields an entry whose signature and
	 * single digest state are both invalid with the same message.
	 */
	protected IVSSignatureEntry verify(PDFSignatureEntry entry, PDFSignatureContainer.DigestProvider digestProvider) {
		VSSignature signatureStateError = new VSSignature((IDigest) null);
		try {
			IDigest dataDigest = digestProvider.getDigest(entry.getHashAlgorithmSpec());
			return verify(entry, dataDigest);
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage message = CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e, entry
					.getHashAlgorithmSpec().getAlgorithm().getCanonicalName());
			signatureStateError.setSignatureState(VSMathematicalSignature.createInvalid(message));
			signatureStateError.addDigestState(VSDigest.createInvalid(message));
		} catch (Exception e) {
			IValidationMessage message = CommonValidationMessages.ERROR_IO(e);
			signatureStateError.setSignatureState(VSMathematicalSignature.createInvalid(message));
			signatureStateError.addDigestState(VSDigest.createInvalid(message));
		}
		VSSignatureEntry entryState = new VSSignatureEntry(entry);
		entryState.setSignatureState(signatureStateError);
		return entryState;
	}
}
