/*
 * Gathers SignatureItemEvidence entries for a signing operation and exposes them to expression
 * evaluation and as a plain map. evaluate hands every expression to an inner ContainerResolver
 * that answers "items", "itemLabels" and "itemCount". getItems returns a copy, so callers cannot
 * change the stored list.
 */
package de.obvara.security.app.signature;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.tools.encoding.Base64;
import de.obvara.tools.expression.ContainerResolver;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SignatureEvidence implements IStringEvaluator {
	public SignatureEvidence() {
		super();
	}

	/**
	 * Items are kept in the order addItem receives them.
	 */
	private List<SignatureItemEvidence> items = new ArrayList<>();

	public void addItem(SignatureItemEvidence item) {
		items.add(item);
	}

	public void finish() throws IOException {
	}

	/**
	 * "itemLabels" joins the item labels with ", ", so labels A and B yield "A, B"; any other
	 * expression throws EvaluationException.
	 */
	final private IStringEvaluator resolver = new ContainerResolver() {
		@Override
		protected Object basicEvaluate(String expression, IArgs args)
				throws EvaluationException {
			if ("items".equals(expression)) {
				return getItems();
			} else if ("itemLabels".equals(expression)) {
				return getItems().stream().map(
						SignatureItemEvidence::getLabel).collect(
								Collectors.joining(", "));
			} else if ("itemCount".equals(expression)) {
				return getItemCount();
			}
			throw new EvaluationException("can't evaluate '" + expression + "'");
		}
	};

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		return resolver.evaluate(expression, args);
	}

	/**
	 * Left out of Jackson serialization; the items list already carries the count.
	 */
	@JsonIgnore
	public int getItemCount() {
		return items.size();
	}

	public List<SignatureItemEvidence> getItems() {
		return new ArrayList<>(items);
	}

	/**
	 * Serialize the evidence data as key/value style map
	 * 
	 * @return The map
	 * @throws IOException
	 */
	public Map<String, Object> toMap() throws IOException {
		// The result has the single key "items", holding one map per item with "label" and "hash",
		// where hash is the Base64 text of the digest's encoded form.
		Map<String, Object> mapSad = new HashMap<>();

		List<Map<String, String>> listItems = new ArrayList<>();
		for (SignatureItemEvidence itemEvidence : getItems()) {
			Map<String, String> mapItem = new HashMap<>();
			mapItem.put("label", itemEvidence.getLabel());
			mapItem.put("hash", new String(Base64.encode(itemEvidence
					.getDigest()
					.getEncoded())));
			listItems.add(mapItem);
		}
		mapSad.put("items", listItems);

		return mapSad;
	}

}
