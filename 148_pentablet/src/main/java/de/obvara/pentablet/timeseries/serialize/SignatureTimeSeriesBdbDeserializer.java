package de.obvara.pentablet.timeseries.serialize;

import de.obvara.pentablet.timeseries.SignatureTimeSeries;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads a {@link SignatureTimeSeries} from its binary ("bdb") form as written by
 * {@link SignatureTimeSeriesBdbSerializer}: the magic bytes "BDB", a version byte (1), the number
 * of series (int) and for each series the number of points (int) followed by the points, each x,
 * y, force (double) and time in milliseconds (long); all big endian.
 */
public class SignatureTimeSeriesBdbDeserializer {

	public SignatureTimeSeriesBdbDeserializer() {
		super();
	}

	/**
	 * @throws IOException
	 *             when the data is no (complete) time series
	 */
	public SignatureTimeSeries deserializeTimeSeries(byte[] data) throws IOException {
		// A null array fails here with an IOException instead of failing in the stream.
		if (data == null) {
			throw new IOException("no time series data"); //$NON-NLS-1$
		}
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
			// The magic is read in full first. Fewer than three bytes end in EOFException and are
			// reported as truncated.
			byte[] magic = new byte[SignatureTimeSeriesBdbSerializer.MAGIC.length];
			in.readFully(magic);
			for (int i = 0; i < magic.length; i++) {
				if (magic[i] != SignatureTimeSeriesBdbSerializer.MAGIC[i]) {
					throw new IOException("no bdb time series"); //$NON-NLS-1$
				}
			}
			// Compared as 0 to 255, the range the serializer's writeByte produces.
			int version = in.readUnsignedByte();
			if (version != SignatureTimeSeriesBdbSerializer.VERSION) {
				throw new IOException("bdb version " + version + " not supported"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			SignatureTimeSeries timeSeries = new SignatureTimeSeries();
			int seriesCount = in.readInt();
			// Negative counts are rejected. A count larger than the data holds runs into
			// EOFException.
			if (seriesCount < 0) {
				throw new IOException("invalid series count " + seriesCount); //$NON-NLS-1$
			}
			for (int s = 0; s < seriesCount; s++) {
				int pointCount = in.readInt();
				if (pointCount < 0) {
					throw new IOException("invalid point count " + pointCount); //$NON-NLS-1$
				}
				SignatureTimeSeries.Series series = new SignatureTimeSeries.Series();
				for (int p = 0; p < pointCount; p++) {
					double x = in.readDouble();
					double y = in.readDouble();
					double f = in.readDouble();
					// The time is stored as whole milliseconds; Series.add widens it to double.
					long t = in.readLong();
					series.add(x, y, f, t);
				}
				timeSeries.add(series);
			}
			// Bytes after the last series are not checked.
			return timeSeries;
		} catch (EOFException e) {
			throw new IOException("time series data truncated", e); //$NON-NLS-1$
		}
	}
}
