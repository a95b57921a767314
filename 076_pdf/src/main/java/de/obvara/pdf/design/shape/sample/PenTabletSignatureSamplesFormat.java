/*
 * Decodes a pen tablet signature from the Base64 samples string and uses the first series of the
 * deserialized time series as the samples. With no string, or with an IOException while
 * deserializing, the samples are an empty collection, and the IOException is also logged as a
 * warning.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.pentablet.timeseries.SignatureTimeSeries;
import de.obvara.pentablet.timeseries.serialize.SignatureTimeSeriesBdbDeserializer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PenTabletSignatureSamplesFormat extends SamplesFormat {
	private static final Logger Log = LoggerFactory.getLogger(PenTabletSignatureSamplesFormat.class);

	public static PenTabletSignatureSamplesFormat create(IArgs args) {
		PenTabletSignatureSamplesFormat samplesFormat = new PenTabletSignatureSamplesFormat();
		samplesFormat.init(args);
		return samplesFormat;
	}

	protected void init(IArgs args) {
		String samples = ArgTools.getString(args, "samples", null);
		if (samples == null) {
			setSamples(new SampleCollection());
			return;
		}
		// base64 encoded time series in bdb format
		SignatureTimeSeriesBdbDeserializer deserializer = new SignatureTimeSeriesBdbDeserializer();
		try {
			// Malformed Base64 makes the JDK decoder throw IllegalArgumentException, which the
			// IOException catch does not cover.
			SignatureTimeSeries timeSeries = deserializer.deserializeTimeSeries(Base64.getDecoder().decode(samples));
			setSamples(timeSeries.get(0));
		} catch (IOException ex) {
			Log.warn(ex.getMessage(), ex);
			setSamples(new SampleCollection());
		}
	}
}
