/*
 * Provides the shared base for origin kinds: the static factories create a new instance on each
 * call, the external flag defaults to true, and the presentation texts are delegated to a helper
 * built around this object.
 */
package de.obvara.security.validation;

import de.obvara.tools.presentation.PresentationMixin;

/**
 * Base class for the various {@link IOrigin} types.
 * 
 */
public abstract class Origin implements IOrigin {

    public static IOrigin cache() {
        return new CacheOrigin();
    }

    public static IOrigin embedded() {
        return new EmbeddedOrigin();
    }

    public static IOrigin parameters() {
        return new ParametersOrigin();
    }

    public static IOrigin undefined() {
        return new UndefinedOrigin();
    }

    public static IOrigin url(String url) {
        return new URLOrigin(url);
    }

    private final PresentationMixin presentation;

    /**
     * Each origin owns its own mixin bound to this instance; subclasses such as URLOrigin override
     * getLabel instead of using the mixin's label.
     */
    protected Origin() {
        presentation = new PresentationMixin(this);
    }

    @Override
    public boolean isExternal() {
        return true;
    }

    @Override
    public String getDescription() {
        return presentation.getDescription();
    }

    @Override
    public String getIconName() {
        return presentation.getIconName();
    }

    @Override
    public String getLabel() {
        return presentation.getLabel();
    }

    @Override
    public String getTip() {
        return presentation.getTip();
    }
}
