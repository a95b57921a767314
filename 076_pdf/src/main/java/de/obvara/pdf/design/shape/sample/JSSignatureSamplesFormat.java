/*
 * Converts jsSignature stroke data into one sample collection for rendering. Each stroke's x and y
 * lists are paired point by point, mapped through an affine transform and recorded as pen-down
 * samples. One pen-up sample then ends the stroke.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class JSSignatureSamplesFormat extends SamplesFormat {

	public static JSSignatureSamplesFormat create(IArgs args) {
		JSSignatureSamplesFormat samplesFormat = new JSSignatureSamplesFormat();
		samplesFormat.init(args);
		return samplesFormat;
	}

	protected void init(IArgs args) {
		SampleCollection sampleCollection = new SampleCollection();
		setSamples(sampleCollection);
        // The six numbers are in AffineTransform's flat order m00, m10, m01, m11, m02, m12. For
        // example, 2,0,0,2,10,0 maps (1,1) to (12,2). The default is the identity.
        List<Number> matrix = ArgTools.getList(args, "transform", Arrays.asList(new Integer[] { 1, 0, 0, 1, 0, 0 }));
        double[] matrixArr = matrix.stream().mapToDouble(n -> n.doubleValue()).toArray();
        AffineTransform transform = new AffineTransform(matrixArr);
		IArgs samples = ArgTools.getArgs(args, "samples", Args.create());
		for(Iterator<IArgs.IBinding> itSamples = samples.bindings(); itSamples.hasNext(); ) {
			IArgs sample = (IArgs)itSamples.next().getValue();
			IArgs xEvents = (IArgs)sample.get("x");
			IArgs yEvents = (IArgs)sample.get("y");
			Point2D ptSrc = new Point2D.Double();
			Point2D ptDst = new Point2D.Double();
			// Pairing stops at the end of the shorter list; ptDst is reused, so after the loop it
			// holds the stroke's last mapped point.
			for( Iterator<IArgs.IBinding> itX  = xEvents.bindings(), itY = yEvents.bindings(); itX.hasNext() && itY.hasNext(); ) {
				ptSrc.setLocation(((Number)itX.next().getValue()).doubleValue(), ((Number)itY.next().getValue()).doubleValue());
				transform.transform(ptSrc, ptDst);
				sampleCollection.add(ptDst.getX(), ptDst.getY(), 1.0d);
			}
			// pen up at the last point of the stroke
			if (ptDst != null) {
				sampleCollection.add(ptDst.getX(), ptDst.getY(), 0.0d);
			}
		}
	}

}
