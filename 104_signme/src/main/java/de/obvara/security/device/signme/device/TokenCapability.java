/*
 * Wraps a generated sign-me token capability value so it can be shown to users. The label is
 * looked up in the package message bundle under TokenCapability.<constant name>.label, and the
 * description and tip both reuse that label. Equality and hash code follow only the wrapped value.
 */
package de.obvara.security.device.signme.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Objects;

/**
 * A type-safe enum-like of token capability
 */
public class TokenCapability implements IPresentationSupport {

    /**
     * Shared by all instances.
     */
    private final static IMessageBundle Msg = PACKAGE.Messages;

    public static TokenCapability of(de.galrovex.signme.api.v2.gen.TokenCapability tokenCapability) {
        return new TokenCapability(tokenCapability);
    }

    private de.galrovex.signme.api.v2.gen.TokenCapability tokenCapability;

    public TokenCapability(de.galrovex.signme.api.v2.gen.TokenCapability tokenCapability) {
        this.tokenCapability = tokenCapability;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TokenCapability) {
            // Compares the argument's wrapped value first, so a null value in the argument raises
            // a NullPointerException.
            return ((TokenCapability) obj).getTokenCapability().equals(getTokenCapability());
        }
        return false;
    }

    @Override
    public String getDescription() {
        return getLabel();
    }

    @Override
    public String getIconName() {
        // No icon is offered.
        return null;
    }

    @Override
    public String getLabel() {
        return Msg.getString("TokenCapability." + getTokenCapability().name() + ".label");
    }

    @Override
    public String getTip() {
        return getDescription();
    }

    public de.galrovex.signme.api.v2.gen.TokenCapability getTokenCapability() {
        return tokenCapability;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTokenCapability());
    }
}
