package com.example.itemframeplus.core;

import java.io.File;

import net.minecraftforge.common.Configuration;

/**
 * Master gate for the "new-style" map behavior.
 *
 * <p>The map hooks consult these flags; {@code newStyleMaps = false} keeps the vanilla map behavior.</p>
 */
public class MapStyleConfig {

	/**
	 * Master switch for the new-style map behavior (map updating, packet batching, scaling).
	 */
	public static boolean newStyleMaps = true;

	/**
	 * Fixes shift-clicking a map scaling recipe so the zoomed map is actually created.
	 */
	public static boolean fixMapShiftClick = true;

	/**
	 * Renders explored void on maps as stone-gray instead of transparent.
	 */
	public static boolean stoneVoidMaps = true;

	/**
	 * This stays null until load runs, so save does nothing before then.
	 */
	private static Configuration config;

	/**
	 * Loads the map style configuration from the given config file.
	 *
	 * @param configFile the cfg file to read/create
	 */
	public static void load(File configFile) {
		config = new Configuration(configFile);
		config.load();

		// A missing key defaults to true and is added to the file.
		newStyleMaps = config
				.get("maps", "newStyleMaps", true, "Use newer-style map updating, packet batching, and scaling behavior.")
				.getBoolean(true);

		fixMapShiftClick = config
				.get("maps", "fixMapShiftClick", true, "Fix shift-clicking a map scaling recipe so the zoomed map is actually created.")
				.getBoolean(true);

		stoneVoidMaps = config
				.get("maps", "stoneVoidMaps", true, "Render explored void on maps as stone-gray instead of transparent.")
				.getBoolean(true);

		// The file is rewritten only when load added or changed an entry.
		if (config.hasChanged()) {
			config.save();
		}
	}

	/**
	 * Persists the current configuration back to disk.
	 */
	public static void save() {
		if (config == null) return;

		// Only these two flags are written back; stoneVoidMaps keeps the value already in the
		// file.
		config.get("maps", "newStyleMaps", true).set(newStyleMaps);
		config.get("maps", "fixMapShiftClick", true).set(fixMapShiftClick);
		// Unlike load, this writes the file unconditionally.
		config.save();
	}
}
