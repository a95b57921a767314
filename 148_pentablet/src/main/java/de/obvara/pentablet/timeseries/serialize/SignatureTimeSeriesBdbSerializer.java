package de.obvara.pentablet.timeseries.serialize;

import de.obvara.pentablet.timeseries.SignatureTimeSeries;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * Writes a {@link SignatureTimeSeries} in its binary ("bdb") form (see
 * {@link SignatureTimeSeriesBdbDeserializer}).
 */
public class SignatureTimeSeriesBdbSerializer {

	/**
	 * The reader compares against the same array, so both sides always agree on the magic.
	 */
	static final byte[] MAGIC = new byte[] { 'B', 'D', 'B' };

	static final int VERSION = 1;

	public SignatureTimeSeriesBdbSerializer() {
		super();
	}

	/**
	 * The binary form of <code>timeSeries</code>.
	 */
	public byte[] serialize(SignatureTimeSeries timeSeries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			out.write(MAGIC);
			out.writeByte(VERSION);
			out.writeInt(timeSeries.size());
			// The layout must match the reader field for field: counts as int, then x, y and f as
			// double and t as long.
			for (int s = 0; s < timeSeries.size(); s++) {
				SignatureTimeSeries.Series series = timeSeries.get(s);
				out.writeInt(series.size());
				for (int p = 0; p < series.size(); p++) {
					out.writeDouble(series.getX(p));
					out.writeDouble(series.getY(p));
					out.writeDouble(series.getF(p));
					// The cast truncates toward zero, so 12.7 ms is written as 12 and reads back
					// as 12.0.
					out.writeLong((long) series.getT(p));
				}
			}
		}
		// Taken after the stream is closed, so every written byte is in the array.
		return bytes.toByteArray();
	}

	/**
	 * The binary form of <code>timeSeries</code>, base64 encoded.
	 */
	public String serializeTimeSeries(SignatureTimeSeries timeSeries) throws IOException {
		// Standard Base64 alphabet with padding.
		return Base64.getEncoder().encodeToString(serialize(timeSeries));
	}
}
