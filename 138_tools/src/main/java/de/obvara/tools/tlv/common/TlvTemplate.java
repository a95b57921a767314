package de.obvara.tools.tlv.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A sequence of {@link TlvElement} instances.
 */
public class TlvTemplate implements Iterable<TlvElement> {

	private final List<TlvElement> elements = new ArrayList<>();

	public TlvTemplate() {
		super();
	}

	/**
	 * A template with all elements remaining in {@code is}.
	 * 
	 * @param is
	 * @throws IOException
	 */
	public TlvTemplate(TlvInputStream is) throws IOException {
		super();
		TlvElement element;
		// Reads until readElement answers null; an IOException stops construction and is passed
		// on.
		while ((element = is.readElement()) != null) {
			elements.add(element);
		}
	}

	public void addElement(TlvElement element) {
		elements.add(element);
	}

	public TlvElement getElementAt(int index) {
		return elements.get(index);
	}

	/**
	 * The first element with {@code identifier} or null.
	 * 
	 * @param identifier
	 * @return The element or null
	 */
	public TlvElement getElementTagged(int identifier) {
		// Linear search; with repeated identifiers only the first element is found, iteratorTagged
		// gives all.
		for (TlvElement element : elements) {
			if (element.getIdentifier() == identifier) {
				return element;
			}
		}
		return null;
	}

	public List<TlvElement> getElements() {
		// The live list: changes through it change this template and its encoding.
		return elements;
	}

	/**
	 * The encodings of all elements, one after the other.
	 * 
	 * @return The encoding
	 */
	public byte[] getEncoded() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (TlvElement element : elements) {
			os.writeBytes(element.getEncoded());
		}
		return os.toByteArray();
	}

	@Override
	public Iterator<TlvElement> iterator() {
		return elements.iterator();
	}

	/**
	 * An iterator over the elements with {@code identifier}.
	 * 
	 * @param identifier
	 * @return The iterator
	 */
	public Iterator<TlvElement> iteratorTagged(int identifier) {
		// Collected into a new list, so the iterator does not see later additions and its remove
		// leaves the template unchanged.
		List<TlvElement> result = new ArrayList<>();
		for (TlvElement element : elements) {
			if (element.getIdentifier() == identifier) {
				result.add(element);
			}
		}
		return result.iterator();
	}
}
