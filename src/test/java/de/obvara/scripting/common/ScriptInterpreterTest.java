package de.obvara.scripting.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.javascript.engine.IJSEngine;
import de.obvara.javascript.engine.JSEngine;
import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.javascript.mozilla.JSFactory;
import de.obvara.scripting.javascript.mozilla.JSSScriptResolver;
import de.obvara.scripting.javascript.mozilla.ScriptingJSEngine;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.StringLocator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * JavaScript run through the scripting interpreter on Rhino.
 */
class ScriptInterpreterTest {

	private static IJSEngine oldEngine;

	private static ILanguage oldLanguage;

	private static ScriptLanguage language;

	@BeforeAll
	static void setUp() {
		// The engine and the language are process-wide. The previous ones are kept so tearDown can
		// restore them for other test classes.
		oldEngine = JSEngine.get();
		oldLanguage = ScriptLanguage.get();
		language = new ScriptLanguage();
		ScriptLanguage.set(language);
		JSEngine.set(new ScriptingJSEngine());
		language.setExecutableFactory(new JSFactory());
	}

	@AfterAll
	static void tearDown() {
		JSEngine.set(oldEngine);
		ScriptLanguage.set(oldLanguage);
	}

	private Object run(String source, Args args) throws Exception {
		IExecutable executable = language.createExecutable(null, new StringLocator(source, "calc", "js"), null);
		IInterpreter interpreter = language.createInterpreter("test");
		return interpreter.process(null, executable, args);
	}

	@Test
	void evaluatesWithArgumentAndGlobalInScope() throws Exception {
		// Variables declared on the language are visible to every script its interpreters run. "a"
		// comes from the arguments, so 20 * 2 + 2 = 42.
		language.declareVariable("offset", 2);
		Args args = Args.create();
		args.put("a", 20);
		Object result = run("a * 2 + offset", args);
		assertEquals(42, ((Number) result).intValue());
	}

	@Test
	void reportsStackOverflowForScriptCallingItselfWithoutEnd() throws Exception {
		int maxStackSize = ScriptInterpreter.MAX_STACK_SIZE;
		// A limit of 10 makes the endless self-call fail after a few nested runs. The static value
		// is restored in finally because every interpreter shares it.
		ScriptInterpreter.MAX_STACK_SIZE = 10;
		try {
			IExecutable self = language.createExecutable(null, new StringLocator("Resolver.self()", "self", "js"), null);
			// Every name resolves to this same executable, so "Resolver.self()" runs itself again
			// without end.
			language.setResolver(name -> self);
			language.declareVariable("Resolver", new JSSScriptResolver(language, null, null));
			IInterpreter interpreter = language.createInterpreter("test");
			ScriptError error = assertThrows(ScriptError.class, () -> interpreter.process(null, self, Args.create()));
			assertTrue(String.valueOf(error.getMessage()).contains("stack overflow"), String.valueOf(error.getMessage()));
		} finally {
			ScriptInterpreter.MAX_STACK_SIZE = maxStackSize;
			// Cleared so later scripts do not resolve names to the self-calling script.
			language.setResolver(null);
		}
	}

	@Test
	void reportsScriptErrorForFailingScript() {
		// An undefined function must come back as a ScriptError whose message names that function.
		ScriptError error = assertThrows(ScriptError.class, () -> run("noSuchFunction(1)", Args.create()));
		assertTrue(error.getMessage().contains("noSuchFunction"), error.getMessage());
	}

}
