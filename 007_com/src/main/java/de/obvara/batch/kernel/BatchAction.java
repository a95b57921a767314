package de.obvara.batch.kernel;

/**
 * Base of {@link IBatchAction}s: begins every run, visits every target and ends without doing
 * anything.
 */
public abstract class BatchAction implements IBatchAction {

	/**
	 * May be null; the label then falls back to the class's simple name.
	 */
	private final IBatchActionFactory factory;

	protected BatchAction(IBatchActionFactory factory) {
		this.factory = factory;
	}

	@Override
	public boolean begin(BatchRun run) throws BatchException {
		return true;
	}

	@Override
	public void end(BatchRun run) throws BatchException {
	}

	@Override
	public String getDescription() {
		return getLabel();
	}

	@Override
	public IBatchActionFactory getFactory() {
		return factory;
	}

	@Override
	public String getIconName() {
		return "icons/batchaction"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		// With a factory, every action it creates shares the factory's label.
		return factory == null ? getClass().getSimpleName() : factory.getLabel();
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	@Override
	public boolean visit(BatchRun run, IBatchTarget target) throws BatchException {
		return true;
	}
}
