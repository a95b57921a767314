/*
 * Builds annotation controls from context tags whose keys start with the configured prefix plus a
 * dot, and adds them to an annotations aspect. The public collect resolves the "tags" expression
 * to a TagList, parses each matching tag value into args and finds or creates the control by name.
 * The protected collect then fills in the type, subtype, extra properties, callbacks and one page
 * appearance with a rectangle. Every value is read through getProperty, which checks the tag's
 * args, then its meta data, then a shared "template" from the collector args, and then a default.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.type.annotation.AnnotationsAspect;
import de.obvara.document.aspect.type.annotation.DtoAnnotationAppearance;
import de.obvara.document.aspect.type.annotation.DtoAnnotationControl;
import de.obvara.document.aspect.type.annotation.DtoRectangle;
import de.obvara.document.model.IDocument;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TagResolver;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.GeometryTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagList;
import de.obvara.tools.tag.TagTools;
import de.obvara.widget.common.WidgetTools;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation takes the definitions from annotation tags found in the
 * context ("tags" object).
 * <p>
 * Every annotation starts with a "tags.annot.key-value" tag, where "key-value"
 * can be a arbitrary string.
 * <p>
 * This key is per default the name of the annotation to create, it can be
 * overwritten with a "name" entry in the tag value.
 */
public class TagsAnnotationsCollector extends CommonAnnotationsCollector {

	private static final Logger Log = LoggerFactory
			.getLogger(TagsAnnotationsCollector.class);

	/**
	 * Names that collect turns into type, geometry, page or callbacks. Any tag entry not listed
	 * here and not starting with "on-" is copied onto the control as a plain property.
	 */
	private static final Set<String> KNOWN_PROPERTIES = new HashSet<>();
	static {
		Collections.addAll(KNOWN_PROPERTIES, new String[] { "name", "position",
				"size", "page", "type", "subType", "width", "height",
				"callbacks" });
	}

	/**
	 * With the default "annot", a key such as "annot.sig1" is processed and a key such as
	 * "annotation.x" is skipped.
	 */
	private String tagPrefix = "annot";

	/**
	 * Updates a control that is new or already exists. Type and subtype fall back to the control's
	 * current values, so defaults set by the caller or an earlier tag stay when the tag gives
	 * none.
	 */
	protected void collect(DtoAnnotationControl control, Tag tag,
			IArgs tagArgs, IArgs template) {

		String type = getProperty(tag, tagArgs, template, "type",
				control.getType());
		String subType = getProperty(tag, tagArgs, template, "subType",
				control.getSubType());
		control.setType(type);
		control.setSubType(subType);
		// Sets "signed" to false only when it is absent, so an existing value is kept. A "signed"
		// entry in the tag args is applied after this by the loop below.
		if ("Sig".equals(subType) && (control.getProperty("signed") == null)) {
			control.setProperty("signed", false);
		}

		for (IArgs.IBinding binding : tagArgs) {
			String propertyName = binding.getName();
			if (KNOWN_PROPERTIES.contains(propertyName)) {
				continue;
			}
			// Entries prefixed "on-" are not stored as properties. The full tagArgs is passed to
			// WidgetTools.defineCallbacks afterwards.
			if (propertyName.startsWith("on-")) {
				continue;
			}
			Object propertyValue = binding.getValue();
			control.setProperty(propertyName, propertyValue);
		}
		WidgetTools.defineCallbacks(control, tagArgs);

		Point2D positionPoint = new Point2D.Float(0, 0);
		String position = getProperty(tag, tagArgs, template, "position", null);
		String size = getProperty(tag, tagArgs, template, "size", null);
		// The page defaults to "0" and is parsed with Integer.parseInt further down. A non-numeric
		// page throws NumberFormatException, and the caller's loop does not catch it.
		String pageName = getProperty(tag, tagArgs, template, "page", "0");

		// position has precedence, use llx, lly otherwise
		if (!StringTools.isEmpty(position)) {
			positionPoint = GeometryTools.parsePoint(position);
		} else {
			// Used only when "position" is empty. Each coordinate defaults to 0, and
			// Float.parseFloat throws on text that is not a number.
			String llx = getProperty(tag, tagArgs, template, "llx", "0");
			String lly = getProperty(tag, tagArgs, template, "lly", "0");
			positionPoint.setLocation(Float.parseFloat(llx),
					Float.parseFloat(lly));
		}

		// size has precedence, use width, height otherwise
		Point2D sizePoint = new Point2D.Float(0, 0);
		if (!StringTools.isEmpty(size)) {
			sizePoint = GeometryTools.parsePoint(size);
		} else {
			// Each dimension falls back on its own. For example, width "50" with no height gives a
			// 50 x 100 rectangle.
			String width = getProperty(tag, tagArgs, template, "width", "100");
			String height = getProperty(tag, tagArgs, template, "height", "100");
			sizePoint.setLocation(Float.parseFloat(width),
					Float.parseFloat(height));
		}

		// Position becomes the rectangle's x/y and the size point's x/y become its width/height.
		DtoRectangle dtoRect = new DtoRectangle();
		dtoRect.setX((float) positionPoint.getX());
		dtoRect.setY((float) positionPoint.getY());
		dtoRect.setWidth((float) sizePoint.getX());
		dtoRect.setHeight((float) sizePoint.getY());

		int index = Integer.parseInt(pageName);
		DtoAnnotationAppearance appearance = new DtoAnnotationAppearance();
		appearance.setPage(index);
		appearance.setRectangle(dtoRect);
		control.addAppearance(appearance);
	}

	/**
	 * Each matching tag adds one appearance to its control. Two tags that resolve to the same name
	 * therefore give one control with two appearances.
	 */
	@Override
	public void collect(IDocument document, AnnotationsAspect aspect) {

		TagList tags = createTagList();
		// A missing or non-list "tags" object ends collection quietly and adds nothing to the
		// aspect.
		if (tags == null) {
			Log.debug("TagsAnnotationCollector no tags found");
			return;
		}
		Predicate<DtoAnnotationControl> filter = createFilter(getArgs());
		// The template gives every tag the same fallback values after its own args and meta data.
		IArgs template = ArgTools.getArgs(getArgs(), "template", Args.create());

		for (Tag tag : tags.getTags()) {
			if (StringTools.isEmpty(tag.getKey())) {
				continue;
			}
			// The dot is required, so a tag keyed exactly "annot" is skipped.
			if (!tag.getKey().startsWith(getTagPrefix() + ".")) {
				continue;
			}

			IArgs tagArgs = null;
			// A value that cannot be parsed is logged and treated as empty args. The annotation is
			// still built from meta data, the template and the defaults.
			try {
				tagArgs = ArgTools.toArgs(tag.getValue());
			} catch (Exception e) {
				Throwable unwrapped = ExceptionTools.unwrap(e);
				String errorMsg = ExceptionTools.getMessage(unwrapped);
				Log.warn("TagsAnnotationCollector failed to parse {} ({})",
						tag.getValue(), errorMsg);
			}
			if (tagArgs == null) {
				tagArgs = Args.create();
			}

			// Strips the prefix and the dot, so "annot.sig1" gives "sig1", which is used as the
			// name unless a "name" value is found.
			String suffix = tag.getKey().substring(getTagPrefix().length() + 1);
			String name = getProperty(tag, tagArgs, template, "name", suffix);

			DtoAnnotationControl control = aspect.getAnnotationControl(name);
			if (control == null) {
				// Controls created here default to a Widget of subtype Sig. A type or subType
				// found for the tag replaces these defaults in collect.
				control = new DtoAnnotationControl(name);
				// default
				control.setType("Widget");
				control.setSubType("Sig");
			}
			collect(control, tag, tagArgs, template);
			addIfApplicable(aspect, filter, control);
		}
	}

	/**
	 * Evaluates "tags" in UNTRUSTED mode. A wrong result type or any exception returns null rather
	 * than failing the whole collection.
	 */
	protected TagList createTagList() {
		try {
			Object resolver = ExpressionEvaluator.get(Mode.UNTRUSTED)
					.evaluate("tags", Args.create());
			if (!(resolver instanceof TagResolver)) {
				return null;
			}
			Object target = ((TagResolver) resolver).getObject();
			if (!(target instanceof TagList)) {
				return null;
			}
			return (TagList) target;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An empty string counts as missing at each step. For example, "" in the args with meta "200"
	 * returns "200". The template lookup is the last step, and its default is returned when the
	 * template lacks the property.
	 */
	protected String getProperty(Tag tag, IArgs annotationArgs, IArgs template,
			String property, String defaultValue) {

		String value = ArgTools.getString(annotationArgs, property, null);
		if (StringTools.isEmpty(value)) {
			Object tmpValue = TagTools.getTagMeta(tag, property, null);
			value = (tmpValue == null) ? null : tmpValue.toString();
		}
		if (StringTools.isEmpty(value)) {
			value = ArgTools.getString(template, property, defaultValue);
		}
		return value;
	}

	public String getTagPrefix() {
		return tagPrefix;
	}

	/**
	 * Returns null when no tag has the key.
	 */
	protected String getTagValue(TagList tags, String key) {
		return TagTools.getTagValue(tags, key, null);
	}

	/**
	 * Rejects null or empty values, so the key check in collect always compares against a
	 * non-empty prefix.
	 */
	public void setTagPrefix(String tagPrefix) {
		if (StringTools.isEmpty(tagPrefix)) {
			throw new IllegalArgumentException("tagPrefix cannot be empty");
		}
		this.tagPrefix = tagPrefix;
	}

}
