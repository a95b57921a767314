package com.rentatix.pdf.processor.fontreplacer;

import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSOperation;
import de.obvara.pdf.content.CSOperator;
import de.obvara.pdf.content.CSOperators;
import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.encoding.Encoding;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDGlyphs;
import de.obvara.pdf.pd.PDResources;
import de.obvara.tools.yalf.api.ILogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CSFontReplacer {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * A function that implements the mapping rules. Only a single font can be
	 * passed at a time and only a single font may be returned.
	 */
	private Function<PDFont, PDFont> fontMapping;

	/**
	 * The original fonts per resource name, kept per resources (equal when they wrap the same
	 * dictionary) so that content streams sharing resources resolve names to the fonts their
	 * bytes are encoded in.
	 */
	private final Map<PDResources, Map<COSName, PDFont>> originalFontsByResources = new HashMap<>();

	/**
	 * Create a new instance with font mapping rules implemented in the given
	 * <code>fontMapping</code> function.
	 * 
	 * @param fontMapping
	 */
	public CSFontReplacer(Function<PDFont, PDFont> fontMapping) {
		this.fontMapping = fontMapping;
	}

	/**
	 * Apply this instance to the given <code>provider</code>.
	 * 
	 * @param provider
	 */
	public void applyTo(IContentStreamProvider provider) {
		// Nothing is rewritten when the provider has no content stream or no resources, so fonts
		// can only be resolved by name through the resources.
		CSContent cs = provider.getContentStream();
		PDResources resources = provider.getResources();
		if (cs == null || resources == null) {
			return;
		}
		// One rewriter per content stream; its replacement map and text state stack are not shared
		// between providers.
		CSRewriter rewriter = new CSRewriter(resources, fontMapping);
		rewriter.originalFonts = originalFontsByResources.computeIfAbsent(resources, k -> new HashMap<>());
		for (CSOperation operation : cs.getOperations()) {
			rewriter.process(operation);
		}
		// Register the mapped fonts under the resource names used in the
		// content stream.
		rewriter.getReplacedFonts().forEach((name, font) -> resources.addFontResource(name, font));
		// The rewritten stream replaces the original wholesale, so every operation must have
		// passed through the rewriter, including unchanged ones.
		provider.setContentStream(rewriter.getOutput());
	}
	
	/**
	 * Rewrites the content stream by substituting font resources in certain
	 * text showing operations.
	 * <p>
	 * This type will process all content stream operations provided to the
	 * {@link #process(CSOperation)} method.
	 * <p>
	 * In most cases, operations are merely copied to an output content stream.
	 * The <code>q</code>, <code>Q</code> and <code>Tf</code> operators are
	 * tracked to know the font in use.
	 * <p>
	 * All text showing operations using a font that has a substitute will be
	 * transformed to a <code>TJ</code> operation.
	 *
	 */
	private static class CSRewriter {

		/**
		 * The pd resources declared on the parent object.
		 */
		private PDResources resources;

		private Function<PDFont, PDFont> fontMapping;
		
		private CSContent output;

		private Map<COSName, PDFont> replacedFonts;

		private Map<COSName, PDFont> originalFonts = new HashMap<>();

		private Deque<TextState> textStates;

		public CSRewriter(PDResources resources, Function<PDFont, PDFont> fontMapping) {
			this.resources = resources;
			this.fontMapping = fontMapping;
			this.output = CSContent.createNew();
			this.replacedFonts = new HashMap<>();
			this.textStates = new ArrayDeque<>();
			// A base text state is pushed so that peek never returns null before the first q; an
			// unbalanced Q never pops it.
			pushTextState(new TextState());
		}

		/**
		 * Retrieve the generated content stream.
		 * 
		 * @return the generated content stream
		 */
		public CSContent getOutput() {
			return output;
		}

		/**
		 * Retrieve a mapping of all replaced fonts.
		 * 
		 * @return replaced fonts
		 */
		public Map<COSName, PDFont> getReplacedFonts() {
			return replacedFonts;
		}

		public void process(CSOperation operation) {
			// Other operators are copied unchanged.
			if (operation.matchesOperator(CSOperators.CSO_q)) {
				process_q(operation);
			} else if (operation.matchesOperator(CSOperators.CSO_Q)) {
				process_Q(operation);
			} else if (operation.matchesOperator(CSOperators.CSO_Tf)) {
				process_Tf(operation);
			} else if (operation.matchesOperator(CSOperators.CSO_Tj)) {
				process_Tj(operation);
			} else if (operation.matchesOperator(CSOperators.CSO_TJ)) {
				process_TJ(operation);
			} else if (operation.matchesOperator(CSOperators.CSO_DoubleQuote)) {
				process_DoubleQuote(operation);
			} else if (operation.matchesOperator(CSOperators.CSO_Quote)) {
				process_Quote(operation);
			} else {
				// Operators not listed here, including Tw, Tc and T*, are copied as they stand;
				// only the font tracking and the four text showing operators need special
				// handling.
				write(operation);
			}
		}

		private void process_q(CSOperation operation) {
			write(operation);
			// q operations also backup and restore the graphics and text state
			// including the current font in use.
			pushTextState(getTextState().copy());
		}

		private void process_Q(CSOperation operation) {
			write(operation);
			// Q operations also restore the graphics and text state including
			// the current font in use.
			popTextState();
		}

		private void process_Tf(CSOperation operation) {
			write(operation);
			// The Tf operation is written unchanged, keeping the original resource name; applyTo
			// later rebinds that name to the replacement font in the resources.
			setFont((COSName) operation.getOperand(0));
		}

		private void process_Tj(CSOperation operation) {
			// A replaced font produces a TJ whose strings are re-encoded for the replacement font;
			// otherwise the original bytes stay valid and the operation is copied.
			if (isFontReplaced()) {
				showText((COSString) operation.getOperand(0));
			} else {
				write(operation);
			}
		}

		private void process_TJ(CSOperation operation) {
			if (isFontReplaced()) {
				showManyTexts((COSArray) operation.getOperand(0));
			} else {
				write(operation);
			}
		}

		/**
		 * The double quote operator is expanded as Tw, Tc, T* and then the text, so the spacing
		 * values persist in the text state just as the original operator would leave them.
		 */
		private void process_DoubleQuote(CSOperation operation) {
			if (isFontReplaced()) {
				COSNumber wordSpacing = (COSNumber) operation.getOperand(0);
				COSNumber charSpacing = (COSNumber) operation.getOperand(1);
				COSString string = (COSString) operation.getOperand(2);
				setWordSpacing(wordSpacing);
				setCharacterSpacing(charSpacing);
				moveToNextLine();
				showText(string);
			} else {
				write(operation);
			}
		}

		/**
		 * The single quote operator is expanded as T* followed by the text shown in TJ.
		 */
		private void process_Quote(CSOperation operation) {
			if (isFontReplaced()) {
				COSString string = (COSString) operation.getOperand(0);
				moveToNextLine();
				showText(string);
			} else {
				write(operation);
			}
		}

		private void pushTextState(TextState state) {
			textStates.push(state);
		}

		private void popTextState() {
			if (textStates.size() > 1) {
				textStates.pop();
			}
		}

		private TextState getTextState() {
			return textStates.peek();
		}

		/**
		 * Identity comparison: the mapping returns the original instance when there is no
		 * substitute, so no replacement means the same object. Before any Tf both fields are null
		 * and this is false.
		 */
		private boolean isFontReplaced() {
			TextState state = getTextState();
			return state.originalFont != state.replacementFont;
		}

		/**
		 * Set the word spacing.
		 * 
		 * @param number the word spacing
		 */
		private void setWordSpacing(COSNumber number) {
			write(CSOperators.CSO_Tw, number);
		}

		/**
		 * Set the character spacing.
		 * 
		 * @param number the character spacing
		 */
		private void setCharacterSpacing(COSNumber number) {
			write(CSOperators.CSO_Tc, number);
		}

		/**
		 * Change the font in the current text state. The <code>name</code> must
		 * literally match the name of the font resource as used in the generated
		 * content stream.
		 * 
		 * @param name the <code>PDName</code> for the font in the generated content
		 *             stream
		 */
		private void setFont(COSName name) {
			PDFont originalFont = originalFonts.computeIfAbsent(name, resources::getFontResource);
			// The mapping runs once per resource name; later Tf operations with the same name
			// reuse the result, so every use of a name maps to a single font and the resources
			// stay consistent.
			PDFont replacementFont = replacedFonts.computeIfAbsent(name, k -> fontMapping.apply(originalFont));
			TextState state = getTextState();
			state.originalFont = originalFont;
			state.replacementFont = replacementFont;
		}

		/**
		 * Move to the next line.
		 */
		private void moveToNextLine() {
			write(CSOperators.CSO_Tstar);
		}

		/**
		 * Show a single text box with this <code>string</code> using the current
		 * replacement font.
		 * 
		 * @param string to be shown as text
		 */
		private void showText(COSString string) {
			showManyTexts(Collections.singleton(string));
		}

		/**
		 * Show a set of text boxes with strings using the current replacement font.
		 * 
		 * @param manyStrings to be shown as text
		 */
		private void showManyTexts(Iterable<COSObject> manyStrings) {
			// Each showing operation starts a fresh run, so width adjustments never carry over
			// between operations.
			TextState state = getTextState();
			TextRun characters = new TextRun(state.originalFont, state.replacementFont);
			for (COSObject translatable : manyStrings) {
				characters.append(translatable);
			}
			write(CSOperators.CSO_TJ, characters.finish());
		}

		private void write(CSOperator operator, COSObject... operands) {
			write(new CSOperation(operator, operands));
		}

		private void write(CSOperation operation) {
			output.addOperation(operation);
		}

	}

	/**
	 * The current text state consisting of the font currently in use in the
	 * parent object and its replacement.
	 */
	private static class TextState {

		/**
		 * The original pd font as known from the pd resources declared on the parent
		 * object.
		 */
		public PDFont originalFont;

		/**
		 * The replacement pd font as set when replacing the {@link #originalFont}.
		 */
		public PDFont replacementFont;

		public TextState copy() {
			TextState result = new TextState();
			result.originalFont = originalFont;
			result.replacementFont = replacementFont;
			return result;
		}

	}

	/**
	 * A text run collects strings and adjustments to be shown as a sequence of
	 * glyphs and caters for the width differences between the original font and
	 * its substitute (selected through {@link #replacementFont}). The latter are
	 * taken into account as offsets in both directions, depending on how much
	 * wider or smaller the substitute represents an individual glyph.
	 *
	 */
	private static class TextRun {

		private PDFont originalFont;

		private PDFont replacementFont;

		private COSArray array;

		private float adjustment;

		private ByteArrayOutputStream characters;

		/**
		 * Create a text run re-encoding glyphs from one font to another.
		 * 
		 * @param originalFont    the font the strings are encoded in
		 * @param replacementFont the font the strings are re-encoded for
		 */
		public TextRun(PDFont originalFont, PDFont replacementFont) {
			this.array = COSArray.create();
			this.adjustment = 0f;
			this.characters = new ByteArrayOutputStream();
			this.originalFont = originalFont;
			this.replacementFont = replacementFont;
		}

		/**
		 * Width compensation is split in half around each glyph, centering the replacement glyph
		 * in the original advance. Example: old width 600, new 500 gives -50 before and -50 after,
		 * keeping the total advance equal to the original.
		 */
		public void append(COSObject object) {
			if (object instanceof COSNumber) {
				appendAdjustment(((COSNumber) object).floatValue());
			} else if (object instanceof COSString) {
				int numberOfUnmappactableCharacters = 0;
				Encoding replacementEncoding = replacementFont.getEncoding();
				try (ByteArrayInputStream stream = new ByteArrayInputStream(((COSString) object).byteValue())) {
					for (PDGlyphs glyphs = originalFont.getNextGlyphsEncoded(stream); glyphs != null; glyphs = originalFont
							.getNextGlyphsEncoded(stream)) {
						// Characters the replacement encoding cannot represent become code 0 and
						// are counted for a single warning per string.
						int encoded = replacementEncoding.getEncoded(glyphs.getUnicode());
						if (encoded == -1) {
							encoded = 0;
							numberOfUnmappactableCharacters++;
						}
						float oldGlyphWidth = glyphs.getWidth();
						float newGlyphWidth = replacementFont.getGlyphWidthEncoded(encoded);
						// Adjustments are accumulated rather than written, so the trailing half of
						// one glyph merges with the leading half of the next into one number.
						appendAdjustment((newGlyphWidth - oldGlyphWidth) / 2f);
						appendCharacter(encoded);
						appendAdjustment((newGlyphWidth - oldGlyphWidth) / 2f);
					}
				} catch (IOException e) {
					// never happens...
					Log.warn("internal error", e);
				}
				if (numberOfUnmappactableCharacters > 0) {
					Log.warn("{} -> {}: {} unmappable character(s)", originalFont, replacementFont,
							numberOfUnmappactableCharacters);
				}
			} else {
				Log.warn("illegal object in strings-and-adjustments-array: {}", object);
			}
		}

		public COSArray finish() {
			flush();
			return array;
		}

		private void appendCharacter(int encoded) {
			// Pending adjustment is emitted before the next character so that it lands between the
			// right glyphs in the array.
			if (adjustment != 0f) {
				flush();
			}
			// ByteArrayOutputStream.write keeps only the low eight bits, so each encoded code
			// becomes exactly one byte.
			characters.write(encoded);
		}

		private void appendAdjustment(float requiredAdjustment) {
			adjustment += requiredAdjustment;
		}

		/**
		 * Characters are always emitted before the adjustment; a zero adjustment is never written.
		 */
		private void flush() {
			if (characters.size() > 0) {
				array.add(COSString.create(characters.toByteArray()));
				characters.reset();
			}
			if (adjustment != 0f) {
				array.add(COSFixed.create(adjustment));
				adjustment = 0f;
			}
		}

	}
	
}
