package de.obvara.pdf.design.shape.sample;

import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * {@link Shape} based on a {@link ISamplePointCollection} serialized in one of
 * the supported {@link SamplesFormat}s.
 * 
 * This class can be used to represent sampled (path based, like signatures)
 * data.
 */
public class Samples extends SamplesBasedShape {
	/**
	 * type id for creating {@link Shape} instances.
	 */
	public static final String TYPE = "samples";

	/**
	 * Factory for the "samples" type id. Stroke defaults are applied first, then args are read,
	 * then the samples are parsed.
	 */
	public static Samples create(IArgs args) {
		Samples shape = new Samples();
		shape.init(args);
		return shape;
	}

	protected Samples() {
		super();
	}

	@Override
	protected RectAlignment getDefaultAlignment() {
		return RectAlignment.parse("center;fill");
	}

	@Override
	protected String getDefaultSizeSpec() {
		return "100%*100%";
	}

	@Override
	protected String getDefaultStrokeColor() {
		return "0;0.035;0.902";
	}

	@Override
	protected float getDefaultStrokeWidth() {
		return 3f;
	}

	@Override
	protected void init(IArgs args) {
		// round line cap and round line join
		setStrokeCap(1);
		setStrokeJoin(1);
		// Cap and join are set before super.init, so any cap or join that init applies wins over
		// these round defaults.
		super.init(args);
		try {
			// A missing or unknown "format" argument ends up as an IllegalArgumentException that
			// wraps the ObjectCreationException.
			setSamples(SamplesFormat.create(args).getSamples());
		} catch (ObjectCreationException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

}
