/*
 * Static helpers that turn interpreter arguments into PDF objects: field and markup references,
 * page lists, page index lists, page sizes and single page positions. Callers pass an IArgs of
 * named options, and the page helpers read their keys combined with a caller-given prefix through
 * ArgTools.prefix. getFieldReference builds a new field by checking position, rotate, size and
 * page range in that order, each falling back to defaultOptions when invalid, or builds an
 * existing-field lookup, and writes the result back into the arguments under the same key.
 * getPageRange and getPageRangeIndices read numeric specs as 0-based indices, with the keywords
 * first, last and all choosing fixed pages.
 */
package com.rentatix.document.pdf;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.design.markup.CommonMarkupReference;
import de.obvara.pdf.design.markup.ExistingAnnotationReference;
import de.obvara.pdf.design.markup.IMarkupReference;
import de.obvara.pdf.design.markup.NewAnnotationReference;
import de.obvara.pdf.app.page.MultiPageSelector;
import de.obvara.pdf.app.page.PageSelector;
import de.obvara.pdf.design.widget.CommonFieldReference;
import de.obvara.pdf.design.widget.ExistingFieldReference;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageProcessorTools {

	// keys for named attributes
	public static final String ARG_HALIGN = "hAlign";
	public static final String ARG_VALIGN = "vAlign";
	public static final String ARG_VISIBLE = "visible";

	public static final String ARG_UNIT = "unit";

	/**
	 * Values that can be passed as the prefix argument of the page helpers to read prefixed keys.
	 */
	public static final String PREFIX_DOCUMENT = "document";
	public static final String PREFIX_SOURCEDOCUMENT = "sourceDocument";

	// keys for field creation
	public static final String ARG_CREATE = "create";
	public static final String ARG_POSITION = "position";
	public static final String ARG_SIZE = "size";
	public static final String ARG_FIELDTYPE = "fieldType";
	public static final String ARG_PAGERANGE = "pageRange";
	public static final String ARG_PAGECOUNT = "pageCount";
	public static final String ARG_PAGESIZE = "pageSize";
	public static final String ARG_LAYOUT = "layout";
	public static final String ARG_BEFOREAFTER = "beforeAfter";
	public static final String ARG_PAGE = "page";
	public static final String ARG_FIELDNAME = "fieldName";
	public static final String ARG_UNIQUENAME = "uniqueName";
	public static final String ARG_PAGEROTATION = "pageRotation";
	public static final String ARG_CREATEONLY = "createOnly";
	public static final String ARG_ADJUSTFORROTATE = "adjustForRotate";
	public static final String ARG_STAMPNAME = "stampName";
	public static final String ARG_ROTATE = "rotate";
	public static final String ARG_SUBTYPE = "subType";
	public static final String ARG_NAME = "name";
	public static final String ARG_SOURCEDOCUMENT = "sourceDocument";
	public static final String ARG_DOCUMENT = "document";
	public static final String ARG_DESTINATIONDOCUMENT = "destinationDocument";

	public static final String LAYOUT_FLOATING = "floating";

	// values for named attributes
	public static final String VALUE_BEFOREAFTER_BEFORE = "before";
	public static final String VALUE_BEFOREAFTER_AFTER = "after";
	public static final String VALUE_PAGE_LAST = "last";
	public static final String VALUE_PAGE_FIRST = "first";
	public static final String VALUE_PAGE_CURRENT = "current";
	public static final String VALUE_PAGERANGE_ALL = "all";
	/**
	 * These are the same words as the page keywords; the page range helpers match them by exact,
	 * case-sensitive equals.
	 */
	public static final String VALUE_PAGERANGE_FIRST = "first";
	public static final String VALUE_PAGERANGE_LAST = "last";
	public static final String VALUE_PAGERANGE_CURRENT = "current";

	// default values
	public static final String DEFAULT_BEFOREAFTER = VALUE_BEFOREAFTER_AFTER;
	public static final String DEFAULT_PAGE = VALUE_PAGE_LAST;
	public static final String DEFAULT_PAGERANGE = VALUE_PAGERANGE_ALL;
	public static final String DEFAULT_PAGERANGEVALUE = "0";

	/**
	 * Source of the localized error texts reported when a numeric page range fails to parse.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Adds one to an integer string, turning a 0-based index into a 1-based one, so "4" becomes
	 * "5". Input that NumberParser rejects with an IOException gives "1", the first page in
	 * 1-based terms; a null str throws NullPointerException from trim.
	 */
	public static String convertBase0to1(String str) {
		try {
			NumberWrapper value = NumberParser.parseInteger(str.trim());
			value.increment(1);
			return value.toString();
		} catch (IOException e) {
			// NOP
		}
		return "1";
	}

	/**
	 * Subtracts one from an integer string, so "5" becomes "4". Unparsable input gives "0", the
	 * first page in 0-based terms, while "0" itself becomes "-1".
	 */
	public static String convertBase1to0(String str) {
		try {
			NumberWrapper value = NumberParser.parseInteger(str.trim());
			value.increment(-1);
			return value.toString();
		} catch (IOException e) {
			// NOP
		}
		return "0";
	}

	/**
	 * Asks the document for an IRangeContextFactory adapter and lets it build the context; returns
	 * null when the document offers no such adapter.
	 */
	public static IRangeContext createRangeContext(IDocument document) {
		IRangeContextFactory contextFactory = AdapterTools
				.getAdapter(document, IRangeContextFactory.class, null);
		if (contextFactory == null) {
			return null;
		}
		return contextFactory.createRangeContext(document);
	}

	/**
	 * Resolves the value stored under key into a field reference. A null state, a null value or an
	 * empty string gives defaultValue; a non-empty string is parsed into options, and a Map is
	 * wrapped as Args. Any other value type returns null.
	 */
	public static IFieldReference getFieldReference(IArgs interpreterState,
			String key, IFieldReference defaultValue, PDDocument document,
			IRangeContext rangeContext, Map defaultOptions, Map overrideOptions)
			throws ConversionException {
		if (interpreterState == null) {
			return defaultValue;
		}
		Object value = interpreterState.get(key);
		if (value == null) {
			return defaultValue;
		} else if (value instanceof IFieldReference) {
			// An existing reference goes through createInContext when a document is given, and is
			// returned without being written back to interpreterState, unlike newly built ones.
			if (document != null) {
				return ((IFieldReference) value).createInContext(document);
			}
			return (IFieldReference) value;
		} else if (value instanceof String) {
			// convert to an options map
			if (StringTools.isEmpty((String) value)) {
				// the empty option - return default
				return defaultValue;
			}
			// If the parsed result is neither a Map nor an IArgs, the method ends by returning
			// null.
			value = ArgTools.toArgs(value);
		}

		if (value instanceof Map) {
			value = new Args((Map) value);
		}
		if (value instanceof IArgs) {
			IArgs fieldOptions = (IArgs) value;
			// Overrides are written into the parsed options object itself, so they win over the
			// given values and are also kept in the attributes stored on the reference below.
			if (overrideOptions != null) {
				ArgTools.putAll(fieldOptions, overrideOptions);
			}
			if (defaultOptions != null) {
				// With defaults, a fresh Args is seeded from defaultOptions and overlaid with the
				// overridden values, so precedence is overrides, then given values, then defaults;
				// e.g. defaults size 100 50, value size 20 10 and override visible false give size
				// 20 10 and visible false.
				fieldOptions = new Args(defaultOptions);
				ArgTools.putAll(fieldOptions, (IArgs) value);
			}

			IFieldReference newFieldReference = null;
			boolean create = ArgTools.getBool(fieldOptions, ARG_CREATE, false);
			boolean createOnly = ArgTools.getBool(fieldOptions, ARG_CREATEONLY, false);

			if (create) {
				// new field reference
				String fieldType = ArgTools.getString(fieldOptions,
						ARG_FIELDTYPE, PDAcroFormField.CN_FT_Sig.stringValue());
				// The field type defaults to PDAcroFormField.CN_FT_Sig when fieldType is absent.
				NewFieldReference newReference = new NewFieldReference(document,
						fieldType);
				boolean visible = ArgTools.getBool(fieldOptions, ARG_VISIBLE,
						true);
				newReference.setVisible(visible);
				// Unit, position, rotate, size, alignment and adjustForRotate are read only for
				// visible fields; an invisible field gets only a page range.
				if (visible) {
					// placement with respect to given rotation
					EnumDistanceUnit distanceUnit = ArgTools.getEnumItem(
							fieldOptions, EnumDistanceUnit.META, ARG_UNIT,
							EnumDistanceUnit.POINT.getId());
					// The unit defaults to POINT when unit is absent.
					newReference.setDistanceUnit(distanceUnit);
					// Position is checked first, so a bad position throws before rotate or size is
					// read.
					initFieldReferencePosition(fieldOptions, newReference,
							defaultOptions);
					// The floating layout (ARG_LAYOUT LAYOUT_FLOATING) of the older field reference
					// has no counterpart in the current NewFieldReference, so it is not applied.
					// Throws if rotate is not a multiple of 90 and no valid default exists, which
					// aborts field creation before size is applied.
					validateRotate(fieldOptions, defaultOptions);
					initFieldReferenceSize(fieldOptions, newReference,
							defaultOptions);

					EnumHAlign hAlign = ArgTools.getEnumItem(
							fieldOptions, EnumHAlign.META, ARG_HALIGN,
							EnumHAlign.LEFT);
					// RIGHT maps to END and CENTER to CENTER; LEFT, the default, and any other
					// value map to START.
					newReference.setHAlign(hAlign == EnumHAlign.RIGHT ? EnumAlignment.END
							: hAlign == EnumHAlign.CENTER ? EnumAlignment.CENTER : EnumAlignment.START);
					EnumVAlign vAlign = ArgTools.getEnumItem(
							fieldOptions, EnumVAlign.META, ARG_VALIGN,
							EnumVAlign.BOTTOM);
					// TOP maps to END and CENTER to CENTER; BOTTOM, the default, and any other
					// value map to START, so START means the bottom edge here.
					newReference.setVAlign(vAlign == EnumVAlign.TOP ? EnumAlignment.END
							: vAlign == EnumVAlign.CENTER ? EnumAlignment.CENTER : EnumAlignment.START);
					boolean adjustForRotate = ArgTools.getBoolean(
							fieldOptions, ARG_ADJUSTFORROTATE, false);
					newReference.setAdjustForRotate(adjustForRotate);
				}
				// The page range is resolved for visible and invisible fields alike and throws
				// when neither the given nor the default range selects a page.
				initFieldReferencePageRange(fieldOptions, newReference,
						rangeContext, defaultOptions);
				newFieldReference = newReference;
			} else if (createOnly) {
				return null;
			} else {
				// look up existing field reference
				newFieldReference = new ExistingFieldReference(document);
			}
			// The cast needs both reference kinds built above to be CommonFieldReference subtypes;
			// it gives access to the unique-name and attribute setters.
			CommonFieldReference fieldReference = (CommonFieldReference) newFieldReference;
			fieldReference.setUniqueName(ArgTools.getString(fieldOptions,
					ARG_UNIQUENAME, null));

			// store the original attributes
			fieldReference.setAttributes(ArgTools.toMapDeep((IArgs) value));
			// The built reference replaces the raw options under key, so a later call with the
			// same state takes the IFieldReference branch and reuses it instead of building
			// another field.
			interpreterState.put(key,newFieldReference);
			return newFieldReference;
		}
		// Reached when a string parses to something that is neither a Map nor an IArgs.
		return null;
	}

	/**
	 * Builds a markup reference from the options under key, like getFieldReference but with no
	 * string parsing, no validation fallbacks and no write-back to interpreterState. A string or
	 * any other non-map value returns null, and an existing IMarkupReference is returned as it is,
	 * without a document context.
	 */
	public static IMarkupReference getMarkupReference(IArgs interpreterState,
			String key, IMarkupReference defaultValue, PDDocument document,
			IRangeContext rangeContext, Map defaultOptions, Map overrideOptions) {
		if (interpreterState == null) {
			return defaultValue;
		}
		Object value = interpreterState.get(key);
		if (value == null) {
			return defaultValue;
		} else if (value instanceof IMarkupReference) {
			return (IMarkupReference) value;
		}

		Map attributes;
		if (value instanceof IArgs) {
			// A plain Map is used as it is, so the overrides put below land in the caller's own
			// map.
			attributes = ArgTools.toMap((IArgs) value);
		} else if (value instanceof Map) {
			attributes = (Map) value;
		} else {
			return null;
		}
		if (overrideOptions != null) {
			attributes.putAll(overrideOptions);
		}
		IArgs markupOptions = new Args(attributes);
		// Defaults only fill keys still missing, giving the same precedence as for fields:
		// overrides, then given values, then defaults.
		if (defaultOptions != null) {
			// markupOptions has overrides
			ArgTools.putAllIfAbsent(markupOptions, defaultOptions);
		}
		IMarkupReference newMarkupReference = null;
		boolean create = ArgTools.getBool(markupOptions, ARG_CREATE, false);
		// Without create, the result is always an existing-annotation lookup; there is no
		// createOnly option for markups.
		if (create) {
			// new markup reference
			String subType = ArgTools.getString(markupOptions, ARG_SUBTYPE,
					"Stamp");
			NewAnnotationReference newReference = new NewAnnotationReference(
					document, subType);
			EnumDistanceUnit distanceUnit = ArgTools.getEnumItem(
					markupOptions, EnumDistanceUnit.META, ARG_UNIT,
					EnumDistanceUnit.POINT.getId());
			newReference.setDistanceUnit(distanceUnit);
			// Position and size are taken as getPoint returns them, with null defaults and no
			// fallback to defaultOptions and no error, unlike fields.
			Point2D position = ArgTools.getPoint(markupOptions, ARG_POSITION,
					null);
			newReference.setPositionScaled(position);
			Point2D size = ArgTools.getPoint(markupOptions, ARG_SIZE, null);
			newReference.setSizeScaled(size);
			boolean visible = ArgTools.getBool(markupOptions, ARG_VISIBLE, true);
			newReference.setVisible(visible);
			// Markup pages default to the current keyword rather than all, through
			// getPageSelector.
			PageSelector pageSelector = getPageSelector(markupOptions,
					rangeContext);
			newReference.setPageSelector(pageSelector);
			newMarkupReference = newReference;
		} else {
			// look up existing markup reference
			newMarkupReference = new ExistingAnnotationReference(document);
		}
		CommonMarkupReference markupReference = (CommonMarkupReference) newMarkupReference;
		String uniqueName = ArgTools.getString(markupOptions, ARG_UNIQUENAME,
				null);
		// The stored attributes include overrides but not defaults, which were added only to
		// markupOptions.
		markupReference.setUniqueName(uniqueName);
		// pass the original options to the reference
		markupReference.setAttributes(attributes);
		return markupReference;
	}

	/**
	 * The page range string selects pages. Numeric specs (lists such as "0,2" or "1-3") are 0-based indices, and out-of-range
	 * entries are dropped silently. Any unknown keyword, including "current", falls back to all
	 * pages. Parse failures are reported and yield the pages collected so far.
	 */
	public static List<PDPage> getPageRange(IArgs interpreterState,
			String prefix, PDDocument document) {
		String pageRange = PageProcessorTools.VALUE_PAGERANGE_ALL;
		// The key is the prefixed pageRange; a non-string value under it throws
		// ClassCastException.
		if (interpreterState.get(ArgTools.prefix(prefix, ARG_PAGERANGE)) != null) {
			pageRange = (String) interpreterState.get(ArgTools.prefix(prefix,
					ARG_PAGERANGE));
		}
		List<PDPage> pages = new ArrayList<PDPage>();
		// Only the text before the first comma, semicolon or hyphen is tested, so "2-4" is numeric
		// because "2" is, while "first" is not; NumberParser then parses the whole spec.
		if (StringTools.isNumeric(pageRange.split("[,;-]")[0])) {
			try {
				// pageCount bounds the indices: with three pages, "1,5" yields only the page at
				// index 1.
				int pageCount = document.getPageTree().getCount();
				NumberWrapper nl = NumberParser.parseInteger(pageRange.trim());
				for (Iterator i = nl.iterator(); i.hasNext();) {
					Number aNumber = (Number) i.next();
					int pageNumber = aNumber.intValue();
					if ((pageNumber >= 0) && (pageNumber < pageCount)) {
						// A null page from getPageAt is skipped.
						PDPage page = document.getPageTree().getPageAt(pageNumber);
						if (page != null)
							pages.add(page);
					}
				}

			} catch (Exception e) {
				Reporter
						.get()
						.reportMessage(
								Msg.getString(
										"PageProcessorTools.Error"),
								Msg.getString(
										"PageProcessorTools.ErrorImportingDocument",
										new Object[] {e.getMessage()}),
								0);

			}
		} else if (pageRange.equals(PageProcessorTools.VALUE_PAGERANGE_ALL)) {
			// all walks the linked pages from the first one through getNextPage.
			PDPage page = document.getPageTree().getFirstPage();
			while (page != null) {
				pages.add(page);
				page = page.getNextPage();
			}
		} else if (pageRange.equals(PageProcessorTools.VALUE_PAGERANGE_FIRST)) {
			pages.add(document.getPageTree().getFirstPage());
		} else if (pageRange.equals(PageProcessorTools.VALUE_PAGERANGE_LAST)) {
			pages.add(document.getPageTree().getLastPage());
		} else {
			PDPage page = document.getPageTree().getFirstPage();
			while (page != null) {
				pages.add(page);
				page = page.getNextPage();
			}
		}
		return pages;
	}  

	/**
	 * Works like getPageRange but yields 0-based indices and takes the page count from the
	 * prefixed pageCount key, default 1, instead of a page tree.
	 */
	public static List<Integer> getPageRangeIndices(IArgs interpreterState,
			String prefix) {
		String pageRange = PageProcessorTools.VALUE_PAGERANGE_ALL;
		int pageCount = 1;

		if (interpreterState.get(ArgTools.prefix(prefix, ARG_PAGERANGE)) != null) {
			pageRange = (String) interpreterState.get(ArgTools.prefix(prefix,
					ARG_PAGERANGE));
		}
		if (interpreterState.get(ArgTools.prefix(prefix, ARG_PAGECOUNT)) != null) {
			// pageCount may be any object whose toString is an integer; other text throws
			// NumberFormatException to the caller.
			pageCount = new Integer(interpreterState.get(
					ArgTools.prefix(prefix, ARG_PAGECOUNT)).toString())
					.intValue();
		}
		List<Integer> indices = new ArrayList<Integer>();

		// Example with pageCount 4: "all" gives 0 to 3, "last" gives 3 and "1,7" gives only 1.
		if (StringTools.isNumeric(pageRange.split("[,;-]")[0])) {
			try {
				NumberWrapper nl = NumberParser.parseInteger(pageRange.trim());
				for (Iterator i = nl.iterator(); i.hasNext();) {
					Number aNumber = (Number) i.next();
					int pageNumber = aNumber.intValue();
					if ((pageNumber >= 0) && (pageNumber < pageCount)) {
						indices.add(new Integer(pageNumber));
					}
				}

			} catch (Exception e) {
				Reporter
						.get()
						.reportMessage(
								Msg
										.getString("PageProcessorTools.Error"),
								Msg
										.getString(
												"PageProcessorTools.ErrorImportingDocument",
												new Object[] {e.getMessage()}),
								0);

			}
		} else if (pageRange.equals(PageProcessorTools.VALUE_PAGERANGE_ALL)) {
			for (int i = 0; i < pageCount; i++) {
				indices.add(new Integer(i));
			}
		} else if (pageRange.equals(PageProcessorTools.VALUE_PAGERANGE_FIRST)) {
			indices.add(new Integer(0));
		} else if (pageRange.equals(PageProcessorTools.VALUE_PAGERANGE_LAST)) {
			// last is pageCount - 1 without a bounds check, so pageCount 0 gives -1.
			indices.add(new Integer(pageCount - 1));
		} else {
			for (int i = 0; i < pageCount; i++) {
				indices.add(new Integer(i));
			}
		}
		return indices;
	}

	/**
	 * Wraps the pageRange option, default current, in a MultiPageSelector bound to rangeContext;
	 * the spec is not checked here, so an empty selection only shows when pages are asked for.
	 */
	public static PageSelector getPageSelector(IArgs markupOptions,
			IRangeContext rangeContext) {
		String pageSpec = ArgTools.getString(markupOptions, ARG_PAGERANGE,
				VALUE_PAGERANGE_CURRENT);
		return new MultiPageSelector(pageSpec,
				rangeContext);
	}

	/**
	 * Reads pageSize either as a numeric spec or as an EnumPageSize name. Numeric text is parsed
	 * into a point, and any other text is looked up by name, giving the enum default both when the
	 * key is absent and when the name is unknown.
	 */
	public static Point2D getPageSize(IArgs interpreterState) {
		String unitS = ArgTools.getString(interpreterState, PageProcessorTools.ARG_PAGESIZE,
				EnumPageSize.META.getDefault().getId()).trim();
		if (StringTools.isNumeric(unitS)) {
			return ArgTools.getPoint(interpreterState,
					PageProcessorTools.ARG_PAGESIZE, null);
		}
		EnumPageSize pageSize = (EnumPageSize) EnumPageSize.META
				.getItemOrDefault(unitS);
		return new Point2D.Float(pageSize.getWidth(),pageSize.getHeight());
	}

	/**
	 * Computes a 0-based page index from the prefixed page and beforeAfter keys: page is a number,
	 * first or last, with any other word read as last, and before then subtracts one. With
	 * pageCount 5 the defaults give 4, first with before gives -1 and 2 with after gives 2;
	 * numbers are not checked against pageCount.
	 */
	public static int getPageValue(IArgs interpreterState, String prefix,
			int pageCount) {
		String beforeAfter = PageProcessorTools.DEFAULT_BEFOREAFTER;
		String page = PageProcessorTools.DEFAULT_PAGE;
		if (interpreterState.get(ArgTools.prefix(prefix,
				PageProcessorTools.ARG_BEFOREAFTER)) != null) {
			beforeAfter = (String) interpreterState.get(ArgTools.prefix(
					prefix, PageProcessorTools.ARG_BEFOREAFTER));
		}
		if (interpreterState.get(ArgTools.prefix(prefix,
				PageProcessorTools.ARG_PAGE)) != null) {
			page = (String) interpreterState.get(ArgTools.prefix(prefix,
					PageProcessorTools.ARG_PAGE));
		}
		int pageNumber = 0;
		if (StringTools.isNumeric(page)) {
			try {
				// A numeric-looking string that Integer.parseInt rejects, such as one beyond int
				// range, falls back to the last page.
				pageNumber = Integer.parseInt(page.trim());
			} catch (NumberFormatException nfe) {
				pageNumber = pageCount - 1;
			}
		} else if (page.equals(PageProcessorTools.VALUE_PAGE_FIRST)) {
			pageNumber = 0;
		} else if (page.equals(PageProcessorTools.VALUE_PAGE_LAST)) {
			pageNumber = pageCount - 1;
		} else {
			pageNumber = pageCount - 1;
		}
		// Only the exact word before shifts the index; after and any other value leave it as it
		// is.
		if (PageProcessorTools.VALUE_BEFOREAFTER_BEFORE.equals(beforeAfter)) {

			pageNumber--;
		}
		return pageNumber;
	}

	/**
	 * Sets the page selector of a new field, retrying with the pageRange of defaultOptions when
	 * the given range selects no page of the reference's document. Without a document the selector
	 * is set unchecked.
	 */
	protected static void initFieldReferencePageRange(IArgs fieldOptions,
			NewFieldReference newReference, IRangeContext rangeContext,
			Map defaultOptions) throws ConversionException {
		// if the page range value is not valid for the document, use the
		// default option
		PageSelector pageSelector = getPageSelector(fieldOptions, rangeContext);
		PDDocument document = newReference.getDocument();
		if (document != null && !pageSelector.getPages(document).hasNext()) {
			// page range empty
			if (defaultOptions != null
					&& defaultOptions.containsKey(ARG_PAGERANGE)) {
				IArgs altFieldOptions = Args.createNamed(ARG_PAGERANGE,
						defaultOptions.get(ARG_PAGERANGE));
				pageSelector = getPageSelector(altFieldOptions, rangeContext);
			}
			// Without a default pageRange the original selector is tested again, so an empty range
			// then always ends in the exception.
			if (!pageSelector.getPages(document).hasNext()) {
				// page range still empty
				throw new ConversionException(
						"invalid page range for field creation");
			}
		}
		newReference.setPageSelector(pageSelector);
	}

	/**
	 * Sets the scaled position from the position option. A missing or empty-string position passes
	 * null through without error; a present value that getPoint cannot read is replaced by the
	 * position in defaultOptions, and the method throws if that default is absent or also
	 * unreadable, unless the default itself is null or an empty string.
	 */
	protected static void initFieldReferencePosition(IArgs fieldOptions,
			NewFieldReference newReference, Map defaultOptions)
			throws ConversionException {
		// if the position value is not valid or empty, use the default option
		Object vPosition = ArgTools.getPath(fieldOptions, ARG_POSITION);
		Point2D position = ArgTools.getPoint(fieldOptions, ARG_POSITION, null);
		if (position == null
				&& vPosition != null
				&& !(vPosition instanceof String && ((String) vPosition)
						.length() == 0)) {
			// invalid, try alternative value
			if (defaultOptions != null
					&& defaultOptions.containsKey(ARG_POSITION)) {
				vPosition = defaultOptions.get(ARG_POSITION);
				IArgs altFieldOptions = Args.createNamed(ARG_POSITION,
						vPosition);
				position = ArgTools.getPoint(altFieldOptions, ARG_POSITION,
						null);
			}
			if (position == null
					&& vPosition != null
					&& !(vPosition instanceof String && ((String) vPosition)
							.length() == 0)) {
				// still invalid
				throw new ConversionException(
						"invalid position for field creation");
			}
		}
		newReference.setPositionScaled(position);
	}

	/**
	 * Applies the same fallback and exception rules as initFieldReferencePosition to the size
	 * option.
	 */
	protected static void initFieldReferenceSize(IArgs fieldOptions,
			NewFieldReference newReference, Map defaultOptions)
			throws ConversionException {
		// if the size value is not valid or empty, use the default option
		Object vSize = ArgTools.getPath(fieldOptions, ARG_SIZE);
		Point2D size = ArgTools.getPoint(fieldOptions, ARG_SIZE, null);
		if (size == null
				&& vSize != null
				&& !(vSize instanceof String && ((String) vSize).length() == 0)) {
			// invalid, try alternative value
			if (defaultOptions != null && defaultOptions.containsKey(ARG_SIZE)) {
				vSize = defaultOptions.get(ARG_SIZE);
				IArgs altFieldOptions = Args.createNamed(ARG_SIZE, vSize);
				size = ArgTools.getPoint(altFieldOptions, ARG_SIZE, null);
			}
			if (size == null
					&& vSize != null
					&& !(vSize instanceof String && ((String) vSize).length() == 0)) {
				// still invalid
				throw new ConversionException(
						"invalid size for field creation");
			}
		}
		newReference.setSizeScaled(size);
	}

	/**
	 * Checks only that rotate is a multiple of 90 and stores nothing on the reference. An absent
	 * rotate counts as 0; -90 passes because Java's -90 % 90 is 0, while 45 or -45 fail and are
	 * replaced by the rotate in defaultOptions when present.
	 */
	protected static void validateRotate(IArgs fieldOptions, Map defaultOptions)
			throws ConversionException {
		// validate a defined rotate value
		int rotate = ArgTools.getInt(fieldOptions, ARG_ROTATE, 0);
		if (rotate % 90 != 0) {
			// invalid - try default
			if (defaultOptions != null && defaultOptions.containsKey(ARG_ROTATE)) {
				Object vRotate = defaultOptions.get(ARG_ROTATE);
				IArgs altFieldOptions = Args.createNamed(ARG_ROTATE, vRotate);
				rotate = ArgTools.getInt(altFieldOptions, ARG_ROTATE, 0);
			}
			if (rotate % 90 != 0) {
				// still invalid
				throw new ConversionException(
						"invalid rotate value for field creation");
			}
		}
	}
}
