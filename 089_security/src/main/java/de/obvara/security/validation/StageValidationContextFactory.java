/*
 * Builds validation context arguments by layering the caller's arguments over defaults read from
 * the "validationContext" preferences node of the current validation environment.
 */
package de.obvara.security.validation;

import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.standard.validation.InfrastructureValidationContextFactoryProxy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;

public class StageValidationContextFactory extends
		InfrastructureValidationContextFactoryProxy {

	public StageValidationContextFactory(
			IValidationContextFactory basicValidationContextFactory) {
		super(basicValidationContextFactory);
	}

	@Override
	protected IArgs createValidationContextArgs(IArgs externalArgs) {
		IPreferences pValidationContext = ValidationEnvironment.get()
				.getPreferences().node("validationContext"); //$NON-NLS-1$
		// The order matters here: preference defaults are merged into the fresh args first, and
		// the external args are put in afterwards, on top of the defaults.
		IArgs args = Args.create();
		PreferencesTools.mergeArgs(pValidationContext, args);
		ArgTools.putAll(args, externalArgs);
		return args;
	}

}
