package com.rentatix.security.method.pdf.signing;

import com.rentatix.document.pdf.IFieldSet;

import de.obvara.pdf.design.widget.IFieldReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A field set to handle base set fields and signature fields in common.
 * 
 */
public class SignerFieldSet implements IFieldSet {

    private IFieldSet baseSet;
    private IFieldReference signatureFieldHandle;

    /**
     * Create a document field set.
     * 
     * @param baseSet
     *            base field set of all fields except signature fields
     * @param signatureFieldHandle
     *            signature field handle for new or existing signature field
     */
    public SignerFieldSet(IFieldSet baseSet, IFieldReference signatureFieldHandle) {
        this.baseSet = baseSet;
        this.signatureFieldHandle = signatureFieldHandle;
    }

    /**
     * Base set fields win over the signature field when both have the same qualified name.
     */
    @Override
    public IFieldReference getField(String fullname) {
        IFieldReference field = getBaseSet().getField(fullname);
        if (field != null) {
            return field;
        }
        // field may be our signature field
        if (fullname.equals(getSignatureFieldHandle().getField()
                .getQualifiedName())) {
            return getSignatureFieldHandle();
        }
        return null;
    }

    @Override
    public List<IFieldReference> getFields() {
        // The signature field always comes last and is added even if the base set already holds a
        // field of that name.
        List<IFieldReference> result = new ArrayList<IFieldReference>();
        result.addAll(getBaseSet().getFields());
        result.add(getSignatureFieldHandle());
        return result;
    }

    public IFieldSet getBaseSet() {
        return baseSet;
    }

    public IFieldReference getSignatureFieldHandle() {
        return signatureFieldHandle;
    }

}
