/*
 * Factory that reads the "format" argument and hands the whole argument set to the matching
 * subclass. That subclass parses the serialized samples and stores them with setSamples, and
 * callers then read them through getSamples.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.pentablet.timeseries.ISamplePointCollection;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Serialized samples, the format is selected by the "format" argument.
 * 
 */
public class SamplesFormat {
	private ISamplePointCollection samples;

	public static SamplesFormat create(IArgs args) throws ObjectCreationException {
		String type = ArgTools.getString(args, "format", null); //$NON-NLS-1$
		if ("jsSignature".equals(type)) { //$NON-NLS-1$
			return JSSignatureSamplesFormat.create(args);
		} else if ("penTabletSignature".equals(type)) { //$NON-NLS-1$
			return PenTabletSignatureSamplesFormat.create(args);
		}
		// A missing "format" argument or any other value ends here, for example "unknown type
		// null".
		throw new ObjectCreationException("unknown type " + type);
	}

	public ISamplePointCollection getSamples() {
		return samples;
	}

	protected void setSamples(ISamplePointCollection samples) {
		this.samples = samples;
	}

}
