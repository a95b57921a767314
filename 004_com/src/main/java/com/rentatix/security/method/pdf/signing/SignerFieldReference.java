/*
 * Stands in for a signature field whose real reference is resolved lazily from an argument map.
 * Nearly every accessor calls getReference, which asks PDFDocumentSigner to turn the current args
 * into an IFieldReference and then delegates to it. Because this resolution runs on every call,
 * later changes to the args are picked up, and each resolved reference is stored back into the
 * args under "field". Label, description and tip share one text: a bundled message for new fields,
 * otherwise the field's qualified name.
 */
package com.rentatix.security.method.pdf.signing;

import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

import java.awt.geom.Point2D;

/**
 * Fake field reference for new signature fields. This field allows transient
 * signature fields to be used during signing procedures.
 */
public class SignerFieldReference implements IFieldReference,
        IPresentationSupport {

    static private final IMessageBundle Msg = PACKAGE.Messages;

    private IArgs args;

    public SignerFieldReference(IArgs args) {
        super();
        this.args = args;
    }

    public IFieldReference createInContext(PDDocument doc) {
        // field references are context free
        return this;
    }

    @Override
    public PDAnnotation getAnnotation() {
        return getReference().getAnnotation();
    }

    @Override
    public String getFieldName() {
        return getReference().getFieldName();
    }

    public IArgs getArgs() {
        return args;
    }

    public String getDescription() {
        return getLabel();
    }

    @Override
    public PDDocument getDocument() {
        return getReference().getDocument();
    }

    @Override
    public PDAcroFormField getField() {
        IFieldReference fieldReference = getReference();
        if (fieldReference == null) {
            return null;
        }
        return fieldReference.getField();
    }

    public String getIconName() {
        return null;
    }

    @Override
    public String getLabel() {
        // A new field has no usable qualified name yet, so a localized generic label is shown
        // instead; getDescription and getTip both reuse this result.
        if (getReference().isNew()) {
            return Msg.getString("SignerFieldReference.FieldLabel");
        }
        return getField().getQualifiedName();
    }

    @Override
    public Point2D getPosition() {
        return getReference().getPosition();
    }

    /**
     * Resolves afresh on each call instead of keeping the result in a field, so the outcome
     * follows the current args. A null result is returned as is and leaves the args untouched.
     */
    protected IFieldReference getReference() {
        IFieldReference fieldReference;
        try {
            fieldReference = PDFDocumentSigner.getFieldReference(getArgs());
        } catch (ConversionException e) {
            // A ConversionException is rethrown as UnreachableCodeError, so callers of the
            // accessors never face a checked exception.
            throw new UnreachableCodeError();
        }
        if (fieldReference != null) {
            getArgs().put("field", fieldReference);
        }
        return fieldReference;
    }

    @Override
    public Point2D getSize() {
        return getReference().getSize();
    }

    @Override
    public String getTip() {
        return getLabel();
    }

    @Override
    public boolean isNew() {
        return getReference().isNew();
    }

    @Override
    public boolean isVisible() {
        return getReference().isVisible();
    }

}
