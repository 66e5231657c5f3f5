/*
 * Stand-in for the device (not part of the app): starts the app under Robolectric with the stand-in
 * server and lets a person or a script use it through typed commands (see Session).
 */
package stub.device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public final class Launcher {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Session.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
