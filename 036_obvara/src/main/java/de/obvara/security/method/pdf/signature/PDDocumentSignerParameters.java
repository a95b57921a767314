/*
 * Holds the options for one signing run: whether to certify, the DocMDP permissions, an optional
 * field lock, the signature field's location and definition, an appearance creator, signature
 * modifiers and a flag for skipping permission checks. The signer reads these values while it
 * prepares the signature.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.design.widget.IFieldDefinition;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDSignatureLock;
import de.obvara.pdf.signature.signing.EnumPermissions;

import java.util.Collections;
import java.util.List;

public class PDDocumentSignerParameters {

    /**
     * Shared instance with every field at its default. Setters called on it change the values that
     * every caller reading DEFAULT sees.
     */
    public static final PDDocumentSignerParameters DEFAULT = new PDDocumentSignerParameters();

    /**
     * This is only a request. The signer drops it when the form is already signed, unless deferred
     * certification is allowed and no DocMDP signature exists yet.
     */
    private boolean createCertificationSignature;

    /**
     * Stays null until setPermissions is called. Certifying dereferences it to get the DocMDP
     * permission value, so set it before requesting a certification signature.
     */
    private EnumPermissions permissions;

    /**
     * When null, the signer falls back to the lock stored on the signature field itself.
     */
    private PDSignatureLock lock;

    private IFieldReference fieldReference;

    private IFieldDefinition fieldDefinition;

    private IAppearanceCreator appearanceCreator;

    /**
     * Starts as an immutable empty list, so callers must replace it through setModifier rather
     * than adding to it.
     */
    private List<ISignatureModifier> modifier = Collections.emptyList();

    private boolean skipPermissionCheck;

    public IAppearanceCreator getAppearanceCreator() {
        return appearanceCreator;
    }

    public IFieldDefinition getFieldDefinition() {
        return fieldDefinition;
    }

    public IFieldReference getFieldReference() {
        return fieldReference;
    }

    /**
     * The signature lock.
     *
     * @return The signature lock.
     */
    public PDSignatureLock getLock() {
        return lock;
    }

    public List<ISignatureModifier> getModifier() {
        return modifier;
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

    /**
     * Appearance creator.
     *
     * @param appearanceCreator
     */
    public void setAppearanceCreator(IAppearanceCreator appearanceCreator) {
        this.appearanceCreator = appearanceCreator;
    }

    /**
     * Whether a certification signature should be created.
     *
     * @param createCertificationSignature
     */
    public void setCreateCertificationSignature(boolean createCertificationSignature) {
        this.createCertificationSignature = createCertificationSignature;
    }

    public void setFieldDefinition(IFieldDefinition fieldDefinition) {
        this.fieldDefinition = fieldDefinition;
    }

    public void setFieldReference(IFieldReference signaturePosition) {
        fieldReference = signaturePosition;
    }

    /**
     * The signature lock.
     *
     * @param lock
     */
    public void setLock(PDSignatureLock lock) {
        this.lock = lock;
    }

    /**
     * @param modifier the list of modifier to set
     */
    public void setModifier(List<ISignatureModifier> modifier) {
        this.modifier = modifier;
    }

    public void setPermissions(EnumPermissions permissions) {
        // A null argument is replaced by the default from the enum's metadata, so this setter
        // never stores null.
        if (permissions == null) {
            permissions = (EnumPermissions) EnumPermissions.META.getDefault();
        }
        this.permissions = permissions;
    }

    public void setSkipPermissionCheck(boolean skipPermissionCheck) {
        this.skipPermissionCheck = skipPermissionCheck;
    }
}
