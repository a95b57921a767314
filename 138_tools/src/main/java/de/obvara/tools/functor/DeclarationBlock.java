package de.obvara.tools.functor;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard {@link IDeclarationBlock}.
 */
public class DeclarationBlock implements IDeclarationBlock {

	/**
	 * Kept in insertion order; names are unique in the list.
	 */
	private final List<IDeclarationElement> elements = new ArrayList<>();

	private final Object owner;

	public DeclarationBlock(Object owner) {
		super();
		this.owner = owner;
	}

	@Override
	public synchronized void addDeclarationElement(IDeclarationElement element) {
		// Replacing keeps the old position, so the order in which declarations apply stays the
		// same.
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i).getName().equals(element.getName())) {
				elements.set(i, element);
				return;
			}
		}
		elements.add(element);
	}

	@Override
	public synchronized void clear() {
		elements.clear();
	}

	@Override
	public synchronized IDeclarationElement getDeclarationElement(String name) {
		for (IDeclarationElement element : elements) {
			if (element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}

	@Override
	public synchronized IDeclarationElement[] getDeclarationElements() {
		// Returns a new array, so callers may iterate over it while the block changes.
		return elements.toArray(new IDeclarationElement[elements.size()]);
	}

	@Override
	public Object getOwner() {
		// Not synchronized: the owner is final.
		return owner;
	}

	@Override
	public synchronized IDeclarationElement removeDeclarationElement(String name) {
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i).getName().equals(name)) {
				return elements.remove(i);
			}
		}
		return null;
	}

	@Override
	public synchronized int size() {
		return elements.size();
	}

	@Override
	public String toString() {
		return "declarations of " + owner;
	}

}
