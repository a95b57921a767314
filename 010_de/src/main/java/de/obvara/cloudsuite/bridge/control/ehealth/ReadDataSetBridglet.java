package de.obvara.cloudsuite.bridge.control.ehealth;

import de.obvara.cloudsuite.bridge.control.common.CloudSuiteBridglet;
import de.obvara.security.smartcard.card.CardConnectionMonitor;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.CardSystemMonitor;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.product.gematik.ehc.common.IReadXMLData;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Bridglet to search and read one or more elementary files from an ehealth
 * card.
 * 
 */
public class ReadDataSetBridglet extends CloudSuiteBridglet {

	/**
	 * Error code if there was a general error accessing the card.
	 */
	public static final String ERR_CARD_APPLICATION_EXCEPTION = "Err.CardApplicationException";

	/**
	 * Error code if the card is no valid ehealth card.
	 */
	public static final String ERR_CARD_APPLICATION_NOT_SUPPORTED = "Err.CardApplicationNotSupported";

	/**
	 * Error code in case no dataSet definition is given.
	 */
	public static final String ERR_INVALID_DATA_SET = "Err.InvalidDataSet";

	/**
	 * Result key for the card
	 */
	protected static final String RESULT_CARD = "card";

	/**
	 * The elementary file holding the vd and gvd data sets
	 */
	protected static final String EF_VD = "EF.VD";

	/**
	 * The elementary file holding the pd data set
	 */
	protected static final String EF_PD = "EF.PD";

	/**
	 * Constant for the gvd data set.
	 */
	public static final String DATASET_GVD = "gvd";

	/**
	 * Constant for the vd data set.
	 */
	public static final String DATASET_VD = "vd";

	/**
	 * Constant for the pd data set.
	 */
	public static final String DATASET_PD = "pd";

	/**
	 * Definition which dataSets should be read
	 */
	public static final String ARG_DATA_SET = "dataSet";

	/**
	 * Argument "autoCommit"
	 */
	public static final String ARG_AUTO_COMMIT = "autoCommit";

	/**
	 * The key for the content in the result structure.
	 */
	public static final String RESULT_CONTENT = "content";

	/**
	 * The prefix in the result structure for the dataSet.
	 */
	public static final String RESULT_DATASET_PREFIX = "dataSet.";

	/**
	 * The key for the error code in the result structure.
	 */
	public static final String RESULT_ERROR_CODE = "errorCode";

	/**
	 * The key for the error message in the result structure.
	 */
	public static final String RESULT_ERROR_MESSAGE = "errorMessage";

	/**
	 * Event name: A valid ehealth card has been presented.
	 */
	public static final String EVENT_CARD_ACCEPTED = "cardAccepted";

	/**
	 * Event name: An invalid card has been presented.
	 */
	public static final String EVENT_CARD_REJECTED = "cardRejected";

	/**
	 * Event name: card inserted
	 */
	public static final String EVENT_CARD_INSERTED = "cardInserted";

	/**
	 * Event name: card removed
	 */
	public static final String EVENT_CARD_REMOVED = "cardRemoved";

	/**
	 * The list of supported data sets in the card
	 */
	private static List<String> SUPPORTED_DATA_SETS = new ArrayList<String>();
	static {
		SUPPORTED_DATA_SETS.add(DATASET_PD);
		SUPPORTED_DATA_SETS.add(DATASET_VD);
		SUPPORTED_DATA_SETS.add(DATASET_GVD);
	}

	private CardConnectionMonitor monitor;
	/**
	 * Default configuration reads only the pd data set. Note that this initializer assigns the
	 * field directly and does not go through setDataSetDefinition, so dataSets stays empty until
	 * configure runs.
	 */
	private String dataSetDefinition = DATASET_PD;
	private List<String> dataSets = Collections.EMPTY_LIST;
	private boolean autoCommit = false;

	@Override
	protected void basicEnterBefore() throws Exception {
		super.basicEnterBefore();
		monitor();
	}

	@Override
	protected void configure(IArgs args) throws ConfigurationException {
		super.configure(args);

		// Each argument falls back to the current value, so an absent argument keeps the default
		// or the value set earlier.
		setAutoCommit(ArgTools.getBool(args, ARG_AUTO_COMMIT, isAutoCommit()));
		setDataSetDefinition(ArgTools.getString(args, ARG_DATA_SET,
				getDataSetDefinition()));

		// Validation runs after the definition is split, so every token must be one of "pd", "vd"
		// or "gvd". For example, "pd;vd" passes, while "pd, vd" fails on the token " vd" because
		// the split keeps surrounding whitespace.
		for (String dataSet : getDataSets()) {
			if (!SUPPORTED_DATA_SETS.contains(dataSet)) {
				throw new ConfigurationException("invalid dataSet '" + dataSet
						+ "'");
			}
		}

	}

	public String getDataSetDefinition() {
		return dataSetDefinition;
	}

	public List<String> getDataSets() {
		return dataSets;
	}

	@Override
	protected String getLicenseFeature() {
		return "ehealth";
	}

	/**
	 * Return <code>true</code> if the data should be committed immediately
	 * after reading the first card.
	 * 
	 * @return <code>true</code> if the data should be committed immediately
	 *         after reading the first card.
	 */
	public boolean isAutoCommit() {
		return autoCommit;
	}

	/**
	 * Starts a card connection monitor on the shared card system. Every established connection is
	 * handed to onConnection, and insert and remove events are forwarded to the client. The
	 * monitor is disposed in onFinallyRelease.
	 */
	protected void monitor() {
		monitor = new CardConnectionMonitor(CardSystem.get());
		// The monitor closes each connection itself once the listener returns, so onConnection
		// must not keep the connection.
		monitor.setCloseConnection(true);
		monitor.addCardConnectionListener(new ITaskCallback<ICardConnection>() {

			// Connection failures are ignored, so no event is triggered for them.
			@Override
			public void failed(TaskFailed failed) {
			}

			@Override
			public void finished(ICardConnection connection) {
				onConnection(connection);
			}
		});
		monitor.addCardSystemListener(new CardSystemMonitor.ICardSystemListener() {

			@Override
			public void onCardChanged(ICard card) {
			}

			@Override
			public void onCardInserted(ICard card) {
				IArgs args = new ArgsBuilder().put(RESULT_CARD, card.toString())
						.getArgs();
				triggerEvent(EVENT_CARD_INSERTED, args);
			}

			@Override
			public void onCardRemoved(ICard card) {
				IArgs args = new ArgsBuilder().put(RESULT_CARD, card.toString())
						.getArgs();
				triggerEvent(EVENT_CARD_REMOVED, args);
			}

			@Override
			public void onCardTerminalConnected(ICardTerminal terminal) {
			}

			@Override
			public void onCardTerminalDisconnected(ICardTerminal terminal) {
			}
		});
		monitor.start();
	}

	/**
	 * Reads the configured data sets from a newly connected card. It publishes the outcome as the
	 * result value and as either a cardAccepted or a cardRejected event. The event defaults to
	 * rejected, and only a readable card with a non-empty definition turns it into accepted.
	 */
	protected void onConnection(ICardConnection connection) {
		ArgsBuilder builder = new ArgsBuilder().put(RESULT_CARD, connection
				.getCard().toString());
		String event = EVENT_CARD_REJECTED;
		StringBuilder content = new StringBuilder();
		try {
			ICardProduct cardProduct = CardProductTools
					.getCardProduct(connection);

			// A card without the XML read application yields null here or raises
			// CardApplicationNotSupported; both cases report the same error code.
			IReadXMLData readXMLData = cardProduct
					.createCardApplication(connection, IReadXMLData.class);
			if (readXMLData != null) {
				// An empty definition still splits into a single empty token, which configure
				// would have rejected, so this branch mostly covers a definition set directly to
				// null or "".
				if (StringTools.isEmpty(getDataSetDefinition())) {
					builder.put(RESULT_ERROR_CODE, ERR_INVALID_DATA_SET).put(
							RESULT_ERROR_MESSAGE,
							"invalid data set " + getDataSetDefinition())
							.getArgs();
					event = EVENT_CARD_REJECTED;
				} else {
					event = EVENT_CARD_ACCEPTED;
					// Data sets are read in the fixed order pd, vd, gvd, whatever their order in
					// the definition. The content result concatenates them in that order, one per
					// line.
					if (getDataSets().contains(DATASET_PD)) {
						readXMLData.setFileSystemId(EF_PD);
						// EF.PD is addressed through a length slot, whereas vd and gvd share EF.VD
						// and are told apart by their offset slot pairs, 0/1 and 2/3. Each read
						// resets the file id and slots, because the same application object is
						// reused for every data set.
						readXMLData.setLengthSlot(0);
						String xmlContent = readXMLData.readContent();
						content.append(xmlContent);
						content.append("\n");
						builder.put(RESULT_DATASET_PREFIX + DATASET_PD,
								xmlContent);
					}
					if (getDataSets().contains(DATASET_VD)) {
						readXMLData.setFileSystemId(EF_VD);
						readXMLData.setOffsetStartSlot(0);
						readXMLData.setOffsetEndSlot(1);
						String xmlContent = readXMLData.readContent();
						content.append(xmlContent);
						content.append("\n");
						builder.put(RESULT_DATASET_PREFIX + DATASET_VD,
								xmlContent);
					}
					if (getDataSets().contains(DATASET_GVD)) {
						readXMLData.setFileSystemId(EF_VD);
						readXMLData.setOffsetStartSlot(2);
						readXMLData.setOffsetEndSlot(3);
						String xmlContent = readXMLData.readContent();
						content.append(xmlContent);
						content.append("\n");
						builder.put(RESULT_DATASET_PREFIX + DATASET_GVD,
								xmlContent);
					}
				}
			} else {
				builder.put(RESULT_ERROR_CODE,
						ERR_CARD_APPLICATION_NOT_SUPPORTED).put(
						RESULT_ERROR_MESSAGE, "not a valid eHealth card");
			}
		} catch (CardApplicationNotSupported e) {
			builder.put(RESULT_ERROR_CODE, ERR_CARD_APPLICATION_NOT_SUPPORTED)
					.put(RESULT_ERROR_MESSAGE, "not a valid eHealth card");
		} catch (CardApplicationCardReset e) {
			// A card reset is not reported as a rejection. It escapes the listener as an unchecked
			// exception, so no result is set and no event is triggered.
			throw new RuntimeException(e);
		} catch (CardApplicationException e) {
			builder.put(RESULT_ERROR_CODE, ERR_CARD_APPLICATION_EXCEPTION).put(
					RESULT_ERROR_MESSAGE, "error reading card");
		}
		// Content is always set, even on error, in which case it holds whatever data sets were
		// read before the failure.
		builder.put(RESULT_CONTENT, content.toString());
		IArgs result = builder.getArgs();
		setResultValue(result);
		triggerEvent(event, result);
		// Reference comparison works because event is only ever assigned one of the constants.
		if (EVENT_CARD_ACCEPTED == event && isAutoCommit()) {
			ok();
		}
	}

	@Override
	protected void onFinallyRelease() {
		super.onFinallyRelease();
		// The monitor is null if the bridglet is released before basicEnterBefore ran.
		if (monitor != null) {
			monitor.dispose();
		}
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	/**
	 * The definition is split on ';' or ','. For example, "pd,gvd" gives [pd, gvd]. The resulting
	 * list is fixed-size, and null yields an empty list.
	 */
	public void setDataSetDefinition(String dataSets) {
		this.dataSetDefinition = dataSets;
		if (dataSets == null) {
			this.dataSets = Collections.EMPTY_LIST;
		} else {
			this.dataSets = Arrays.asList(dataSets.split("[;,]"));
		}
	}
}
