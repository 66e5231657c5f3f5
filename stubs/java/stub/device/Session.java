/*
 * Stand-in for the device (not part of the app): one session of the app on a Robolectric phone,
 * with the stand-in file server running beside it. Commands come from standard input, one a line:
 *   tap ID|TEXT        tap a view (by id name or shown text; ID#N the N-th)   long ID|TEXT   long-tap it
 *   pull               pull the list down to refresh              scroll         fling the list to its end
 *   select ID|TEXT N   pick item N of the spinner that shows ID|TEXT
 *   type ID TEXT       type into a field                          menu ID|TITLE  pick an options-menu item
 *   back               the back key                               wait [MS]      let time pass (default 1000)
 *   allow | deny       answer the system's permission dialog      screen         show the screen again
 *   put PATH TEXT      put a file on the device's storage (TEXT @FILE copies a file of this machine)
 *   view PATH          another app (e.g. a file manager) opens that file of the device's storage
 *   reboot             the phone restarts (activities and services end, then BOOT_COMPLETED)
 *   shot FILE.png      write a screenshot                         quit
 *   tapin ID TEXT      tap the ID in the row showing TEXT (e.g. tapin item_menu a.txt)
 *   scroll [ID|TEXT]   fling the list to its end, or swipe it until that view shows
 *   swipe ID|TEXT [back]  swipe the pager holding it to the next (or previous) page
 *   network wifi|mobile|none  the phone's network                 storage on|off  its external storage
 *   removetask         swipe the app away from the recent apps    enter ID       the keyboard's search key
 *   launch             tap the app's icon (start it again, e.g. after removetask or back)
 *   camera TEXT        the camera app answers the capture the app asked for with TEXT (@FILE: a file)
 *   share PATH...      another app shares files of the device's storage with the app
 *   notification TITLE tap a notification of the status bar (they are shown after the screen)
 * After each command it prints the screen's texts, new toasts and intents handed to other apps.
 */
package stub.device;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {
	@Test
	public void run() throws Exception {
		StubServer server = new StubServer(new Properties());
		server.start();
		System.out.println("server: " + server.hostAndPort() + "  account: " + server.account() + "  password: "
				+ server.password());
		Device device = new Device();
		device.launch(null);
		print(device);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+", 3);
			String arg = line.trim().contains(" ") ? line.trim().substring(words[0].length()).trim() : "";
			try {
				switch (words[0]) {
				case "":
					continue;
				case "quit":
					server.stop();
					return;
				case "tap":
					device.tap(arg);
					break;
				case "long":
					device.longTap(arg);
					break;
				case "pull":
					device.pull();
					break;
				case "select":
					device.select(words[1], Integer.parseInt(words[2]));
					break;
				case "type":
					device.type(words[1], words.length > 2 ? words[2] : "");
					break;
				case "menu":
					device.menu(arg);
					break;
				case "scroll":
					if (arg.isEmpty()) {
						device.scrollToEnd();
					} else {
						device.scrollTo(arg);
					}
					break;
				case "removetask":
					device.removeTask();
					break;
				case "launch":
					device.launch(null);
					break;
				case "back":
					device.back();
					break;
				case "wait":
					device.waitFor(arg.isEmpty() ? 1000 : Long.parseLong(arg));
					break;
				case "allow":
				case "deny":
					device.permissions(words[0].equals("allow"));
					break;
				case "put":
					String text = words.length > 2 ? words[2] : "";
					byte[] content = text.startsWith("@") ? Files.readAllBytes(new File(text.substring(1)).toPath())
							: text.getBytes(StandardCharsets.UTF_8);
					System.out.println("put " + device.put(words[1], content));
					break;
				case "view":
					device.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), arg))));
					break;
				case "reboot":
					device.reboot();
					break;
				case "camera":
					device.camera(arg.startsWith("@") ? Files.readAllBytes(new File(arg.substring(1)).toPath())
							: arg.getBytes(StandardCharsets.UTF_8));
					break;
				case "network":
					device.network(arg);
					break;
				case "share":
					device.share(arg.split("\\s+"));
					break;
				case "notification":
					device.tapNotification(arg);
					break;
				case "shot":
					device.screenshot(new File(arg));
					System.out.println("wrote " + arg);
					break;
				case "tapin":
					device.tapIn(words[1], words.length > 2 ? words[2] : "");
					break;
				case "swipe":
					device.swipe(arg.replaceFirst(" back$", ""), arg.endsWith(" back"));
					break;
				case "storage":
					device.storage(arg.equals("on"));
					break;
				case "enter":
					device.enter(arg);
					break;
				case "screen":
					break;
				default:
					System.out.println("unknown command: " + words[0]);
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			print(device);
		}
		server.stop();
	}

	private static void print(Device device) {
		for (String line : device.screen()) {
			System.out.println("  " + line);
		}
		for (String notification : device.notifications()) {
			System.out.println("notification: " + notification);
		}
		for (String toast : device.toasts()) {
			System.out.println("toast: " + toast);
		}
		for (Intent intent : device.takeOutside()) {
			StringBuilder extras = new StringBuilder();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					extras.append(' ').append(key).append('=').append(bundle.get(key));
				}
			}
			System.out.println("intent to another app: " + intent.getAction() + " type=" + intent.getType() + " data="
					+ intent.getData() + extras);
		}
		System.out.flush();
	}
}
