package de.obvara.viewer.common;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.IViewerPage;

import java.awt.geom.AffineTransform;

/**
 * Base implementation of a viewer page with the following required properties:
 * <ul>
 * <li>{@link #getIndex()}: Either to be set during creation or to be provided
 * by the corresponding model implementation
 * <li>{@link #getImpl()}: Either to be created or set during creation
 * </ul>
 * <p>
 * 
 * @param <PI>
 *            the implementation type of the corresponding page model
 * 
 */
abstract public class CommonViewerPage<PI> implements IViewerPage<PI> {

	private double height;

	private final PI model;

	private final int index;

	private final AffineTransform transform;

	private final IPagedViewer<?, ?, ?, ?> viewer;

	private double width;

	/**
	 * Create a page with a viewer-managed model.
	 * 
	 * @param viewer
	 * @param index
	 */
	public CommonViewerPage(IPagedViewer<?, ?, ?, ?> viewer, int index) {
		super();
		this.viewer = viewer;
		this.index = index;
		// A null model means getImpl asks the viewer for the page implementation by index each
		// time.
		model = null;
		transform = new AffineTransform();
		// Called last, after all fields are set; subclasses are expected to set width and height
		// here.
		init();
	}

	/**
	 * Create a page with an externally managed model.
	 * 
	 * @param viewer
	 * @param model
	 */
	public CommonViewerPage(IPagedViewer<?, ?, ?, ?> viewer, PI model) {
		super();
		this.viewer = viewer;
		this.model = model;
		// Index -1 marks an externally managed model; getIndex then delegates to getModelIndex.
		this.index = -1;
		transform = new AffineTransform();
		init();
	}

	public double getHeight() {
		return height;
	}

	@SuppressWarnings("unchecked")
	public PI getImpl() {
		// TODO can be moved to super class?
		if (model == null) {
			// Only valid with the index constructor, or when getModelIndex is overridden.
			return (PI) getViewer().getPageImpl(getIndex());
		}
		return model;
	}

	public int getIndex() {
		if (index == -1) {
			// Throws UnsupportedOperationException unless a subclass overrides getModelIndex.
			return getModelIndex();
		}
		return index;
	}

	/**
	 * The model index. Only to be implemented if index is not set in
	 * constructor.
	 * 
	 * @return
	 */
	protected int getModelIndex() {
		throw new UnsupportedOperationException();
	}

	public AffineTransform getTransform() {
		return transform;
	}

	public IPagedViewer<?, ?, ?, ?> getViewer() {
		return viewer;
	}

	public double getWidth() {
		return width;
	}

	protected abstract void init();

	public void paintFast(IGraphicsContext gc) {
		// TODO: Generic implementation
		throw new UnsupportedOperationException();
	}

	public void paintSlow(IGraphicsContext gc) {
		// TODO: Generic implementation
		throw new UnsupportedOperationException();
	}

	public void render(IGraphicsContext gc) {
		// TODO: Generic implementation
		throw new UnsupportedOperationException();
	}

	protected void setHeight(double height) {
		this.height = height;
	}

	protected void setWidth(double width) {
		this.width = width;
	}

}
