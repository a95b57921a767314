package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TagResolver;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.GeometryTools;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagList;
import de.obvara.tools.tag.TagTools;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This strategy creates fields matching the fully qualified annotation name
 * (using field hierarchies). The field definition itself does not contain any
 * information with which the field is to be filled. The names for these fields
 * are built generically from tags into the appropriate hierarchy. Since the
 * field definition does not contain all the necessary information, it is the
 * responsibility of the strategy to search for the correct parameters.
 * 
 */
public class TagsFieldDefinitionStrategy extends CommonFieldDefinitionStrategy {

	final private static Logger Log = LoggerFactory
			.getLogger(TagsFieldDefinitionStrategy.class);

	private String tagPrefix = "annot";

	/**
	 * Resolve the simple expression arguments found in the current tag.
	 * 
	 * If parsing fails, an {@link IllegalArgumentException} is thrown.
	 * 
	 * <p>
	 * It is <em>not</em> guaranteed that the returned args are stable. If the
	 * tag value yields no args, a new {@link Args} object is created every
	 * time calling this method.
	 * 
	 * @param tag
	 * 
	 * @return
	 */
	protected IArgs createAnnotationArgs(Tag tag) {
		// A null result from parsing is replaced by a new empty Args, so callers can always put
		// values into the returned args.
		IArgs annotationArgs = null;

		try {
			annotationArgs = ArgTools.toArgs(tag.getValue());
			Log.trace("tag {} parsed args {}", tag.getKey(), annotationArgs);
		} catch (Exception e) {
			throw new IllegalArgumentException("failed to parse '"
					+ tag.getValue() + "'", e);
		}

		if (annotationArgs == null) {
			annotationArgs = Args.create();
		}
		return annotationArgs;
	}

	/**
	 * Fill the annotationDefinitions list with the new created
	 * AnnotationDefinition.
	 * 
	 * @param fieldDefinition
	 * @param annotationDefinitions
	 */
	protected void createAnnotationDefinitionFromTags(PDDocument doc,
			IFieldDefinition fieldDefinition,
			List<AnnotationDefinition> annotationDefinitions) {
		// Only tags whose key starts with the prefix plus a dot are considered; with the default
		// prefix "annot" a key "annot.sig" matches while "annotation" and "annot" do not.
		String fieldName = fieldDefinition.createFieldName();
		TagList tags = createTagList(doc);
		if (tags != null) {
			for (Tag tag : tags.getTags()) {
				if (tag.getKey() == null
						|| !tag.getKey().startsWith(getTagPrefix() + ".")) {
					continue;
				}

				IArgs annotationArgs = createAnnotationArgs(tag);
				// The template is a fresh empty Args per tag, so in this class only the supplied
				// defaults take effect at the last lookup level.
				IArgs template = Args.create();

				String name = getProperty(tag, annotationArgs, template,
						"name", createAnnotationNameDefault(tag));
				// A tag contributes only when its resolved name equals the field name, so one
				// field definition can collect several annotations from several tags.
				if (LangTools.equals(fieldName, name)) {
					// We now can fill the rest of the AnnotationArgs from other
					// place.
					fillAnnotationArgs(annotationArgs, tag, template, name);

					AnnotationDefinition annotDef = createAnnotationDefinition(
							fieldDefinition, annotationArgs);
					annotationDefinitions.add(annotDef);
				}
			}
		}
	}

	protected String createAnnotationNameDefault(Tag tag) {
		// The prefix length plus one skips the separating dot; for "annot.sig" the default name is
		// "sig". A key no longer than "annot." yields null.
		int tagPrefixLength = getTagPrefix().length() + 1;
		if (tag.getKey().length() > tagPrefixLength) {
			return tag.getKey().substring(tagPrefixLength);
		}
		return null;
	}

	@Override
	public PDAcroFormField createField(PDDocument doc,
			IFieldDefinition fieldDefinition) {
		if (doc == null) {
			return null;
		}

		// Get the annotations to be added;
		List<AnnotationDefinition> annotationDefinitions = new ArrayList<AnnotationDefinition>();
		createAnnotationDefinitionFromTags(doc, fieldDefinition,
				annotationDefinitions);
		// No matching tag means no field is created, and endorsement definitions are only added
		// after at least one tag matched.
		if (annotationDefinitions.isEmpty()) {
			return null;
		}
		createAnnotationDefinitionsFromEndorsement(fieldDefinition,
				annotationDefinitions);
		return createField(doc, fieldDefinition, annotationDefinitions);
	}

	/**
	 * Retreive the current tag list from the document. We first find the list
	 * in the document tags. If not present, we may find it in the expression
	 * evaluator.
	 * 
	 * @param doc
	 * @return A TagList or null
	 */
	protected TagList createTagList(PDDocument doc) {
		// Document tags take precedence; the expression evaluator is only asked when the document
		// has no tags at all.
		List<Tag> tags = TagTools.getTagList(doc);
		if (!tags.isEmpty()) {
			return new TagList(tags);
		}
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
	 * Fill all the missing properties in the arg (AnnotationDefinition). Look
	 * in the order: arg, tag, and template.
	 * 
	 * <p>
	 * The algorithm finally also calculates the rectangular coordinates from
	 * the found information.
	 * 
	 * <p>
	 * <ol>
	 * <li>"name" is set to the authoritative value and does not take part in
	 * lookups</li>
	 * <li>if "position" or "size" is found any other values for "llx", "lly",
	 * "width" or "height" are ignored (maybe "pageRange" exists as well)</li>
	 * </ol>
	 * 
	 * 
	 * @param annotationArgs
	 * @param tag
	 * @param template
	 * @param name
	 *            Authoritative name
	 */
	protected void fillAnnotationArgs(IArgs annotationArgs, Tag tag,
			IArgs template, String name) {

		// The name is written first so later lookups of "name" in the args see the authoritative
		// value.
		annotationArgs.put("name", name);

		String position = getProperty(tag, annotationArgs, template,
				"position", null);
		String size = getProperty(tag, annotationArgs, template, "size", null);
		String page = getProperty(tag, annotationArgs, template, "page", "0");
		// A "pageRange" in the args wins; otherwise the resolved page is used, which defaults to
		// "0".
		String pageRange = ArgTools.getString(annotationArgs, "pageRange",
				page);

		// "position" replaces "llx" and "lly" entirely; they are read only when "position" is
		// empty, each defaulting to "0".
		Point2D positionPoint = new Point2D.Float(0, 0);
		if (!StringTools.isEmpty(position)) {
			positionPoint = GeometryTools.parsePoint(position);
		} else {
			String llx = getProperty(tag, annotationArgs, template, "llx", "0");
			String lly = getProperty(tag, annotationArgs, template, "lly", "0");
			// Float.parseFloat throws NumberFormatException for non numeric input, which
			// propagates to the caller.
			positionPoint.setLocation(Float.parseFloat(llx),
					Float.parseFloat(lly));
		}

		Point2D sizePoint = new Point2D.Float(0, 0);
		if (!StringTools.isEmpty(size)) {
			sizePoint = GeometryTools.parsePoint(size);
		} else {
			// Without "size", width and height default to 100 each.
			String width = getProperty(tag, annotationArgs, template, "width",
					"100");
			String height = getProperty(tag, annotationArgs, template,
					"height", "100");
			sizePoint.setLocation(Float.parseFloat(width),
					Float.parseFloat(height));
		}

		// Position and size are stored as "x*y" strings, for example "10.0*20.0" for a point at
		// 10, 20.
		annotationArgs.put("position", positionPoint.getX() + "*"
				+ positionPoint.getY());
		annotationArgs.put("size", sizePoint.getX() + "*" + sizePoint.getY());
		annotationArgs.put("pageRange", pageRange);
	}

	/**
	 * Returns the first non empty String value found when searching in the
	 * following order: in the annotation args, in the tag meta data, in the
	 * template.
	 * 
	 * @param tag
	 *            Tag to look int
	 * @param annotationArgs
	 *            Args to look into
	 * @param template
	 *            Template to to in.
	 * @param property
	 *            The property to be found
	 * @param defaultValue
	 *            A default value to be used if not found
	 * 
	 * @return The found value or defaultValue
	 */
	protected String getProperty(Tag tag, IArgs annotationArgs, IArgs template,
			String property, String defaultValue) {

		// Empty strings count as absent at each level, so an empty arg value falls through to the
		// tag meta data and then to the template.
		String value = ArgTools.getString(annotationArgs, property, null);
		if (StringTools.isEmpty(value)) {
			Object tmpValue = TagTools.getTagMeta(tag, property, null);
			value = (tmpValue == null) ? null : tmpValue.toString();
		}
		if (StringTools.isEmpty(value)) {
			// The default value is returned only when neither the args nor the tag supply a non
			// empty value.
			value = ArgTools.getString(template, property, defaultValue);
		}
		return value;
	}

	public String getTagPrefix() {
		return tagPrefix;
	}

	public void setTagPrefix(String tagPrefix) {
		this.tagPrefix = tagPrefix;
	}

}
