/*
 * Creates PDF signing wizards and keeps the wizard settings that persist between runs: the
 * fixed-size flag and rectangle, the appearance arguments and the destination arguments.
 * basicCreateInstance passes the current appearance and destination arguments to each new wizard.
 * preferencesRestore reads these settings from preferences, preferencesStore writes them back, and
 * preferencesInit seeds extended features as off.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;

import java.util.prefs.BackingStoreException;

/**
 * Die Factory für den Wizard, der den Unterschriftsvorgang begleitet
 * 
 */
public class PDFDocumentSignerWizardFactory extends CommonWizardFactory {
    /**
     * ID
     */
    public static final String ID = "com.rentatix.security.method.pdf.signing.ui.PDFDocumentSignerWizardFactory"; //$NON-NLS-1$

    /**
     * Preference node for target file arguments.
     * 
     * @see #getDestinationArgs()
     * @see #setDestinationArgs(IArgs)
     */
    public static final String PREF_DESTINATION_FILE_ARGS = "destinationArgs"; //$NON-NLS-1$

    public static final String PREF_APPEARANCEARGS = "appearanceArgs"; //$NON-NLS-1$

    public static final String PREF_POSITION_FIXED_SIZE = "fixedSize";

    /**
     * The preference page receives this object by reference and edits it directly.
     */
    private FixedSizeRect fixedSizeRect = new FixedSizeRect();

    private IArgs appearanceArgs;

    private boolean positionFixedSize;

    private IArgs destinationArgs;

    public IArgs getDestinationArgs() {
        return destinationArgs;
    }

    public void setDestinationArgs(IArgs destinationArgs) {
        this.destinationArgs = destinationArgs;
    }

    @Override
    protected IWizard basicCreateInstance(IArgs args) {
        // Each wizard gets the argument objects held at creation time, so later restores do not
        // reach wizards that already exist.
        PDFDocumentSignerWizard wizard = new PDFDocumentSignerWizard(this, args);
        wizard.setAppearanceArgs(appearanceArgs);
        wizard.setDestinationArgs(destinationArgs);
        return wizard;
    }

    public IArgs getAppearanceArgs() {
        return appearanceArgs;
    }

    public FixedSizeRect getFixedSizeRect() {
        return fixedSizeRect;
    }

    protected String getTargetFactoryId() {
        return PDFDocumentSignerFactory.ID;
    }

    public boolean isPositionFixedSize() {
        return positionFixedSize;
    }

    @Override
    protected void preferencesInit(IPreferences preferences) {
        super.preferencesInit(preferences);

        // New preference stores start with extended features turned off.
        IPreferences preferenceNode = preferences.node("args");
        preferenceNode.put(PDFDocumentSignerWizard.ARG_EXTENDEDFEATURES, false);
    }

    @Override
    protected void preferencesRestore(IPreferences preferences) {
        super.preferencesRestore(preferences);
        // When no value is stored, fixed size is off.
        positionFixedSize = preferences
                .getBoolean(PREF_POSITION_FIXED_SIZE, false);
        fixedSizeRect.preferencesRestore(preferences);

        try {
            // Appearance arguments are null when the node is missing or has no child nodes; a node
            // holding only plain keys also yields null.
            if (preferences.nodeExists(PREF_APPEARANCEARGS)) {
                IPreferences preferenceNode = preferences
                        .node(PREF_APPEARANCEARGS);
                if (preferenceNode.children().length > 0) {
                    appearanceArgs = Args.create();
                    PreferencesTools.mergeArgs(preferenceNode, appearanceArgs);
                } else {
                    appearanceArgs = null;
                }
            } else {
                appearanceArgs = null;
            }

            if (preferences.nodeExists(PREF_DESTINATION_FILE_ARGS)) {
                IPreferences preferenceNode = preferences
                        .node(PREF_DESTINATION_FILE_ARGS);
                // Once the node exists, destination arguments are always created, even if they
                // stay empty.
                if (preferenceNode != null) {
                    destinationArgs = Args.create();
                    PreferencesTools.mergeArgs(preferenceNode, destinationArgs);
                } else {
                    destinationArgs = null;
                }
            } else {
                destinationArgs = null;
            }
        } catch (BackingStoreException e) {
            // Only a warning is logged, and any fields already assigned before the failure keep
            // their new values.
            PACKAGE.Log.warn(e.getMessage(), e);
        }
    }

    @Override
    protected void preferencesStore(IPreferences preferences) {
        super.preferencesStore(preferences);

        preferences.put(PREF_POSITION_FIXED_SIZE, positionFixedSize);

        // Null arguments remove their stored entry, so the next restore also produces null.
        if (appearanceArgs == null) {
            preferences.remove(PREF_APPEARANCEARGS);
        } else {
            PreferencesTools.putArgsAll(
                    preferences.node(PREF_APPEARANCEARGS), appearanceArgs);
        }

        if (destinationArgs == null) {
            preferences.remove(PREF_DESTINATION_FILE_ARGS);
        } else {
            PreferencesTools.putArgsAll(
                    preferences.node(PREF_DESTINATION_FILE_ARGS),
                    destinationArgs);
        }

        // The rectangle is saved after the other settings, in the same preferences.
        fixedSizeRect.preferencesStore(preferences);
    }

    public void setFixedSizeRect(FixedSizeRect fixedSizeRect) {
        this.fixedSizeRect = fixedSizeRect;
    }

    public void setPositionFixedSize(boolean positionFixedSize) {
        this.positionFixedSize = positionFixedSize;
    }

}
