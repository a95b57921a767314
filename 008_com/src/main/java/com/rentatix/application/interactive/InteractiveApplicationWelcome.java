/*
 * Shows a welcome acknowledgement when performed as a functor. The configured "message" attribute,
 * or a fixed greeting if none was configured, is evaluated as a template with empty arguments. The
 * result is shown as information with no parent window.
 */
package com.rentatix.application.interactive;

import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.Requester;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.MessageTools;

@BeanComponent(role = "application.welcome")
public class InteractiveApplicationWelcome implements IFunctor<Void>,
		IElementConfigurable {

	private String message;

	@Override
	public void configure(IElement element) throws ConfigurationException {
		message = element.attributeValue("message", null);
	}

	@Override
	public Void perform(IFunctorCall functorCall) throws FunctorException {
		// The default is written back into the field, so later calls skip this check.
		if (message == null) {
			message = "Hello, CABAReT";
		}
		String msg;
		try {
			msg = (String) TemplateEvaluator.get().evaluate(message,
					Args.create());
		} catch (EvaluationException e) {
			// An evaluation error is replaced by a fixed error text instead of failing the call.
			msg = "welcome message evaluation error";
		}
		RequestConfirmation.requestAcknowledge(null, MessageTools.createMessage("", "Welcome!"), MessageTools.createMessage(
				"", msg), Requester.SEVERITY_INFO);
		return null;
	}

}
