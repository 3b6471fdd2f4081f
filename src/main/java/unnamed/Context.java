package unnamed;

import android.content.ContextWrapper;

/**
 * The caller's context that HolatekOSManager takes and keeps.
 */
public class Context extends ContextWrapper {

	public Context(android.content.Context base) {
		super(base);
	}
}
