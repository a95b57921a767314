/*
 * Validates one PDF signature entry. validate obtains a random access and an optional byte range,
 * then hands off to the subclass's verify. checkByteRange compares the length covered by the byte
 * range with the length of the signed revision. When the file continues past that revision,
 * checkIncrementalChanges classifies each later change through ChangeCategorizer against the MDP
 * permission and raises the change level and the state. Change levels run -1 for none, 1 for
 * permitted and 2 for forbidden. The default permissions and the transformation flag are only
 * stored here, as settings for subclasses.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.change.CommonDocumentChange;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.FormChangeType;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.pdf.signature.change.WidgetChange;
import de.obvara.pdf.signature.common.PDSignatureByteRange;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Validate signature container entries
 * 
 * @param <T>
 *            The signer entry type
 */
public abstract class PDFSignatureContainerEntryValidator<T extends PDFSignatureContainerEntry, S extends ValidationState> {

	/**
	 * Result of classifying changes. Level is -1 when nothing was classified, 1 when permitted and
	 * 2 when forbidden; visual marks a visible change; crucial lets a forbidden change raise the
	 * state even without enforcement.
	 */
	static public class ChangeCategory {
		private int level;
		private boolean visual;
		private boolean crucial;

		public ChangeCategory(int level, boolean visual, boolean crucial) {
			this.level = level;
			this.visual = visual;
			this.crucial = crucial;
		}

		public int getLevel() {
			return level;
		}

		public boolean isCrucial() {
			return crucial;
		}

		public boolean isVisual() {
			return visual;
		}

	}

	static public class ChangeCategorizer {

		private IPDFDocumentChange change;

		public ChangeCategorizer(IPDFDocumentChange change) {
			super();
			this.change = change;
		}

		/**
		 * Chooses a category from the change type and the permission. Each permitted outcome, as a
		 * side effect, also sets the change's severity to 2, which requires the change to be a
		 * CommonDocumentChange. "field" and "widget" changes must be FieldValueChange and
		 * WidgetChange instances, and any unknown type is forbidden.
		 */
		public ChangeCategory categorize(MDPPermission permission) {
			int level = -1;
			boolean visual = false;
			boolean crucial = false;

			// Timestamp and signature fields are never counted as visual changes.
			Set<String> nonvisual = new HashSet<String>();
			nonvisual.add(FormChangeType.TYPE_TIMESTAMP);
			nonvisual.add(FormChangeType.TYPE_SIGNATURE);

			if ("ignorable".equals(change.getType())) {
				level = 1;
				((CommonDocumentChange) change).setSeverity(2);
			} else if ("allowed".equals(change.getType())) {
				// Under NoChanges even "allowed" changes are classed as forbidden.
				if (permission == MDPPermission.NoChanges) {
					level = 2;
				} else {
					level = 1;
					((CommonDocumentChange) change).setSeverity(2);
				}
			} else if ("field".equals(change.getType())) {
				FieldValueChange c = (FieldValueChange) change;
				if (permission == MDPPermission.NoChanges) {
					// Under NoChanges only timestamp fields are tolerated; every other field value
					// change is forbidden.
					if (FormChangeType.TYPE_TIMESTAMP.equals(c.getFieldType())) {
						level = 1;
					} else {
						level = 2;
					}
				} else {
					level = 1;
					((CommonDocumentChange) change).setSeverity(2);
				}
				if (!nonvisual.contains(c.getFieldType())) {
					visual = true;
				}
			} else if ("annotation".equals(change.getType())) {
				// Annotation changes are permitted, and flagged visual, only under
				// FillSignAndAnnotate.
				if (permission == MDPPermission.FillSignAndAnnotate) {
					level = 1;
					((CommonDocumentChange) change).setSeverity(2);
					visual = true;
				} else {
					level = 2;
				}
			} else if ("widget".equals(change.getType())) {
				WidgetChange c = (WidgetChange) change;
				// Only additions are permitted. Added timestamp widgets always pass, and added
				// signature widgets pass unless the permission is NoChanges. For example, an added
				// signature widget under NoChanges gets level 2 but is not visual.
				Set<String> permitted = new HashSet<String>();
				permitted.add(FormChangeType.TYPE_TIMESTAMP);
				if (permission != MDPPermission.NoChanges) {
					permitted.add(FormChangeType.TYPE_SIGNATURE);
				}
				if (permitted.contains(c.getAnnotationType())
						&& "added".equals(c.getModification())) {
					level = 1;
					((CommonDocumentChange) change).setSeverity(2);
				} else {
					level = 2;
				}
				if (!nonvisual.contains(c.getAnnotationType())) {
					visual = true;
				}
			} else if ("pagetree".equals(change.getType())) {
				// Page tree changes are forbidden and crucial whatever the permission.
				level = 2;
				crucial = true;
			} else {
				level = 2;
			}

			return new ChangeCategory(level, visual, crucial);
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Key under which a caller passes a shared random access to validate, as
	 * PDFSignatureContainerValidator does.
	 */
	public static final Attribute ATTR_RANDOMACCESS = new Attribute(
			"randomAccess");

	public static final Attribute STATEATTR_DEFAULTPERMISSIONS = new Attribute(
			"defaultPermissions");

	public static final Attribute STATEATTR_PERMISSION = new Attribute(
			"permission");

	private static final ILogger Log = PACKAGE.Log;

	private boolean considerTransformations;

	private MDPPermission defaultPermissions = MDPPermission.Unknown;

	protected PDFSignatureContainerEntryValidator() {
		super();
	}

	protected ChangeCategory categorizeChanges(MDPPermission permission,
			VSDigest vs, T signerEntry) {
		// Combines all later changes by taking the maximum level and ORing the visual and crucial
		// flags; for example, levels 1 and 2 give 2, and an empty list gives -1. If the changes
		// cannot be read, an error is added, the state is set to 2 and level -1 is returned, so no
		// level message follows.
		List<IPDFDocumentChange> changes = null;
		try {
			changes = vs.getChangeProvider().getSubsequentChanges();
		} catch (IOException e) {
			vs.addMessage(ValidationMessage
					.createError(Msg
							.getString("PDFSignatureEntryValidator.ErrorChangesUndetermined")));
			vs.setState(2);
			return new ChangeCategory(-1, false, false);
		}
		int level = -1;
		boolean visual = false;
		boolean crucial = false;
		for (IPDFDocumentChange change : changes) {
			ChangeCategory cat = new ChangeCategorizer(change)
					.categorize(permission);
			if (cat.getLevel() > level) {
				level = cat.getLevel();
			}
			visual = visual || cat.isVisual();
			crucial = crucial || cat.isCrucial();
		}
		return new ChangeCategory(level, visual, crucial);
	}

	protected void checkByteRange(Optional<PDSignatureByteRange> byteRange,
			IRandomAccess ra, VSDigest vs, int numSignatureEntries,
			T signatureEntry, IMDPPermissionPolicy mdpPermissionPolicy)
			throws IOException {

		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Checking byte range...");
		}

		// A missing byte range invalidates the entry and skips every other check here.
		if (!byteRange.isPresent()) {
			errorByteRangeMissing(vs);
			return;
		}

		// rasize is the whole file length; brsize is the total length covered by the byte range.
		long rasize = ra.getLength();
		long brsize = byteRange.get().getTotalLength();

		COSTools.IRevision signedRevision = signatureEntry.getSignedRevision();
		// Without a signed revision the size comparison is skipped, but the gap check below still
		// runs.
		if (signedRevision == null) {
			vs.invalidate(ValidationMessage
					.createError(Msg
							.getString("PDFSignatureContainerEntryValidator.ErrorRevisionNotFound")));
		} else {
			long rsize = signedRevision.getLength();
			if (brsize > rsize) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range larger than revision size.");
				}
				vs.invalidate(CommonValidationMessages
						.ERROR_DATA_SCOPE_BIGGER());
			} else if (brsize < rsize - 1) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range smaller than revision size.");
				}
				vs.invalidate(CommonValidationMessages
						.ERROR_DATA_SCOPE_SMALLER());
			} else {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range matches revision size.");
				}
				IValidationMessage msg = CommonValidationMessages
						.INFO_DATA_SCOPE_EXACT();
				vs.increaseState(0);
				vs.addMessage(msg);
			}
			// Bytes beyond the signed revision mean later incremental updates, so their changes
			// are checked.
			if (rsize < rasize) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("File was extended. Checking incremental changes...");
				}
				checkIncrementalChanges(mdpPermissionPolicy, vs, signatureEntry);
			} else {
				IValidationMessage msg = CommonValidationMessages
						.INFO_DATA_UNCHANGED();
				vs.increaseState(0);
				vs.addMessage(msg);
			}
		}
		COSArray brarray = byteRange.get().cosGetObject();
		// The gap check only accepts exactly one pair on each side of the gap (four numbers). The
		// distance from the start of the second range to the end of the first must equal 2 *
		// numSignatureEntries + 2; for 4096 that is 8194.
		if (brarray.size() != 4) {
			errorByteRangeAmbiguous(vs);
		} else {
			long a2 = brarray.get(1).asInteger().longValue();
			long b1 = brarray.get(2).asInteger().longValue();
			int gap = (int) (b1 - a2);
			if (gap != 2 * numSignatureEntries + 2) {
				errorByteRangeAmbiguous(vs);
			}
		}
	}

	protected void checkIncrementalChanges(IMDPPermissionPolicy policy,
			VSDigest vs, T signerEntry) {
		MDPPermission permission = policy.getPermissions();
		// With unknown permissions, changes are not classified: they count as level 2 with a
		// warning and state 2.
		if (permission == MDPPermission.Unknown) {
			vs.increaseChangeLevel(2);
			IValidationMessage msg = CommonValidationMessages
					.WARNING_DATA_INCREMENTALLY_CHANGED();
			vs.increaseState(2);
			vs.addMessage(msg);
			return;
		}
		vs.increaseState(0);
		ChangeCategory changes = categorizeChanges(permission, vs, signerEntry);
		vs.increaseChangeLevel(changes.getLevel());
		// Level -1 adds no message. Level 2 raises the state to 3 only when the policy enforces or
		// a change is crucial.
		switch (changes.getLevel()) {
		case 1:
			vs.addMessage(ValidationMessage
					.createInfo(Msg
							.getString("PDFSignatureContainerEntryValidator.InfoPermittedChanges")));
			break;
		case 2:
			vs.addMessage(ValidationMessage
					.createWarning(Msg
							.getString("PDFSignatureContainerEntryValidator.WarningForbiddenChanges")));
			if (policy.isEnforce() || changes.isCrucial()) {
				vs.increaseState(3);
			}
		}
		// The visual warning is added regardless of the level.
		if (changes.isVisual()) {
			vs.addMessage(ValidationMessage
					.createWarning(Msg
							.getString("PDFSignatureContainerEntryValidator.WarningVisualChanges")));
		}
	}

	protected S createTargetState(T signerEntry) {
		// Passes -1 as the entry count when none is known, as on I/O failure.
		return createTargetState(signerEntry, -1);
	}

	/**
	 * Create the target state for the given entry.
	 * 
	 * @param signatureEntry
	 * @param numSignatureEntries
	 * @return
	 */
	protected abstract S createTargetState(T signatureEntry,
			int numSignatureEntries);

	protected void errorByteRangeAmbiguous(VSDigest vs) {
		vs.invalidate(ValidationMessage
				.createError(Msg
						.getString("PDFSignatureEntryValidator.ErrorByteRangeAmbiguous")));
	}

	protected void errorByteRangeMissing(VSDigest vs) {
		vs.invalidate(ValidationMessage
				.createError(Msg
						.getString("PDFSignatureEntryValidator.ErrorByteRangeMissing")));
	}

	public MDPPermission getDefaultPermissions() {
		return defaultPermissions;
	}

	public boolean isConsiderTransformations() {
		return considerTransformations;
	}

	public void setConsiderTransformations(boolean considerTransformations) {
		this.considerTransformations = considerTransformations;
	}

	public void setDefaultPermissions(MDPPermission defaultPermissions) {
		this.defaultPermissions = defaultPermissions;
	}

	/**
	 * Validate the given {@link PDFSignatureContainerEntry}.
	 * 
	 * @param signatureEntry
	 * @param digest
	 * @param args
	 *            may provide the random access to use via
	 *            {@link #ATTR_RANDOMACCESS}
	 * @return target validation state
	 */
	protected S validate(T signatureEntry, IDigest digest,
			IValidationParameters args) {
		PDDocument pdDoc = signatureEntry.getDoc();
		PDFSignatureContainer sigCont = PDFSignatureContainer
				.createSignatureContainer(pdDoc);

		// A random access from the parameters stays owned by the caller. Otherwise one is opened
		// from the document locator, positioned at 0 and marked, and it is closed in finally only
		// in that case.
		IRandomAccess ra = (IRandomAccess) args.getAttribute(ATTR_RANDOMACCESS);
		boolean transientRandomAccess = false;
		try {
			if (ra == null) {
				ra = pdDoc.getLocator().getRandomAccess();
				ra.seek(0);
				ra.mark();
				transientRandomAccess = true;
			}

			return validate(signatureEntry, sigCont, ra, args);
		} catch (IOException e) {
			S validated = createTargetState(signatureEntry);
			validated.invalidate(CommonValidationMessages.ERROR_IO(e));
			return validated;
		} finally {
			if (transientRandomAccess) {
				StreamTools.close(ra);
			}
		}

	}

	protected S validate(T signatureEntry, PDFSignatureContainer sigCont,
			IRandomAccess ra, IValidationParameters args) throws IOException {

		// The Optional is empty when the signature has no byte range, which checkByteRange reports
		// as an error.
		Optional<PDSignatureByteRange> byteRange = Optional
				.ofNullable(
						signatureEntry.getPDSignature().cosGetByteRange())
				.map(ar -> new PDSignatureByteRange(ar, ra));

		return verify(signatureEntry, sigCont, ra, byteRange, args);
	}

	protected abstract S verify(T signatureEntry,
			PDFSignatureContainer sigCont, IRandomAccess ra,
			Optional<PDSignatureByteRange> byteRange, IValidationParameters args)
			throws IOException;

}
