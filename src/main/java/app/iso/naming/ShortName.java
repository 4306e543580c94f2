package app.iso.naming;

/**
 * An 8.3 short name: base and extension, upper case.
 */
final class ShortName {
	private final String base;
	private final String ext;

	ShortName(String base, String ext) {
		this.base = base;
		this.ext = ext;
	}

	/**
	 * "BASE.EXT", or "BASE" when there is no extension.
	 */
	String asString() {
		return ext.length() == 0 ? base : base + "." + ext;
	}
}
