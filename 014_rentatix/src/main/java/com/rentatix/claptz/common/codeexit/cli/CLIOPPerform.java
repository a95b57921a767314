/*
 * Runs script code for the perform option. initOption creates an empty argument map, and the
 * argument options fill it. processOption reads the type and the source, adds the event and CLI
 * objects, runs a CodeExit and pushes its result onto the CLI stack. It saves the operands before
 * the run, frees them afterwards and stops the dummy event target.
 */
package com.rentatix.claptz.common.codeexit.cli;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class CLIOPPerform extends CommonCLIOptionMainProcessor {

	public static final Attribute ATTR_TYPE = new Attribute("type");

	public static final Attribute ATTR_SOURCE = new Attribute("source");

	public static final Attribute ATTR_ARGUMENTS = new Attribute("arguments");

	/**
	 * Wraps the CLI in a new dummy processor and makes it the target of a request event whose
	 * source is the CLI. A failure to create the processor is rethrown as a CLIException.
	 */
	protected RequestEvent createEvent(ICLIProcessor cli) throws CLIException {
		IArgs args = Args.create();

		// the event target is a dummy processor wrapping the CLI
        args.put(CLIDummyProcessor.ARG_CLIPROCESSOR, cli);

		Object target = null;
		try {
			target = CLIDummyProcessorFactory.ACTIVE.createInstance(args);
		} catch (ObjectCreationException e) {
			throw new CLIException(e);
		}

		RequestEvent event = new RequestEvent(cli);
		event.setTarget(target);

		return event;
	}

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("perform", "perform", "perform script code");
	}

	@Override
	public void initOption(ICLIProcessor cli, ICLIOption option) throws CLIException {
		super.initOption(cli, option);
		// The argument options throw "--perform option missing" until this map exists.
		Args arguments = Args.create();
		cli.setData(CLIOPPerform.ATTR_ARGUMENTS, arguments);
	}

	@Override
	public void processOption(ICLIProcessor cli, ICLIOption option) throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(cli);
		cli.saveOperands();

		RequestEvent event = createEvent(cli);
		try {
			String type = (String) cli.getData(CLIOPPerform.ATTR_TYPE);
			String source = (String) cli.getData(CLIOPPerform.ATTR_SOURCE);
			IArgs arguments = (IArgs) cli.getData(CLIOPPerform.ATTR_ARGUMENTS);

			// These names are written last, so they replace any argument of the same name set
			// earlier. Each object is given both as a facade and as the plain Java object.
			arguments.put("event", FacadeTools.createFacade(event));
			arguments.put("jevent", event);
			arguments.put("jEvent", event);
			arguments.put("cli", FacadeTools.createFacade(cli));
			arguments.put("jCli", cli);

			CodeExit codeExit = new CodeExit(null);
			codeExit.setSource(source);
			codeExit.setType(type);
			Object result = codeExit.perform(new FunctorCall(null, arguments));
			push(cli, result);
		} catch (Exception e) {
			throw new CLIException(e);
		} finally {
			// Runs on success and on failure of the script, so the dummy processor is stopped and
			// the saved operands are released even when the script throws.
			if ((event != null) && (event.getTarget() != null)) {
				IProcessor processor = (IProcessor) event.getTarget();
				processor.stop();
			}
			cli.freeOperands();
		}
	}
}
