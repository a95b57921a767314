package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.type.annotation.AnnotationsAspect;
import de.obvara.document.aspect.type.annotation.DtoAnnotationControl;
import de.obvara.document.aspect.type.annotation.DtoRectangle;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.string.StringTools;

import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Base for collectors that sort annotation controls into matching and merely known ones using the
 * "filter" argument.
 */
public abstract class CommonAnnotationsCollector implements IAnnotationCollector, IArgsAccess {

	private IArgs args;

	/**
	 * Controls that fail the filter are still recorded as known rather than dropped.
	 */
	protected void addIfApplicable(AnnotationsAspect aspect, Predicate<DtoAnnotationControl> filter,
			DtoAnnotationControl control) {
		if (filter.test(control)) {
			aspect.addAnnotationControl(control);
		} else {
			aspect.addKnownAnnotationControl(control);
		}
	}

	/**
	 * Without "filter" every control matches. Only a filter holding a "match" map is supported;
	 * any other shape throws. Every match entry must hold for a control to pass.
	 */
	protected Predicate<DtoAnnotationControl> createFilter(IArgs args) {
		Object argFilter = args.get("filter");
		if (argFilter == null) {
			return new Predicate<DtoAnnotationControl>() {

				@Override
				public boolean test(DtoAnnotationControl t) {
					return true;// param not provided
				}
			};
		}

		if (argFilter instanceof IArgs) {
			Object argMatch = ((IArgs) argFilter).get("match");
			if (argMatch instanceof IArgs) {
				return new Predicate<DtoAnnotationControl>() {

					@Override
					public boolean test(DtoAnnotationControl t) {
						for (IArgs.IBinding binding : (IArgs) argMatch) {
							String name = binding.getName();
							Object value = binding.getValue();
							if (!evaluateFieldPredicate(t.getProperty(name), value)) {
								return false;
							}
						}
						return true;
					}
				};
			}
		}
		throw new IllegalArgumentException("filter type not supported");
	}

	/**
	 * Create a {@link DtoRectangle} from a given {@link CDSRectangle} and a
	 * given {@link PDPage}.
	 * <p>
	 * <code>applyPageSpace()</code> will be done automatically.
	 * 
	 * @param page The PDPage to use
	 * @param rect The CDSRectangle to transform
	 * @return A DtoRectangle in pagespace
	 */
	protected DtoRectangle createRectangle(PDPage page, CDSRectangle rect) {
		CDSRectangle tmpRect = PDFGeometryTools.applyPageSpace(page, rect);
		return new DtoRectangle(tmpRect.getLowerLeftX(), tmpRect.getLowerLeftY(), tmpRect.getWidth(), tmpRect.getHeight());
	}

	/**
	 * Leading exclamation mark means: NOT matches.
	 * 
	 * @param actual
	 * @param compare
	 * @return Success of the match.
	 */
	protected boolean evaluateFieldPredicate(Object actual, Object compare) {
		if (compare == null) {
			return true; // no filter
		}
		// Non-string compare values are matched by their string form.
		String string = String.valueOf(compare);
		if (StringTools.isEmpty(string)) {
			return true; // no filter
		}
		if (actual == null) {
			return false; // absent field
		}
		if (string.startsWith("!")) {
			return !Pattern.matches(string.substring(1), actual.toString());
		}
		return Pattern.matches(string, actual.toString());
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

}
