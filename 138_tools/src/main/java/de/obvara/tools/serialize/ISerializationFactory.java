package de.obvara.tools.serialize;

/**
 * Creates the {@link ISerializer} and {@link IDeserializer} of one format.
 */
public interface ISerializationFactory {

	/**
	 * A new {@link IDeserializer} reading from {@code context}.
	 * 
	 * @param context
	 * @return The {@link IDeserializer}
	 */
	public IDeserializer createDeserializer(SerializationContext context);

	/**
	 * A new {@link ISerializer} writing to {@code context}.
	 * 
	 * @param context
	 * @return The {@link ISerializer}
	 */
	public ISerializer createSerializer(SerializationContext context);
}
