package de.obvara.stage.trusted.batch;

import de.obvara.batch.io.BatchSerializer;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;

/**
 * Creates the {@link BatchValidationAction}s of batches (it has no settings of its own: the run
 * arguments or its dialog give them); its resources are those of its instrument.
 */
public class BatchValidationActionFactory implements IBatchActionFactory {

	/** The instrument holding the resources of the factory. */
	public static final String INSTRUMENT_ID = "de.obvara.stage.trusted.batch"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public BatchValidationActionFactory() {
		super();
	}

	@Override
	public IBatchAction createBatchAction(IElement element) throws BatchException {
		// The element is not read: the action has no stored settings.
		return new BatchValidationAction(this);
	}

	@Override
	public IElement createElement(IBatchAction action) throws BatchException {
		IElement element = ElementFactory.get().createElement("action"); //$NON-NLS-1$
		// Only the class name is written, and that is all createBatchAction needs to rebuild the
		// action.
		element.setAttributeValue(BatchSerializer.ATTR_CLASS, getClass().getName());
		return element;
	}

	@Override
	public File getBaseDir() {
		IInstrument instrument = InstrumentTools.lookupInstrument(InstrumentRegistry.get(), INSTRUMENT_ID);
		// If the instrument is not registered there is no base directory, and null is returned.
		return instrument == null ? null : instrument.getBaseDir();
	}

	@Override
	public String getLabel() {
		return Msg.getString("BatchValidationAction.Label"); //$NON-NLS-1$
	}
}
