/*
 * Runs a CodeExit's source as JavaScript, with the card objects of the call's connection bound as
 * globals. The connection comes from the "connection" argument that FunctionLauncherApp.perform
 * puts into the call. A fresh script engine is created on each call, so no script state carries
 * over between runs.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.ICodeExitHandler;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class JSCodeExitHandler implements ICodeExitHandler {

	@Override
	public <T> T perform(CodeExit<T> codeExit, IFunctorCall call)
			throws FunctorException {
		IArgs argsIn = call.getArgs();
		ICardConnection connection = (ICardConnection) argsIn.get("connection");
		ScriptEngineManager factory = new ScriptEngineManager();
		// prefer nashorn, fall back to any registered JavaScript engine
		ScriptEngine engine = factory.getEngineByName("nashorn");
		if (engine == null) {
			engine = factory.getEngineByName("JavaScript");
		}
		// Scripts see three names, terminal, card and connection, each bound to the cached wrapper
		// for its object.
		engine.put("terminal", JCardTerminal.create(connection.getCard()
				.getCardTerminal()));
		engine.put("card", JCard.create(connection.getCard()));
		engine.put("connection", JConnection.create(connection));
		try {
			engine.eval(codeExit.getSource());
		} catch (ScriptException e) {
			// Script errors surface as a FunctorException, which FunctionLauncherApp wraps into a
			// CardApplicationException.
			throw new FunctorException(e);
		}
		// The script's own result is dropped, so this handler always returns null.
		return null;
	}

}
