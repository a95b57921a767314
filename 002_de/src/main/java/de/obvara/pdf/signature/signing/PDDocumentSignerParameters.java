package de.obvara.pdf.signature.signing;

import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDSignatureLock;

/**
 * The parameters of a single signing operation of an {@link IPDDocumentSigner}: the signature
 * field, certification and its permissions, the field lock.
 */
public class PDDocumentSignerParameters {

	/**
	 * Shared instance with all defaults.
	 */
	public static final PDDocumentSignerParameters DEFAULT = new PDDocumentSignerParameters();

	private boolean createCertificationSignature;

	private EnumPermissions permissions = (EnumPermissions) EnumPermissions.META
			.getDefault();

	private PDSignatureLock lock;

	private IFieldReference fieldReference;

	private boolean skipPermissionCheck;

	public IFieldReference getFieldReference() {
		return fieldReference;
	}

	/**
	 * @return The lock to set on the signature field, overriding the field's own one, or null.
	 */
	public PDSignatureLock getLock() {
		return lock;
	}

	public EnumPermissions getPermissions() {
		return permissions;
	}

	/**
	 * Whether a certification signature should be created.
	 */
	public boolean isCreateCertificationSignature() {
		return createCertificationSignature;
	}

	public boolean isSkipPermissionCheck() {
		return skipPermissionCheck;
	}

	public void setCreateCertificationSignature(
			boolean createCertificationSignature) {
		this.createCertificationSignature = createCertificationSignature;
	}

	public void setFieldReference(IFieldReference fieldReference) {
		this.fieldReference = fieldReference;
	}

	public void setLock(PDSignatureLock lock) {
		this.lock = lock;
	}

	/**
	 * Null is replaced by the default permissions.
	 */
	public void setPermissions(EnumPermissions permissions) {
		if (permissions == null) {
			permissions = (EnumPermissions) EnumPermissions.META.getDefault();
		}
		this.permissions = permissions;
	}

	public void setSkipPermissionCheck(boolean skipPermissionCheck) {
		this.skipPermissionCheck = skipPermissionCheck;
	}
}
