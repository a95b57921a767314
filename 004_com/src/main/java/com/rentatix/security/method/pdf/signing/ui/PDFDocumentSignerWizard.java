/*
 * Drives the PDF signing wizard. basicStart assembles the pages: position pages, or the field size
 * copied into the arguments when those pages are hidden; a nested decorator selection wizard when
 * it can be created; certification, field lock and additional info pages only with extended
 * features; and the timestamp selection page. Navigation skips a page of the decorator wizard
 * while the resolved field is not visible, which decoratorSupported tracks. basicPerformFinish
 * merges appearance attributes, the decorator's child instance spec and the destination template
 * into the shared arguments before the inherited finish runs. The factory hands in the appearance
 * and destination arguments before the wizard starts.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.signing.ui.CommonDocumentSignerWizard;
import com.rentatix.security.method.pdf.signing.DecoratorSelectionWizard;
import com.rentatix.security.method.pdf.signing.DecoratorSelectionWizardFactory;
import com.rentatix.security.method.pdf.signing.PDFDocumentSigner;

import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ExtendedWizard;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Der Wizard, der den Unterschriftsvorgang begleitet
 * 
 */
public class PDFDocumentSignerWizard extends CommonDocumentSignerWizard {
    /**
     * Schalter für erweiterte Funktionen
     */
    public static final String ARG_EXTENDEDFEATURES = "extendedFeatures"; //$NON-NLS-1$

    /**
     * Position pages are shown unless this argument is explicitly false.
     */
    public static final String ARG_SHOWPOSITIONPAGE = "showPositionPage"; //$NON-NLS-1$

    private IArgs appearanceArgs;

    private DecoratorSelectionWizard decoratorSelectionWizard;

    /**
     * False until updateDecoratorSupport runs; read by getNextPage and getPreviousPage.
     */
    private boolean decoratorSupported;

    private IArgs destinationArgs;

    public PDFDocumentSignerWizard(PDFDocumentSignerWizardFactory factory,
            IArgs args) {
        super(factory, args);
    }

    private void addAdditionalInfoPage() {
        PDFAdditionalInfoPage page = new PDFAdditionalInfoPage(
                PDFAdditionalInfoPage.ID);
        this.addPage(page);
    }

    private void addCertificationPage() {
        PDFCertificationPage page = new PDFCertificationPage(
                PDFCertificationPage.ID);
        this.addPage(page);
    }

    private void addOptionsPage() {
        PDFFieldLockPage page = new PDFFieldLockPage(PDFFieldLockPage.ID);
        this.addPage(page);
    }

    /**
     * With the pages hidden, the field is taken from the arguments and its size is stored as
     * fieldWidth and fieldHeight; a null field or size leaves the arguments unchanged. A
     * ConversionException is rethrown as UnreachableCodeError.
     */
    private void addPositionPage() {
        if (!ArgTools.getBool(getArgs(), ARG_SHOWPOSITIONPAGE, true)) {
            IFieldReference fieldRef = null;
            try {
                fieldRef = PDFDocumentSigner.getFieldReference(getArgs());
            } catch (ConversionException e) {
                throw new UnreachableCodeError();
            }
            if (fieldRef != null) {
                Point2D dim = fieldRef.getSize();
                if (dim != null) {
                    getArgs().put("fieldWidth", dim.getX());
                    getArgs().put("fieldHeight", dim.getY());
                }
            }
        } else {
            final PositionPage positionWizardPage = new PositionPage(
                    PositionPage.ID);
            this.addPage(positionWizardPage);
            PositionCreatePage createWizardPage = new PositionCreatePage(
                    PositionCreatePage.ID);
            // The supplier reads the position page's viewer lazily and yields null while that
            // viewer does not exist yet.
            createWizardPage
                    .setFieldRefForHiddenCheck(() -> Optional
                            .ofNullable(positionWizardPage.getFieldRefViewer())
                            .map((viewer) -> viewer
                                    .getValue()).orElse(null));
            this.addPage(createWizardPage);
        }
    }

    @Override
    protected boolean basicPerformFinish() {
        IFieldReference fieldRef = getFieldReference();
        // Only newly created fields receive the appearance attributes; references to existing
        // fields are left as they are.
        if (fieldRef instanceof NewFieldReference) {
            ((NewFieldReference) fieldRef).getAttributes().putAll(
                    ArgTools.toMap(appearanceArgs));
        }

        // Copies the child instance spec under the decorator wizard's child role into this
        // wizard's arguments.
        if (decoratorSelectionWizard != null) {
            String childRole = decoratorSelectionWizard.getChildRole();
            InstanceSpec childSpecOf = InstanceSpec.get(
                    decoratorSelectionWizard.getArgs(), childRole,
                    Object.class, null);
            InstanceSpec.put(getArgs(), childRole, childSpecOf);
        }

        if (destinationArgs != null) {
            getArgs().put("locaterTemplate",
                    destinationArgs);
        }
        return super.basicPerformFinish();
    }

    @Override
    protected void basicStart() {
        // Pages are added in display order, and updateDecoratorSupport runs after the decorator
        // wizard exists so its selection requirement can be set.
        addPositionPage();
        try {
            decoratorSelectionWizard = (DecoratorSelectionWizard) WizardTools
                    .createWizard(
                            DecoratorSelectionWizardFactory.ID,
                            getArgs());
            addWizard(decoratorSelectionWizard);
        } catch (ObjectCreationException e) {
            // decoration disabled
        }

        if (isShowExtendedFeatures()) {
            addCertificationPage();
            addOptionsPage();
            addAdditionalInfoPage();
        } else {
            // Without extended features, the signer gets no certification signature and null lock
            // and preprocessor arguments.
            getArgs().put("certificationSignature", false);
            getArgs().put("lock", null);
            getArgs().put("preprocessor", null);
        }

        addTimestampSelectionPage();
        updateDecoratorSupport(getFieldReference());
        super.basicStart();
    }

    protected DecoratorSelectionWizard getDecoratorSelectionWizard() {
        return decoratorSelectionWizard;
    }

    /**
     * Resolves the field for the current page only, with rotation 0 and empty position and size;
     * any ConversionException yields null.
     */
    protected IFieldReference getFieldReference() {
        try {
            Map<String, Object> override = new HashMap<String, Object>();
            override.put("pageRange", "current");
            override.put("position", "");
            override.put("rotate", 0);
            override.put("size", "");
            return PDFDocumentSigner.getFieldReference(
                    getArgs(), override);
        } catch (ConversionException e) {
            return null;
        }
    }

    public FixedSizeRect getFixedSizeRect() {
        return myFactory().getFixedSizeRect();
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        IWizardPage nextPage = super.getNextPage(page);
        // Steps over one decorator page when decorators are unsupported by returning the page
        // after it.
        if ((nextPage != null) && !decoratorSupported
                && isDecoratorPage(nextPage)) {
            nextPage = nextPage.getNextPage();
        }
        return nextPage;
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        IWizardPage nextPage = super.getPreviousPage(page);
        if ((nextPage != null) && !decoratorSupported
                && isDecoratorPage(nextPage)) {
            nextPage = nextPage.getPreviousPage();
        }
        return nextPage;
    }

    /**
     * Walks up the parent chain of ExtendedWizard instances and stops at the first wizard of any
     * other type.
     */
    protected boolean isDecoratorPage(IWizardPage page) {
        IWizard wizard = page.getWizard();
        while (wizard != null) {
            if (wizard == decoratorSelectionWizard) {
                return true;
            }
            if (wizard instanceof ExtendedWizard) {
                wizard = ((ExtendedWizard) wizard).getParentWizard();
            } else {
                wizard = null;
            }
        }
        return false;
    }

    public boolean isPositionFixedSize() {
        return myFactory().isPositionFixedSize();
    }

    protected boolean isShowExtendedFeatures() {
        return ArgTools.getBool(this.getArgs(), ARG_EXTENDEDFEATURES, false);
    }

    @Override
    public PDFDocumentSignerWizardFactory myFactory() {
        return (PDFDocumentSignerWizardFactory) this.getFactory();
    }

    public void setAppearanceArgs(IArgs appearanceArgs) {
        this.appearanceArgs = appearanceArgs;
    }

    public void setDestinationArgs(IArgs destinationArgs) {
        this.destinationArgs = destinationArgs;
    }

    /**
     * Decorators are only supported for visible fields.
     * 
     * @param fieldRef
     *            Field ref to be signed
     */
    public void updateDecoratorSupport(IFieldReference fieldRef) {
        // Selection in the decorator wizard becomes optional whenever the field is null or
        // invisible.
        decoratorSupported = (fieldRef != null) && fieldRef.isVisible();
        if (decoratorSelectionWizard != null) {
            decoratorSelectionWizard.setSelectionRequired(decoratorSupported);
        }
    }
}
