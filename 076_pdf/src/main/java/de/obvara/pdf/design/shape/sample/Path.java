/*
 * A samples-based shape whose points come from the points list in its args and which is stroked in
 * black by default. The winding rule read at init goes to the renderer unless the args already
 * name one.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.Path2D;

public class Path extends SamplesBasedShape {

	public static final String ARG_WINDING_RULE = "windingRule";

	public static final String TYPE = "path";

	public static Path create(IArgs args) {
		Path shape = new Path();
		shape.init(args);
		return shape;
	}

	private int windingRule = Path2D.WIND_NON_ZERO;

	protected Path() {
		super();
	}

	public void addSample(Sample sample) {
		getSamples().add(sample);
	}

	@Override
	protected boolean getDefaultMoveContentToOrigin() {
		return false;
	}

	@Override
	protected String getDefaultStrokeColor() {
		return "0";
	}

	@Override
	protected IArgs getRendererArgs() {
		ArgsBuilder argsBuilder = new ArgsBuilder(getArgs());
		// putIfAbsent keeps any windingRule already present in the shape's args, so the field only
		// fills the gap.
		return argsBuilder.putIfAbsent(ARG_WINDING_RULE, windingRule)
				.build();
	}

	@Override
	public SampleCollection getSamples() {
		return (SampleCollection) super.getSamples();
	}

	public int getWindingRule() {
		return windingRule;
	}

	@Override
	protected void init(IArgs args) {
		super.init(args);
		setSamples(PathSamplesFormat.create(args).getSamples());
		// Without a windingRule in the args, the non-zero default set on the field stays.
		setWindingRule(ArgTools.getIntStrict(args, ARG_WINDING_RULE, getWindingRule()));
	}

	public void setWindingRule(int windingRule) {
		this.windingRule = windingRule;
	}

}
