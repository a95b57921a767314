/*
 * Creates ExtendedDecorator instances and passes each one the minimum font size kept in the
 * factory's preferences. A value of -1 marks that size as unset, and in that case
 * DEFAULT_MINFONTSIZE of 6 is used.
 */
package com.rentatix.security.method.pdf.signing.decorator;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reflect.ObjectCreationException;

public class ExtendedDecoratorFactory extends
        CommonInstantiatingFactory<ExtendedDecorator> {

    static public final String ID = ExtendedDecoratorFactory.class.getName();

    static public final float DEFAULT_MINFONTSIZE = 6;

    static public final String PREFS_MINFONTSIZE = "minFontSize"; //$NON-NLS-1$

    private float minFontSize;

    @Override
    protected ExtendedDecorator basicCreateInstance(IArgs creationArgs)
            throws ObjectCreationException {
        ExtendedDecorator decorator = new ExtendedDecorator();
        // The -1 sentinel comes from preferencesRestore when the preferences lack the key.
        if (minFontSize == -1) {
            decorator.setMinFontSize(DEFAULT_MINFONTSIZE);
        } else {
            decorator.setMinFontSize(minFontSize);
        }
        return decorator;
    }

    public float getMinFontSize() {
        return minFontSize;
    }

    public Class<ExtendedDecorator> getResultType() {
        return ExtendedDecorator.class;
    }

    @Override
    protected void preferencesRestore(IPreferences prefs) {
        super.preferencesRestore(prefs);
        minFontSize = prefs.getFloat(PREFS_MINFONTSIZE, -1);
    }

    @Override
    protected void preferencesStore(IPreferences prefs) {
        // An unset value is removed rather than stored, so -1 never reaches the preferences and a
        // later restore falls back to the default again.
        if (minFontSize == -1) {
            prefs.remove(PREFS_MINFONTSIZE);
        } else {
            prefs.put(PREFS_MINFONTSIZE, minFontSize);
        }
        super.preferencesStore(prefs);
    }
}
