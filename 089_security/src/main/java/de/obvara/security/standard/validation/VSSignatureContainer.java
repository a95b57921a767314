/*
 * Validation state of a signature container, holding one state per container entry that was added
 * through addEntryState. The static helpers keep one state object attached to each container as an
 * attribute: getSignatureContainerState reads it and, on first access, builds a default through
 * createDefaultState and stores it, so later calls return the same instance until
 * setSignatureContainerState replaces it. The default asks every entry for an
 * ISignatureContainerEntryDefaultStateFactory adapter and adds the state each factory creates.
 * Recoverability is true only while this state is unknown and every entry state is recoverable.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.List;

public class VSSignatureContainer extends CommonValidationState implements
		IVSSignatureContainer {

	/**
	 * Create a default {@link IVSSignatureContainer}
	 * 
	 * @param signatureContainer
	 *            The {@link ISignatureContainer} to create the default state
	 *            for.
	 * 
	 */
	protected static IVSSignatureContainer createDefaultState(
			ISignatureContainer signatureContainer) {
		VSSignatureContainer state = new VSSignatureContainer(
				signatureContainer);
		List<? extends ISignatureContainerEntry> entries = signatureContainer
				.getEntries();
		// A container returning null entries yields a state with no entry states.
		if (entries != null) {
			for (ISignatureContainerEntry entry : entries) {
				ISignatureContainerEntryDefaultStateFactory defaultStateFactory = AdapterTools
						.getAdapter(entry,
								ISignatureContainerEntryDefaultStateFactory.class,
								null);
				// Entries without an adapter get no entry state, so getEntryState returns null for
				// them.
				if (defaultStateFactory != null) {
					IVSSignatureContainerEntry containerEntryState = defaultStateFactory
							.createDefaultState(entry);
					state.addEntryState(containerEntryState);
				}
			}
		}
		return state;
	}

	/**
	 * Key under which the state is stored on the container, shared by the getter and the setter.
	 */
	private final static Attribute ATTR_SIGNATURE_CONTAINER_STATE = new Attribute(
			"signatureContainerState");

	/**
	 * Get {@link IVSSignatureContainer} attached to the container.
	 * 
	 * @param container
	 *            The {@link ISignatureContainer} (fixed content).
	 * @return The {@link IVSSignatureContainer} attached to the signature.
	 */
	public static IVSSignatureContainer getSignatureContainerState(
			ISignatureContainer container) {
		IVSSignatureContainer explicitState = (IVSSignatureContainer) container
				.getAttribute(ATTR_SIGNATURE_CONTAINER_STATE);
		if (explicitState == null) {
			explicitState = createDefaultState(container);
			setSignatureContainerState(container, explicitState);
		}
		return explicitState;
	}

	/**
	 * Set the {@link IVSSignatureContainer} attached to the signature container.
	 * 
	 * @param container
	 *            The {@link ISignatureContainer} to set the state for.
	 * @param signatureContainerState
	 *            The {@link IVSSignatureContainer} to set.
	 */
	public static void setSignatureContainerState(
			ISignatureContainer container,
			IVSSignatureContainer signatureContainerState) {
		container.setAttribute(ATTR_SIGNATURE_CONTAINER_STATE,
				signatureContainerState);
	}

	/**
	 * Filled only by addEntryState and returned directly by getEntryStates.
	 */
	private final List<IVSSignatureContainerEntry> entryStates = new ArrayList<IVSSignatureContainerEntry>();

	public VSSignatureContainer(ISignatureContainer signatureContainer) {
		super(signatureContainer == null ? null : new VTSignatureContainer(
				signatureContainer));
	}

	public VSSignatureContainer(ISignatureContainer docCont, int pStatus) {
		super(docCont == null ? null : new VTSignatureContainer(docCont),
				pStatus);
	}

	public void addEntryState(IVSSignatureContainerEntry entryState) {
		entryStates.add(entryState);
		increaseState(entryState);
	}

	@Override
	public IVSSignatureContainerEntry getEntryState(ISignatureContainerEntry entry) {
		for (IVSSignatureContainerEntry entryState : getEntryStates()) {
			// Matches by reference identity, not equals, so the entry object passed in must be the
			// very one the state was created for.
			if (entryState.getEntry() == entry) {
				return entryState;
			}
		}
		return null;
	}

	@Override
	public List<IVSSignatureContainerEntry> getEntryStates() {
		return entryStates;
	}

	@Override
	public ISignatureContainer getSignatureContainer() {
		// Relies on the target built by the constructors, which wrap the container in a
		// VTSignatureContainer.
		return ((VTSignatureContainer) getValidationTarget())
				.getSignatureContainer();
	}

	@Override
	public boolean isRecoverable() {
		if (!isUnknown()) {
			return false;
		}
		// An empty entry list leaves the loop without failing, so an unknown state with no entries
		// counts as recoverable.
		for (IVSSignatureContainerEntry entryState : getEntryStates()) {
			if (!isRecoverable(entryState)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("entryStates", getEntryStates(), null);
	}

}
