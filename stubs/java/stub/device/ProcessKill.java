/*
 * Stand-in for the device (not part of the app): on a phone, a process that kills itself
 * (Process.killProcess(Process.myPid()), as the app's crash handler does) is gone at once and the
 * call never returns. Under Robolectric the app's process is the JVM of the test or the start, so
 * here the call ends only the calling thread; the activity the app started before it still opens.
 * Other pids are only recorded, as Robolectric does. Set in src/test/resources/robolectric.properties.
 */
package stub.device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

@Implements(android.os.Process.class)
public class ProcessKill extends ShadowProcess {
	/** Thrown to end the thread that killed its own process. */
	public static final class Killed extends Error {
		Killed() {
			super("the app killed its own process");
		}
	}

	@Implementation
	protected static void killProcess(int pid) {
		ShadowProcess.killProcess(pid);
		if (pid == android.os.Process.myPid()) {
			throw new Killed();
		}
	}
}
