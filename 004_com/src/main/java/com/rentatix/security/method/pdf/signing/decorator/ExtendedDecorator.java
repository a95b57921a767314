/*
 * Builds a signature appearance from text and an optional icon, with placement and scaling read
 * from the decorator's argument map. The static accessors map the argument keys to alignment,
 * scaling and layout values. createAppearanceCreator combines these into an
 * ExtendedAppearanceCreator that holds a text element, a graphics element for the icon and the
 * block layout. The icon is resolved through a template-expanding locator and cached, and the
 * minimum font size set by the factory is applied to the text element.
 */
package com.rentatix.security.method.pdf.signing.decorator;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.security.method.pdf.signing.CommonSignatureDecorator;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.layout.element.PDLImage;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.signature.appearance.SimpleTextElement;
import de.obvara.tools.enumeration.common.EnumBlockLayout;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.enumeration.common.LayoutOptions;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.StreamLocator;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.Level;

import java.io.InputStream;

public final class ExtendedDecorator extends CommonSignatureDecorator {

    static public final String ARG_TEXTSCALEWHEN = "textScaleWhen"; //$NON-NLS-1$
    static public final String ARG_TEXTSCALEPROPORTIONAL = "textScaleProportional"; //$NON-NLS-1$
    static public final String ARG_TEXTVALIGN = "textVAlign"; //$NON-NLS-1$
    static public final String ARG_TEXTHALIGN = "textHAlign"; //$NON-NLS-1$

    static public final String ARG_ICON = "icon"; //$NON-NLS-1$
    static public final String ARG_ICONSCALEWHEN = "iconScaleWhen"; //$NON-NLS-1$
    static public final String ARG_ICONSCALEPROPORTIONAL = "iconScaleProportional"; //$NON-NLS-1$
    static public final String ARG_ICONVALIGN = "iconVAlign"; //$NON-NLS-1$
    static public final String ARG_ICONHALIGN = "iconHAlign"; //$NON-NLS-1$

    static public final String ARG_LAYOUT = "layout"; //$NON-NLS-1$


    /**
     * The icon argument is turned into a locator through a factory that adds template expansion to
     * the application's locator factory. The default passed for a missing argument is null.
     */
    static public ILocator getIcon(IArgs args) {
        return ArgTools.getLocator(args, ARG_ICON, null,
                new ExpandingLocatorFactory(ApplicationLocatorFactory.get(),
                        TemplateEvaluator.get()));
    }

    static public EnumHAlign getIconHAlign(IArgs args) {
        return ArgTools.getEnumItem(args, EnumHAlign.META,
                ARG_ICONHALIGN);
    }

    /**
     * Scaling defaults to ALWAYS when its argument is absent, for both icon and text; the
     * alignment and layout accessors pass no default.
     */
    static public EnumScaleWhen getIconScaleWhen(IArgs args) {
        return ArgTools.getEnumItem(args, EnumScaleWhen.META,
                ARG_ICONSCALEWHEN, EnumScaleWhen.ALWAYS.getId());
    }

    static public EnumVAlign getIconVAlign(IArgs args) {
        return ArgTools.getEnumItem(args, EnumVAlign.META,
                ARG_ICONVALIGN);
    }

    static public EnumBlockLayout getLayout(IArgs args) {
        return ArgTools.getEnumItem(args,
                EnumBlockLayout.META, ARG_LAYOUT);
    }

    static public EnumHAlign getTextHAlign(IArgs args) {
        return ArgTools.getEnumItem(args, EnumHAlign.META,
                ARG_TEXTHALIGN);
    }

    static public EnumScaleWhen getTextScaleWhen(IArgs args) {
        return ArgTools.getEnumItem(args, EnumScaleWhen.META,
                ARG_TEXTSCALEWHEN, EnumScaleWhen.ALWAYS.getId());
    }


    static public EnumVAlign getTextVAlign(IArgs args) {
        return ArgTools.getEnumItem(args, EnumVAlign.META,
                ARG_TEXTVALIGN);
    }

    /**
     * The icon keeps its aspect ratio unless the argument says otherwise, whereas text scaling is
     * fixed to proportional in getTextLayoutOptions.
     */
    static public boolean isIconScaleProportional(IArgs args) {
        return ArgTools.getBool(args, ARG_ICONSCALEPROPORTIONAL, true);
    }

    private PDLImage icon;
    private float minFontSize;

    @Override
    protected IAppearanceCreator createAppearanceCreator() {
        ExtendedAppearanceCreator creator = new ExtendedAppearanceCreator();
        SimpleTextElement textElement;
        String textString = getText();
        // An empty text produces no text element, so the creator draws the icon alone or, if there
        // is no icon either, nothing.
        if (StringTools.isEmpty(textString)) {
            textElement = null;
        } else {
            textElement = new SimpleTextElement(textString,
                    getTextLayoutOptions());
            textElement.setMinFontSize(minFontSize);
        }
        creator.setText(textElement);
        // Calling getIcon here triggers the one-time icon load, and the layout options are built
        // fresh from the current args.
        creator.setGraphics(getIcon(), getIconLayoutOptions());
        creator.setLayout(getLayout(getArgs()));
        creator.setEmbedFonts(isEmbedFonts());
        return creator;
    }

    /**
     * Loads the icon lazily and caches it. When there is no icon argument the field stays null, so
     * the lookup repeats on the next call.
     */
    protected PDLImage getIcon() {
        if (icon == null) {
            ILocator locator = getIcon(getArgs());
            if (locator != null) {
                icon = new PDLImage();
                try {
                    icon.setSource(locator);
                } catch (PDLParseException e) {
                    // On a parse failure a warning is logged and the bundled unknown-icon image is
                    // tried instead. If that also fails, the error is dropped, and the PDLImage
                    // without a source is still cached and returned.
                    PACKAGE.Log.log(Level.WARN,
                            "can't find icon - " + e.getMessage()); //$NON-NLS-1$
                    InputStream is = ExtendedDecorator.class
                            .getResourceAsStream("/icons/unknown.png"); //$NON-NLS-1$
                    // this is a hack and prone to errors, as we know that
                    // the unknown icon is a png.
                    locator = new StreamLocator(is, "unknown", "png"); //$NON-NLS-1$ //$NON-NLS-2$
                    try {
                        icon.setSource(locator);
                    } catch (PDLParseException e1) {
                        // ignored
                    }
                }
            }
        }
        return icon;
    }

    protected LayoutOptions getIconLayoutOptions() {
        LayoutOptions options = new LayoutOptions();
        options.setScaleWhen(getIconScaleWhen(getArgs()));
        options.setScaleProportional(isIconScaleProportional(getArgs()));
        options.setHorizontalAlignment(getIconHAlign(getArgs()));
        options.setVerticalAlignment(getIconVAlign(getArgs()));
        return options;
    }

    /**
     * Unlike the icon options, proportional scaling is fixed to true for text; only the scale mode
     * and the alignments come from the args.
     */
    protected LayoutOptions getTextLayoutOptions() {
        LayoutOptions options = new LayoutOptions();
        options.setScaleWhen(getTextScaleWhen(getArgs()));
        options.setScaleProportional(true);
        options.setHorizontalAlignment(getTextHAlign(getArgs()));
        options.setVerticalAlignment(getTextVAlign(getArgs()));
        return options;
    }

    /**
     * Applied to each text element that createAppearanceCreator builds; ExtendedDecoratorFactory
     * supplies this value when it creates the decorator.
     */
    public void setMinFontSize(float minFontSize) {
        this.minFontSize = minFontSize;
    }
}
