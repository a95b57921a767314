package de.obvara.tools.serialize;

/**
 * The {@link ISerializationFactory} for BON (see {@link BONTools}) on the
 * streams of a {@link StreamSerializationContext}.
 */
public class BONSerializationFactory implements ISerializationFactory {

	public BONSerializationFactory() {
		super();
	}

	@Override
	public IDeserializer createDeserializer(SerializationContext context) {
		// The context must be a StreamSerializationContext; any other type fails here with
		// ClassCastException, when the deserializer is created.
		StreamSerializationContext streamContext = (StreamSerializationContext) context;
		// Each call reads one value from the context's input stream.
		return () -> BONTools.deserialize(streamContext.getInputStream());
	}

	@Override
	public ISerializer createSerializer(SerializationContext context) {
		StreamSerializationContext streamContext = (StreamSerializationContext) context;
		return value -> BONTools.serialize(value,
				streamContext.getOutputStream());
	}
}
