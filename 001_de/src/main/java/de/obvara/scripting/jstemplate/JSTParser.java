package de.obvara.scripting.jstemplate;

import de.obvara.tools.reader.DirectTagReader;
import de.obvara.tools.reader.IDirectTagHandler;
import de.obvara.tools.reader.ILocationProvider;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;

/**
 * The parser handling the jst specific directives.
 *
 */
public class JSTParser {
	/**
	 * The first character after "<%" chooses how a tag is handled; any other character means plain
	 * script code.
	 */
	private static final char COMMAND_DIRECTIVE = '@';

	private static final char COMMAND_DECLARE = '$';

	private static final char COMMAND_COMMENT = '-';

	private static final char COMMAND_EXPRESSION = '=';

	private Context context;

	/**
	 * Each open fragment has its own state. The stack grows when needed, and slot 0 is the
	 * top-level script.
	 */
	private JSTParserState[] stack = new JSTParserState[10];

	private int stackPtr = -1;

	private JSTParserState currentState = null;

	private ILocationProvider locationProvider;

	private int currentTagLine = 0;

	private int currentTagColumn = 0;

	private int errorLine = -1;

	private int errorColumn = -1;

	private IDirectTagHandler tagHandler = new IDirectTagHandler() {

		@Override
		public Object endTag(final String tag, final Object token) {
			processTag(tag);
			return null;
		}

		@Override
		public void setLocationProvider(final ILocationProvider locationProvider) {
			JSTParser.this.locationProvider = locationProvider;
		}

		@Override
		public void startTag() {
			currentTagLine = locationProvider.getLine();
			currentTagColumn = locationProvider.getColumn();
		}
	};

	private JSTTemplate template = null;

	private int parameterIndex = 0;

	/**
	 * Try to append source to the current script context. Try to "continue" the current source statements (to avoid
	 * autoclosing etc.). If this fails there are source statements that do not (yet) parse. So explicitely terminate the
	 * current statement and try to add the fragment again (for instance parsing from different lines should be allowed).
	 * if this also fails the statement is broken and a parse exception is raised.
	 *
	 * If no exception is raised, the line has been added to the sourceBuffer.
	 *
	 * @param line
	 *            The source string to append.
	 * @return true if the resulting source parses completely, false if it is
	 *         still incomplete.
	 */
	protected boolean appendToSource(final String line) {
		// pos marks where this fragment starts, so a failed attempt can be undone.
		int pos = currentState.sourceBuffer.length();
		currentState.sourceBuffer.append(" ");
		currentState.sourceBuffer.append(line);
		String candidate = currentState.sourceBuffer.toString();
		try {
			// test parse for correctness
			return testSource(candidate);
		} catch (RuntimeException e) {
			// If joining with a space gives a syntax error, a statement terminator is tried in its
			// place. For example, "a=1" followed by "b=2" works only when joined as "a=1;b=2".
			currentState.sourceBuffer.setLength(pos);
			currentState.sourceBuffer.append(";");
			currentState.sourceBuffer.append(line);
			candidate = currentState.sourceBuffer.toString();
			try {
				// test parse for correctness
				return testSource(candidate);
			} catch (RuntimeException e2) {
				// keep the original definition - the description is more
				// significant
				currentState.sourceBuffer.setLength(pos);
				// On double failure, the space-joined form is restored and the first error is
				// thrown, since it describes the problem better.
				currentState.sourceBuffer.append(" ");
				currentState.sourceBuffer.append(line);
				throw e;
			}
		}
	}

	protected Script createScript(String source) {
		return getContext().compileString(source, "temp", 0, null);
	}

	protected Context getContext() {
		return context;
	}

	public JSTTemplate getTemplate() {
		return template;
	}

	protected void handleChunk(String chunk) {
		try {
			if (appendToSource(chunk)) {
				// we successfully added a new statement to the source
				// if this is not the initial state, some things might have
				// happened we want to remove from stack
				if (stackPtr == 0) {
					return;
				}
				chunk = currentState.sourceBuffer.toString();
				popState();
				// we’re recursing the appended part of the resulting script
				handleChunk(chunk);
			}
			/*
			 * everything went fine, no errors
			 */
			errorColumn = -1;
			errorLine = -1;
		} catch (RhinoException e) {
			// Only the first error position is recorded. Retries at outer levels must not
			// overwrite it, and it is reset to -1 after success.
			if (errorLine == -1) {
				// scannedLines is the line in the buffer where the chunk starts. Columns on that
				// line are offset by the tag's column.
				int scannedLines = StringTools.getLineCount(currentState.sourceBuffer.toString()) - StringTools.getLineCount(chunk) + 1;
				if (e.lineNumber() == scannedLines) {
					errorColumn = currentTagColumn + e.columnNumber();
				} else {
					errorColumn = e.columnNumber();
				}
				errorLine = currentTagLine + e.lineNumber() - scannedLines;
			}
			// An error at the top level cannot be recovered. In a nested fragment, the fragment is
			// closed and handed to the parent to try again.
			if (stackPtr == 0) {
				// re-throw the exception when not possible to close the current
				// script
				throw e;
			} else {
				// try to close the sub-script
				String fragment = currentState.sourceBuffer.toString();
				popState();
				handleChunk(fragment);
			}
		}
	}

	protected JSTTemplate parse(DirectTagReader input)
			throws JSTCompilerException {
		try {
			return parseTemplate(input);
		} catch (IOException e) {
			throw new JSTCompilerException(e.getMessage(), e);
		}
	}

	public JSTTemplate parse(Reader in) throws JSTCompilerException {
		DirectTagReader input = new DirectTagReader(in, tagHandler, null, true);
		input.setStartTag("<%");
		input.setEndTag("%>");

		// A Rhino Context must be entered on this thread while parsing, because test parses and
		// compiles read it from the field.
		context = Context.enter();
		try {
			return parse(input);
		} finally {
			Context.exit();
			context = null;
		}
	}

	protected JSTTemplate parseTemplate(DirectTagReader input)
			throws JSTCompilerException, IOException {
		template = new JSTTemplate();
		try {
			pushState();
			int data = read(input);

			// Text between tags collects as a literal. Tags are processed by the handler callback
			// while reading.
			while (data != -1) {
				// accumulate a literal string until start/end of fragment
				currentState.literalBuffer.append((char) data);
				data = read(input);
			}
			// Text after the last tag also becomes a literal call, so trailing output is not lost.
			if (currentState.literalBuffer.length() > 0) {
				// this closes a final literal
				JSTPNLiteral pnLiteral = new JSTPNLiteral(currentState.literalBuffer.toString());
				currentState.literalBuffer.setLength(0);
				getTemplate().registerNode(pnLiteral);
				appendToSource(pnLiteral.toExpressionString());
			}
			Script script = currentState.createScript();
			getTemplate().setScript(script);
		} catch (RhinoException e) {
			// The positions recorded by handleChunk or processExpression are attached to the
			// compile error.
			throw new JSTCompilerException(e.details(), errorLine, errorColumn, e);
		} finally {
			// This pops every state still open, down to the top-level state pushed above. It also
			// clears their buffers when the parse fails.
			while (stackPtr >= 0) {
				popState();
			}
		}
		return template;
	}

	/**
	 * Restore the last fragment state.
	 */
	protected void popState() {
		stack[stackPtr].clear();
		stackPtr = stackPtr - 1;
		if (stackPtr >= 0) {
			currentState = stack[stackPtr];
			// Tag positions are restored to the fragment's own start, so later errors are reported
			// from the right place.
			currentTagColumn = currentState.fragmentColumn;
			currentTagLine = currentState.fragmentLine;
		} else {
			currentState = null;
		}
	}

	protected void processComment(String comment) {
		// do nothing at all
	}

	protected void processDeclare(String comment) {
		JSTPNParameterDeclaration pn = new JSTPNParameterDeclaration(comment,
				parameterIndex++);
		getTemplate().registerNode(pn);
		appendToSource(pn.toExpressionString());
	}

	protected void processDirective(String comment) {
		getTemplate().directive(comment);
	}

	protected void processExpression(String comment) {
		try {
			// The expression is compiled on its own so syntax errors are reported against this
			// tag; only a call to it goes into the main source.
			Script script = createScript(comment);
			JSTPNExpression pn = new JSTPNExpression(script, comment);
			getTemplate().registerNode(pn);
			// add a function call
			String fragment = pn.toExpressionString();
			processFragment(fragment);
		} catch (RhinoException e) {
			// Errors on the first line of the expression are offset by the tag's column.
			if (e.lineNumber() <= 1) {
				errorColumn = currentTagColumn + e.columnNumber();
			} else {
				errorColumn = e.columnNumber();
			}
			errorLine = currentTagLine + e.lineNumber();
			throw e;
		}
	}

	protected void processFragment(String fragment) {
		// Each code fragment starts a new state, so incomplete code, such as an opened block, can
		// be resolved against later fragments.
		pushState();
		handleChunk(fragment);
	}

	protected void processTag(String comment) {
		// Pending literal text is turned into a call before the tag, which keeps output order the
		// same as the template.
		if (currentState.literalBuffer.length() > 0) {
			// this closes a preceding literal
			JSTPNLiteral pnLiteral = new JSTPNLiteral(currentState.literalBuffer.toString());
			currentState.literalBuffer.setLength(0);
			getTemplate().registerNode(pnLiteral);
			appendToSource(pnLiteral.toExpressionString());
		}

		String fragment;

		char command;

		fragment = comment;
		if (comment.length() > 0) {
			command = comment.charAt(0);
		} else {
			command = ' ';
		}

		switch (command) {
		case COMMAND_DIRECTIVE:
			processDirective(comment.substring(1));
			break;
		case COMMAND_EXPRESSION:
			processExpression(comment.substring(1));
			break;
		case COMMAND_DECLARE:
			processDeclare(comment.substring(1));
			break;
		case COMMAND_COMMENT:
			processComment(comment.substring(1));
			break;
		default:
			processFragment(fragment);
			break;
		}
	}

	protected void pushState() {
		int index = stackPtr + 1;
		// The stack grows by two slots at a time. States are reused across pushes rather than
		// rebuilt.
		if (index >= stack.length) {
			JSTParserState[] newStack = new JSTParserState[stack.length + 2];
			System.arraycopy(stack, 0, newStack, 0, stack.length);
			stack = newStack;
		}
		currentState = stack[index];
		if (currentState == null) {
			currentState = new JSTParserState();
			currentState.clear();
			stack[index] = currentState;
		}
		currentState.fragmentColumn = currentTagColumn;
		currentState.fragmentLine = currentTagLine;
		stackPtr = index;
	}

	/**
	 * Read next char from input.
	 *
	 * @param input
	 * @return the next char, or -1 at the end of input.
	 * @throws IOException
	 */
	protected int read(Reader input) throws IOException {
		return input.read();
	}

	/**
	 * This returns false when the source is syntactically incomplete but ends cleanly, meaning
	 * more may follow. Any other syntax error is thrown.
	 */
	protected boolean testSource(String scriptSource) {
		CompilerEnvirons compilerEnv = new CompilerEnvirons();
		compilerEnv.initFromContext(getContext());
		compilerEnv.setGeneratingSource(false);
		Parser p = new Parser(compilerEnv, compilerEnv.getErrorReporter());
		try {
			p.parse(scriptSource, null, 1);
			return true;
		} catch (EvaluatorException ee) {
			if (p.eof()) {
				return false;
			} else
				throw ee;
		}
	}

	private class JSTParserState {
		public StringBuilder sourceBuffer = new StringBuilder();

		public StringBuilder literalBuffer = new StringBuilder();

		public int fragmentLine = 0;

		public int fragmentColumn = 0;

		public void clear() {
			sourceBuffer.setLength(0);
			literalBuffer.setLength(0);
		}

		public Script createScript() {
			// This compiles from the parser's current state rather than this instance, which is
			// the same object only while this state is on top.
			return JSTParser.this.createScript(currentState.sourceBuffer.toString());
		}
	}
}
