/*
 * Authentication application that, instead of signing, runs a named CardFunction from the card
 * product's module against the current card connection. configure reads the function name from the
 * "function" attribute. basicSign and perform then resolve the module, then the function, pass the
 * connection in the call arguments and turn functor failures into card application exceptions.
 */
package de.obvara.security.smartcard.module.common;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IElement;

public class FunctionLauncherApp extends AbstractAuthenticateApp implements
		IAuthenticateApplication {

	private String functionName;

	public FunctionLauncherApp() {
		super();
	}

	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// The data to sign is ignored: the function runs for its side effects and an empty
		// signature is returned.
		perform();
		return new byte[0];
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// A missing attribute leaves the name null; perform then looks up the null key and fails
		// with "no card function null" unless a function was registered under a null name.
		setFunctionName(element.attributeValue("function", null));
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return FunctionLauncherApp.class;
	}

	public String getFunctionName() {
		return functionName;
	}

	public Object perform() throws CardApplicationException {
		CardModule module = getCardProduct().getModule();
		if (module == null) {
			throw new CardApplicationException("no card module");
		}
		CardFunction function = module.getFunction(getFunctionName());
		if (function == null) {
			throw new CardApplicationException("no card function "
					+ getFunctionName());
		}
		IArgs args = Args.create();
		// The key "connection" is what JSCodeExitHandler reads back to bind the script's card
		// objects.
		args.put("connection", getCardConnection());
		IFunctorCall call = new FunctorCall(null, args);
		try {
			return function.perform(call);
		} catch (FunctorExecutionException e) {
			throw CardApplicationException.create(e.getCause());
		} catch (FunctorException e) {
			throw CardApplicationException.create(e);
		}
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
}
