/*
 * Builds validation context arguments by layering the call's own arguments over the
 * validationContext preferences node of the validation environment.
 */
package com.rentatix.security.app.validation;

import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.standard.validation.InfrastructureValidationContextFactoryProxy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;

public class StageValidationContextFactory extends InfrastructureValidationContextFactoryProxy {

	public StageValidationContextFactory(IValidationContextFactory ndef) {
		super(ndef);
	}

	@Override
	protected IArgs createValidationContextArgs(IArgs innerArgs) {
		IPreferences prefs = ValidationEnvironment.get().getPreferences()
				.node("validationContext");
		Args args = Args.create();
		// Preferences go in first so that the inner arguments are put on top of them for shared
		// keys.
		PreferencesTools.mergeArgs(prefs, args);
		ArgTools.putAll(args, innerArgs);
		return args;
	}

}
