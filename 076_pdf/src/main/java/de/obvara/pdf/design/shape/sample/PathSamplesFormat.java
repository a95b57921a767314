/*
 * Reads the points list from args into a new sample collection, one sample per entry, in the given
 * order.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * A SamplesFormat reading a list of points with x, y and force values.
 * 
 */
public class PathSamplesFormat extends SamplesFormat {

	public static PathSamplesFormat create(IArgs args) {
		PathSamplesFormat samplesFormat = new PathSamplesFormat();
		samplesFormat.init(args);
		return samplesFormat;
	}

	protected void init(IArgs args) {
		SampleCollection sampleCollection = new SampleCollection();
		setSamples(sampleCollection);
		IArgs samplesArgs = ArgTools.getArgs(args, "points", Args.create());
		for (IArgs.IBinding binding : samplesArgs) {
			IArgs sample = (IArgs) binding.getValue();
			// A missing force defaults to 1, a pen-down sample; a force of 0 is kept and marks a
			// pen-up for the renderer. Missing coordinates default to 0.
			float force = ArgTools.getFloatStrict(sample, "f", 1.0f);
			float nextX = ArgTools.getFloatStrict(sample, "x", 0.0f);
			float nextY = ArgTools.getFloatStrict(sample, "y", 0.0f);
			sampleCollection.add(nextX, nextY, force);
		}
	}

}
