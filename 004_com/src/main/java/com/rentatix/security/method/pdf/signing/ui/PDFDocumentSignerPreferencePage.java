/*
 * Builds and runs a preference page for PDF signing that edits settings held in two places: the
 * signer factory's preferences and the signing wizard factory's preferences. createControl lays
 * out a fixed-size group with width, height and unit, followed by the inherited format, OCSP and
 * timestamp controls and two check boxes for embedding fonts and extended features.
 * basicUpdateView fills the controls from the "args" nodes of both preference stores. pageCommit
 * writes the fixed-size flag and rectangle to the wizard factory, writes the format and font flag
 * to the signer arguments, and then stores both factories. The width and height texts always hold
 * numbers in currentUnit, so changing the unit converts the typed values instead of reinterpreting
 * them.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.signing.ui.FormatAwareDocumentSignerPreferencesPage;
import com.rentatix.security.method.pdf.signing.PDFDocumentSigner;
import com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory;

import de.obvara.pdf.signature.signing.DSFactoryPAdESBasic;
import de.obvara.pdf.signature.signing.IPDDocumentSigner;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.FloatingPointVerifyListener;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.tag.TagVisible;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PDFDocumentSignerPreferencePage extends
        FormatAwareDocumentSignerPreferencesPage {

    private static final IMessageBundle Msg = PACKAGE.Messages;

    private Button fixedSizeCheckBox;
    private Text widthText;
    private Text heightText;
    private ComboViewer unitViewer;
    /**
     * Unit in which the width and height texts are currently expressed; convertUnit reads it as
     * the source unit and pageCommit saves it with the rectangle.
     */
    private EnumDistanceUnit currentUnit;
    private Button embedFonts;
    private Button extendedFeatures;

    public PDFDocumentSignerPreferencePage() {
        super(Msg.getString("PDFDocumentSignerPreferencePage.title")); //$NON-NLS-1$
    }

    @Override
    protected void basicUpdateView() {
        super.basicUpdateView();
        // Signer arguments carry the format and embedFonts, while the extended-features flag is
        // read from the wizard's own "args" node.
        IArgs args = PreferencesTools.mergeArgs(getPreferences().node("args"),
                Args.create());

        IArgs argsWizard = PreferencesTools.mergeArgs(getWizardPreferences()
                .node("args"), Args.create());
        // The class name of the PAdES basic factory is the default format name, and if the stored
        // format cannot be instantiated the page falls back to that factory's shared instance.
        try {
            setFormat(PDFDocumentSigner.getFormat(args,
                    DSFactoryPAdESBasic.class.getName()));
        } catch (ObjectCreationException e) {
            setFormat(DSFactoryPAdESBasic.get());
        }
        // Fonts are embedded by default when no value is stored, whereas extended features default
        // to off.
        boolean embedFontsValue = ArgTools.getBoolean(args, "embedFonts",
                true);
        embedFonts.setSelection(embedFontsValue);
        boolean extendedFeaturesValue = ArgTools.getBoolean(argsWizard,
                PDFDocumentSignerWizard.ARG_EXTENDEDFEATURES,
                false);
        extendedFeatures.setSelection(extendedFeaturesValue);
    }

    private String convertUnit(String value, EnumDistanceUnit newUnit) {
        double doubleValue = this.toDouble(value);
        doubleValue = this.currentUnit.convertTo(newUnit, doubleValue);
        return String.valueOf(doubleValue);
    }

    /**
     * Fills a three-column grid: the check box spans a whole row, the width row is a label plus a
     * text spanning two cells, and the height row is a label, a text and the unit combo. Initial
     * values come from the wizard factory's FixedSizeRect.
     */
    private void createCompFixedSizeBox(Composite parent) {
        currentUnit = getFixedSizeRect().getUnit();
        double width = getFixedSizeRect().getWidth();
        double height = getFixedSizeRect().getHeight();

        fixedSizeCheckBox = new Button(parent, SWT.CHECK);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.horizontalSpan = 3;
        fixedSizeCheckBox.setLayoutData(data);
        fixedSizeCheckBox.setText(Msg
                .getString("PDFDocumentSignerPreferencePage.labelEnableFixedSize"));
        fixedSizeCheckBox.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                Button src = ((Button) e.widget);
                boolean enabled = src.getSelection();
                setFixedWidthRectWidgetEnabled(enabled);
            }
        });

        Label l = new Label(parent, SWT.NONE);
        data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        // Indents the labels by 21 dialog units so they sit under the check box; this conversion
        // needs initializeDialogUnits to have run first.
        data.horizontalIndent = convertHorizontalDLUsToPixels(21);
        l.setLayoutData(data);
        l.setText(Msg
                .getString("PDFDocumentSignerPreferencePage.labelWidth") + ":"); //$NON-NLS-1$
        widthText = new Text(parent, SWT.BORDER | SWT.RIGHT);
        data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        data.widthHint = convertWidthInCharsToPixels(9);
        // Spanning two cells completes the width row, so the height label starts a new row.
        data.horizontalSpan = 2;
        widthText.setLayoutData(data);
        widthText.addVerifyListener(new FloatingPointVerifyListener());
        widthText.setText(String.valueOf(width));

        l = new Label(parent, SWT.NONE);
        data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        data.horizontalIndent = convertHorizontalDLUsToPixels(21);
        l.setLayoutData(data);
        l.setText(Msg
                .getString("PDFDocumentSignerPreferencePage.labelHeight") + ":"); //$NON-NLS-1$
        heightText = new Text(parent, SWT.BORDER | SWT.RIGHT);
        data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        data.widthHint = convertWidthInCharsToPixels(9);
        heightText.setLayoutData(data);
        heightText.addVerifyListener(new FloatingPointVerifyListener());
        heightText.setText(String.valueOf(height));

        Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        this.unitViewer = new ComboViewer(combo);
        unitViewer.setContentProvider(new EnumerationContentProvider());
        unitViewer.setLabelProvider(new EnumerationLabelProvider());
        unitViewer.setInput(EnumDistanceUnit.META);
        // The initial unit is selected before the listener is added, so building the page triggers
        // no conversion.
        unitViewer.setSelection(new StructuredSelection(currentUnit));
        unitViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection) event
                        .getSelection();
                EnumDistanceUnit newUnit = (EnumDistanceUnit) selection
                        .getFirstElement();
                eventUnitChanged(newUnit);
            }
        });

        // Width, height and unit are enabled only while fixed size is checked, both here and in
        // the check box listener.
        boolean positionFixedSize = myWizardFactory().isPositionFixedSize();
        fixedSizeCheckBox.setSelection(positionFixedSize);
        setFixedWidthRectWidgetEnabled(positionFixedSize);
    }

    public void createControl(Composite parent) {
        Composite comp = createControlScrolledPanel(parent, 1);
        // Must precede any child creation because the fixed-size box converts dialog units and
        // character widths to pixels.
        initializeDialogUnits(comp);

        // Call order fixes the vertical order of the sections in the single-column scrolled panel.
        createPrefPositionPage(comp);
        createFormat(comp);
        createIncludeOCSP(comp);
        createIncludeTimestamp(comp);
        createEmbedFonts(comp);
        createEnableExtendedFeatures(comp);
    }

    private Control createEmbedFonts(Composite comp) {
        embedFonts = new Button(comp, SWT.CHECK | SWT.WRAP);
        GridLayoutTools.applyHorizontalFill(embedFonts);
        embedFonts.setText(Msg
                .getString("PDFDocumentSignerPreferencePage.labelEmbedFonts"));
        return embedFonts;
    }

    private Control createEnableExtendedFeatures(Composite comp) {
        extendedFeatures = new Button(comp, SWT.CHECK | SWT.WRAP);
        GridLayoutTools.applyHorizontalFill(extendedFeatures);
        extendedFeatures
                .setText(Msg
                        .getString("PDFDocumentSignerPreferencePage.labelExtendedFeatures"));
        return extendedFeatures;
    }

    /**
     * Offers only those IPDDocumentSigner factories tagged visible at "basic"; if none qualify,
     * the list is empty.
     */
    @Override
    protected List<IFactory> createFormats() {
        IFactory[] factories = Outlet.get().lookupFactories(
                IPDDocumentSigner.class);
        List<IFactory> filteredFactories = new ArrayList<IFactory>();
        for (IFactory item : factories) {
            boolean visible = TagVisible.isVisibleAt(item, "basic");
            if (visible) {
                filteredFactories.add(item);
            }
        }
        return filteredFactories;
    }

    private void createPrefPositionPage(Composite parent) {
        Group grpFixedSize = new Group(parent, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
        grpFixedSize.setLayoutData(data);
        GridLayout gridLayout = new GridLayout(3, false);
        GridLayoutTools.configureLayout(gridLayout, true);
        grpFixedSize.setLayout(gridLayout);
        grpFixedSize
                .setText(Msg
                        .getString("PDFDocumentSignerPreferencePage.positionPageGroupLabel"));

        createCompFixedSizeBox(grpFixedSize);
    }

    /**
     * Converts both texts with the old unit and only then records the new one, e.g. "210" with a
     * conversion factor of 0.1 becomes "21.0".
     */
    protected void eventUnitChanged(EnumDistanceUnit newUnit) {
        String s = convertUnit(widthText.getText(), newUnit);
        widthText.setText(s);
        s = convertUnit(heightText.getText(), newUnit);
        heightText.setText(s);
        this.currentUnit = newUnit;
    }

    /**
     * Returns the wizard factory's own rectangle object, which pageCommit changes in place before
     * handing it back.
     */
    private FixedSizeRect getFixedSizeRect() {
        return myWizardFactory().getFixedSizeRect();
    }

    @Override
    protected IPreferencesSupport getPreferencesSupport() {
        return myFactory();
    }

    @Override
    protected IPreferencesSupport getWizardPreferencesSupport() {
        return myWizardFactory();
    }

    private PDFDocumentSignerFactory myFactory() {
        IFactory f = Outlet.get().lookupFactory(PDFDocumentSignerFactory.ID);
        return (PDFDocumentSignerFactory) f;
    }

    private PDFDocumentSignerWizardFactory myWizardFactory() {
        return (PDFDocumentSignerWizardFactory) WizardTools
                .lookupWizardFactory(PDFDocumentSignerWizardFactory.ID);
    }

    /**
     * The rectangle is written only while fixed size is checked, so unchecking keeps the last
     * stored size. The format is skipped when none is selected.
     */
    @Override
    protected boolean pageCommit() {
        boolean fixedSizeEnabled = this.fixedSizeCheckBox.getSelection();
        myWizardFactory().setPositionFixedSize(fixedSizeEnabled);
        if (fixedSizeEnabled) {
            getFixedSizeRect().setWidth(toDouble(widthText.getText()));
            getFixedSizeRect().setHeight(toDouble(heightText.getText()));
            getFixedSizeRect().setUnit(currentUnit);
            myWizardFactory().setFixedSizeRect(getFixedSizeRect());
        }
        myWizardFactory().preferencesStore();

        if (getFormat() != null) {
            getPreferences().node("args").put("format", getFormat().getId());
        }

        getPreferences().node("args").put("embedFonts",
                embedFonts.getSelection());
        // Writes the extended-features flag to the wizard preferences;
        // myFactory().preferencesStore() and super.pageCommit() then run.
        getWizardPreferences().node("args").put(
                PDFDocumentSignerWizard.ARG_EXTENDEDFEATURES,
                extendedFeatures.getSelection());

        myFactory().preferencesStore();
        return super.pageCommit();
    }

    protected void setFixedWidthRectWidgetEnabled(boolean enabled) {
        widthText.setEnabled(enabled);
        heightText.setEnabled(enabled);
        this.unitViewer.getCombo().setEnabled(enabled);
    }

    /**
     * Returns 0 for text that Double.valueOf rejects, e.g. "" gives 0.0 while "12.5" gives 12.5.
     */
    private double toDouble(String aString) {
        double doubleValue = 0;
        try {
            doubleValue = Double.valueOf(aString);
        } catch (NumberFormatException e) {
        }
        return doubleValue;
    }

}
