package de.obvara.cwt.awt.image;

import de.obvara.cwt.image.IImage;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.cwt.image.IImageEntry;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * An {@link IImageContainer} reading its images with Java ImageIO. The data is read from the
 * locator once; images are decoded on request and kept.
 */
public class ImageIOImageContainer implements IImageContainer {

	/**
	 * One image of the container.
	 */
	protected class Entry implements IImageEntry {

		/**
		 * Position of this image in the container, counted from 0.
		 */
		private final int index;

		private CwtAwtImage image;

		protected Entry(int index) {
			super();
			this.index = index;
		}

		@Override
		public IImage asImage(Class<?> type) {
			// Only CwtAwtImage or one of its supertypes can be returned; any other type throws.
			if (!type.isAssignableFrom(CwtAwtImage.class)) {
				throw new IllegalArgumentException("image can't be represented as "
						+ type.getName());
			}
			return image;
		}

		@Override
		public IImageContainer getContainer() {
			return ImageIOImageContainer.this;
		}

		@Override
		public int getHeight() {
			return image.getHeight();
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public int getWidth() {
			return image.getWidth();
		}
	}

	/**
	 * Read the images at <code>locator</code>, the format is detected from the data.
	 */
	public static ImageIOImageContainer createFromLocator(ILocator locator)
			throws IOException {
		return createFromLocator(locator, null);
	}

	/**
	 * Read the images at <code>locator</code> in the ImageIO format <code>formatName</code>
	 * (such as "png" or "tiff"); <code>null</code> detects the format from the data.
	 * 
	 * @throws IOException
	 *             if the data can't be read or no reader handles it
	 */
	public static ImageIOImageContainer createFromLocator(ILocator locator,
			String formatName) throws IOException {
		InputStream is = locator.getInputStream();
		byte[] data;
		try {
			data = StreamTools.toByteArray(is);
		} finally {
			StreamTools.close(is);
		}
		return new ImageIOImageContainer(locator, data, formatName);
	}

	private final Entry[] entries;

	private final ILocator locator;

	private ImageReader reader;

	private ImageInputStream stream;

	protected ImageIOImageContainer(ILocator locator, byte[] data,
			String formatName) throws IOException {
		super();
		this.locator = locator;
		// The whole data is already in memory, so readers can probe it and seek in it freely.
		stream = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
		Iterator<ImageReader> readers = formatName == null ? ImageIO
				.getImageReaders(stream) : ImageIO
				.getImageReadersByFormatName(formatName);
		// a reader chosen by format name must also recognize the data
		while (readers.hasNext() && reader == null) {
			ImageReader candidate = readers.next();
			// A reader without a provider is taken without probing. Otherwise the provider must
			// accept the data, even when the reader was found by format name.
			if (candidate.getOriginatingProvider() == null
					|| candidate.getOriginatingProvider().canDecodeInput(stream)) {
				reader = candidate;
			}
		}
		if (reader == null) {
			stream.close();
			throw new IOException("no image reader for '" + locator.getFullName() + "'"
					+ (formatName == null ? "" : " as " + formatName));
		}
		// seekForwardOnly false lets images be read in any order; ignoreMetadata true skips the
		// metadata.
		reader.setInput(stream, false, true);
		int count;
		try {
			// allowSearch true may scan the whole stream to count the images.
			count = reader.getNumImages(true);
		} catch (IOException | RuntimeException e) {
			close();
			throw e instanceof IOException ? (IOException) e : new IOException(
					e.getMessage(), e);
		}
		// An empty container is refused, so entries always has at least one slot.
		if (count < 1) {
			close();
			throw new IOException("no image in '" + locator.getFullName() + "'");
		}
		// Slots stay null until getImageAt decodes that image.
		entries = new Entry[count];
	}

	@Override
	public void close() throws IOException {
		// Nulling the fields makes close safe to repeat and lets getImageAt detect a closed
		// container.
		if (reader != null) {
			reader.dispose();
			reader = null;
		}
		if (stream != null) {
			stream.close();
			stream = null;
		}
	}

	@Override
	public synchronized IImageEntry getImageAt(int index) throws IOException {
		if (index < 0 || index >= entries.length) {
			throw new IndexOutOfBoundsException("image " + index + " of "
					+ entries.length);
		}
		if (entries[index] == null) {
			// Images decoded before close stay available; only undecoded ones fail afterwards.
			if (reader == null) {
				throw new IOException("image container closed");
			}
			BufferedImage image = reader.read(index);
			Entry entry = new Entry(index);
			entry.image = new CwtAwtImage(image);
			entries[index] = entry;
		}
		return entries[index];
	}

	@Override
	public int getImageCount() {
		return entries.length;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

}
