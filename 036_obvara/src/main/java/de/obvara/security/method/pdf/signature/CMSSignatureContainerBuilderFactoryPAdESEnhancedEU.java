/*
 * Keeps the parent's PAdES baseline setup unchanged under its own singleton instance and label.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.tools.component.SingletonClass;

@SingletonClass
public class CMSSignatureContainerBuilderFactoryPAdESEnhancedEU extends CMSSignatureContainerBuilderFactoryPAdESEnhanced {

    /**
     * Hides the parent's INSTANCE, so get() here returns this subclass's instance.
     */
    @SuppressWarnings("hiding")
    private static final CMSSignatureContainerBuilderFactoryPAdESEnhancedEU INSTANCE = new CMSSignatureContainerBuilderFactoryPAdESEnhancedEU();

    public static CMSSignatureContainerBuilderFactoryPAdESEnhancedEU get() {
        return INSTANCE;
    }

    @Override
    public String getLabel() {
        return "PAdES baseline (EU profile)";
    }

}
