package de.obvara.tools.zones;

import java.util.function.Consumer;

/**
 * The description of a zone to fork: its name and the hooks run when it is entered and left.
 */
public class ZoneSpec {

	/**
	 * A spec for a zone named <code>name</code> without hooks.
	 */
	public static ZoneSpec with(final String name) {
		// The hooks stay null until set with setOnEnter or setOnLeave.
		ZoneSpec spec = new ZoneSpec();
		spec.setName(name);
		return spec;
	}

	/**
	 * The name given to the forked zone; nothing here checks it for null or duplicates.
	 */
	private String name;

	private Consumer<IZone> onEnter;

	private Consumer<IZone> onLeave;

	public ZoneSpec() {
		super();
	}

	public String getName() {
		return name;
	}

	public Consumer<IZone> getOnEnter() {
		return onEnter;
	}

	public Consumer<IZone> getOnLeave() {
		return onLeave;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Run <code>onEnter</code> (with the zone) each time the zone is entered.
	 */
	public void setOnEnter(final Consumer<IZone> onEnter) {
		this.onEnter = onEnter;
	}

	/**
	 * Run <code>onLeave</code> (with the zone) each time the zone is left.
	 */
	public void setOnLeave(final Consumer<IZone> onLeave) {
		this.onLeave = onLeave;
	}
}
