/*
 * Functor that publishes scripting helpers as named global variables of ScriptLanguage: a script
 * resolver, script tools, and reflectors for reflection, functors, scripts, script files,
 * processors, wizards and code exits. Each block builds one object and declares it under one or
 * two names; the call argument is ignored and the result is always null.
 */
package com.rentatix.scripting.javascript.engine;

import com.rentatix.scripting.javascript.scriptable.JSSCodeExitReflector;
import com.rentatix.scripting.javascript.scriptable.JSSProcessorReflector;
import com.rentatix.scripting.javascript.scriptable.JSSWizardReflector;

import de.obvara.javascript.engine.mozilla.JSSTools;
import de.obvara.scripting.common.ScriptLanguage;
import de.obvara.scripting.javascript.mozilla.JSSFunctorReflector;
import de.obvara.scripting.javascript.mozilla.JSSReflector;
import de.obvara.scripting.javascript.mozilla.JSSScriptFileReflector;
import de.obvara.scripting.javascript.mozilla.JSSScriptReflector;
import de.obvara.scripting.javascript.mozilla.JSSScriptResolver;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Declare functionality into the script environment.
 */
public class JavaScriptInitializer implements IFunctor
		{

	public Object perform(IFunctorCall fc) throws FunctorException
			{
		// resolver
		{
			// One resolver instance is declared under both names, so scripts using ScriptResolver
			// or Resolver reach the same object.
			JSSScriptResolver resolver =
					new JSSScriptResolver(ScriptLanguage.get(), null, null);
			ScriptLanguage.get().declareVariable("ScriptResolver", resolver);
			ScriptLanguage.get().declareVariable("Resolver", resolver);
		}
		// tools
		{
			JSSTools tools = new JSSTools();
			ScriptLanguage.get().declareVariable("ScriptTools", tools);
		}
		// Reflector
		{
			// Reflector, Script and ScriptFile each receive the file environment's base directory
			// as it is when perform runs.
			JSSReflector reflector = new JSSReflector(null, FileEnvironment
					.get().getBaseDir());
			ScriptLanguage.get().declareVariable("Reflector", reflector);
		}
		// functor
		{
			JSSFunctorReflector functorReflector = new JSSFunctorReflector(null);
			ScriptLanguage.get().declareVariable("Functor", functorReflector);
		}
		// script
		{
			JSSScriptReflector scriptReflector = new JSSScriptReflector(null,
					FileEnvironment.get().getBaseDir());
			ScriptLanguage.get().declareVariable("Script", scriptReflector);
		}
		// script file
		{
			JSSScriptFileReflector scriptFileReflector =
					new JSSScriptFileReflector(null, FileEnvironment.get()
							.getBaseDir());
			ScriptLanguage.get().declareVariable("ScriptFile",
					scriptFileReflector);
		}
		// Processor
		{
			// Processor and ProcessorReflector name the same object; it and Wizard both receive
			// the Outlet current at this call.
			JSSProcessorReflector processorReflector =
					new JSSProcessorReflector(null, Outlet.get());
			ScriptLanguage.get().declareVariable("ProcessorReflector",
					processorReflector);
			ScriptLanguage.get().declareVariable("Processor",
					processorReflector);
		}
		// Wizard
		{
			JSSWizardReflector wizardReflector = new JSSWizardReflector(null,
					Outlet.get());
			ScriptLanguage.get().declareVariable("Wizard", wizardReflector);
		}
		// CodeExit
		{
			// CodeExit gets no further arguments, unlike the base-directory and Outlet reflectors
			// above.
			JSSCodeExitReflector codeExitReflector = new JSSCodeExitReflector(
					null);
			ScriptLanguage.get().declareVariable("CodeExit", codeExitReflector);
		}
		return null;
			}
		}
