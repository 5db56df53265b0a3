package solid.ren.skinlibrary.util;

public class LogUtil {

	// Logging is disabled: messages are discarded.
	public static void logError(String message) {
	}

	/**
	 * Also a no-op: debug messages are dropped too.
	 */
	public static void logDebug(String message) {
	}
}
