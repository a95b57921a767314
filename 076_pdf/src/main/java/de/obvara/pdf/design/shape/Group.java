/*
 * Lays out and draws child shapes as one shape whose content rectangle is the union of the
 * children's rectangles. Children come from the "shapes" argument, as ready shapes or as argument
 * sets passed to Shape.create, or from addShape. With "implicitResize" each axis's resize is
 * replaced by a wrapper that derives its mode from the children on every query; switching it off
 * restores the replaced modes.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.tools.enumeration.common.EnumResize;
import de.obvara.tools.enumeration.common.IResize;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Group extends Shape {
	/**
	 * Recomputed on each call, so children added after installation still count.
	 */
	private class ImplicitResize implements IResize {
		public static Function<RectAlignment, IResize> HORIZONTAL = alignment -> {
			return alignment.getHorizontalResize();
		};
		public static Function<RectAlignment, IResize> VERTICAL = alignment -> {
			return alignment.getVerticalResize();
		};

		private Function<RectAlignment, IResize> direction;
		private IResize previousResize;

		public ImplicitResize(Function<RectAlignment, IResize> direction) {
			this.direction = direction;
			// The mode in place at creation answers when no rule below applies and is restored
			// when implicit resize is switched off.
			this.previousResize = direction.apply(Group.this.getAlignment());
		}

		protected IResize getDelegate() {
			if (Group.this.getShapes().isEmpty()) {
				return previousResize;
			}
			boolean anyInflate = false;
			boolean allDeflate = true;
			for (Shape shape : Group.this.getShapes()) {
				IResize childAlignment = direction.apply(shape.getAlignment());
				anyInflate = anyInflate || childAlignment.isEnclose() || childAlignment.isInflate();
				allDeflate = allDeflate
						&& (childAlignment.isDeflate() || childAlignment.isEnclose());
			}
			// A child that encloses or inflates makes the group inflate, and ENCLOSE if every
			// child also deflates or encloses: ENCLOSE and DEFLATE give ENCLOSE, INFLATE and
			// DEFLATE give INFLATE, two DEFLATE give DEFLATE; an empty group keeps previousResize.
			if (anyInflate) {
				if (allDeflate) {
					return EnumResize.ENCLOSE;
				} else {
					return EnumResize.INFLATE;
				}
			} else {
				if (allDeflate) {
					return EnumResize.DEFLATE;
				} else {
					return previousResize;
				}
			}
		}

		public IResize getPreviousResize() {
			return previousResize;
		}

		@Override
		public boolean isDeflate() {
			return getDelegate().isDeflate();
		}

		@Override
		public boolean isEnclose() {
			return getDelegate().isEnclose();
		}

		@Override
		public boolean isFill() {
			return getDelegate().isFill();
		}

		@Override
		public boolean isGrow() {
			return getDelegate().isGrow();
		}

		@Override
		public boolean isInflate() {
			return getDelegate().isInflate();
		}

		@Override
		public boolean isNever() {
			return getDelegate().isNever();
		}

		@Override
		public boolean isShrink() {
			return getDelegate().isShrink();
		}

	}

	public static final String ARG_IMPLICIT_RESIZE = "implicitResize";

	public static final String ARG_SHAPES = "shapes";

	public static final String TYPE = "group";

	public static Group create(IArgs args) {
		Group shape = new Group();
		shape.init(args);
		return shape;
	}

	private List<Shape> shapes = new ArrayList<Shape>();

	protected Group() {
	}

	public void addShape(Shape shape) {
		shapes.add(shape);
	}

	@Override
	protected void createContent(IDrawContext drawContext,
			Dimension2D containerSize) {
		Dimension2D tmpSize = (getSizeSpec() == null) ? containerSize
				: getSize();
		// Rectangle2D.union takes plain minimum and maximum coordinates, so this empty start keeps
		// the origin inside the result: one child at (5, 5) of size 10x10 gives (0, 0, 15, 15).
		Rectangle2D rect = new Rectangle2D.Double();
		for (Shape shape : shapes) {
			shape.layout(drawContext, tmpSize);
			Rectangle2D shapeRect = shape.getRect();
			rect = rect.createUnion(shapeRect);
		}
		setContentRect(rect);
	}

	@Override
	protected void drawContent(IDrawContext drawContext, CSCreator creator) {
		super.drawContent(drawContext, creator);
		// With siblings, each child is wrapped in save and restore so colours or line settings it
		// sets do not carry over to the next; a lone child skips the pair.
		boolean doSaveRestore = (shapes.size() > 1);
		for (Shape shape : shapes) {
			if (doSaveRestore) {
				creator.saveState();
			}
			shape.draw(drawContext, creator, getContentSize());
			if (doSaveRestore) {
				creator.restoreState();
			}
		}
	}

	@Override
	protected boolean getDefaultMoveContentToOrigin() {
		return false;
	}

	public List<Shape> getShapes() {
		return shapes;
	}

	@Override
	protected void init(IArgs args) {
		// Runs first so that setImplicitResize reads the alignment after base initialisation and
		// captures those modes for restoring.
		super.init(args);
		setImplicitResize(ArgTools.getBoolean(args, ARG_IMPLICIT_RESIZE, false));

		// Without "shapes" the default is the group's own list, still empty here, so nothing is
		// added; any element that is neither a Shape nor an IArgs throws IllegalArgumentException.
		List<?> list = ArgTools.getList(args, ARG_SHAPES, getShapes());
		for (Object element : list) {
			if (element instanceof Shape) {
				addShape((Shape) element);
			} else if (element instanceof IArgs) {
				addShape(Shape.create((IArgs) element));
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	public void setImplicitResize(boolean implicitResize) {
		if (implicitResize) {
			// An axis already holding a wrapper is left alone, so repeated calls never wrap a
			// wrapper and the original mode stays the one to restore.
			if (!(getAlignment().getHorizontalResize() instanceof ImplicitResize)) {
				getAlignment()
						.setHorizontalResize(
								new ImplicitResize(ImplicitResize.HORIZONTAL));
			}
			if (!(getAlignment().getVerticalResize() instanceof ImplicitResize)) {
				getAlignment()
						.setVerticalResize(
								new ImplicitResize(ImplicitResize.VERTICAL));
			}
		} else {
			if (getAlignment().getHorizontalResize() instanceof ImplicitResize) {
				ImplicitResize wrapper = (ImplicitResize) getAlignment()
						.getHorizontalResize();
				getAlignment().setHorizontalResize(wrapper.getPreviousResize());
			}
			if (getAlignment().getVerticalResize() instanceof ImplicitResize) {
				ImplicitResize wrapper = (ImplicitResize) getAlignment()
						.getVerticalResize();
				getAlignment().setVerticalResize(wrapper.getPreviousResize());
			}
		}
	}
}
