package de.obvara.tools.streaming;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Helpers for {@link Stream}.
 */
public class StreamingTools {

	/**
	 * A sequential {@link Stream} over the remaining elements of
	 * {@code iterator} (empty if null).
	 * 
	 * @param iterator
	 * @return The stream
	 */
	public static <T> Stream<T> asStream(Iterator<T> iterator) {
		if (iterator == null) {
			return Stream.empty();
		}
		// Sequential, ORDERED and of unknown size. The stream consumes the iterator itself, so the
		// iterator must not be used elsewhere.
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(
				iterator, Spliterator.ORDERED), false);
	}

	/**
	 * {@code stream} if it has elements, otherwise the stream from
	 * {@code supplier}. The supplier is called only if needed.
	 * 
	 * @param stream
	 * @param supplier
	 * @return The stream
	 */
	public static <T> Stream<T> concatIfEmpty(Stream<T> stream,
			Supplier<? extends Stream<? extends T>> supplier) {
		// iterator() is a terminal operation. From here on, the original stream is read only
		// through this iterator.
		Iterator<T> iterator = stream.iterator();
		if (iterator.hasNext()) {
			// The first element has already been fetched by hasNext, so it is not lost. onClose
			// passes closing on to the original stream.
			return asStream(iterator).onClose(stream::close);
		}
		// The empty stream is not returned, so it is closed here.
		stream.close();
		Stream<? extends T> alternative = supplier.get();
		// A null result from the supplier gives an empty stream.
		if (alternative == null) {
			return Stream.empty();
		}
		// The map only widens the element type; the elements are unchanged.
		return alternative.map(element -> (T) element);
	}

	/**
	 * A {@link Stream} over a copy of {@code collection} (empty if null), so
	 * that the collection may change while the stream is used.
	 * 
	 * @param collection
	 * @return The stream
	 */
	public static <T> Stream<T> copyStream(Collection<? extends T> collection) {
		if (collection == null) {
			return Stream.empty();
		}
		// Copied now, so later changes to the collection are not seen by the stream.
		return new ArrayList<T>(collection).stream();
	}

	/**
	 * A {@link Stream} over {@code collection}, empty if it is null.
	 * 
	 * @param collection
	 * @return The stream
	 */
	public static <T> Stream<T> safeStream(Collection<? extends T> collection) {
		if (collection == null) {
			return Stream.empty();
		}
		// Only widens the element type. Unlike copyStream, changes to the collection during use
		// affect the stream.
		return collection.stream().map(element -> (T) element);
	}

	private StreamingTools() {
		super();
	}
}
