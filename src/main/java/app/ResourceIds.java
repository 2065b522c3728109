/*
 * Groups integer resource identifiers into holder classes that cannot be instantiated.
 */
package app;

public final class ResourceIds {
	private ResourceIds() {}

	public static final class StringIds {
		public static final int app_name = 2131689512;

		private StringIds() {}
	}
}
