/*
 * Stand-in for the device (not part of the app): under Robolectric it does what the phone and its
 * user do. It starts the activities the app asks for, delivers their results, idles the main looper
 * while background work goes on, shows what is on the screen, hands the app's intents for other apps
 * to the caller, and turns commands into touches. The launcher (Launcher) and the tests drive it.
 */
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Device {
	/** An activity on the back stack, with the request code it was started for (-1: none). */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<Screen> stack = new ArrayDeque<>();
	/** Intents the app handed to other apps (ACTION_VIEW, ACTION_SEND, ...), newest last. */
	public final List<Intent> outside = new ArrayList<>();
	private int toastsSeen = 0;
	private ShadowActivity.PermissionsRequest answered;
	/** The newest intent another app was asked to answer (startActivityForResult). */
	private Intent asked;

	public Device() {
		// The phone's storage is there, its public folders (DCIM, ...) in it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		connect("mobile");
	}

	/**
	 * The phone's network: "wifi", "mobile" (mobile data, the network at the start) or "none". The
	 * change is broadcast as on a phone.
	 */
	public void network(String type) {
		connect(type);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}

	private void connect(String type) {
		NetworkInfo info = null;
		if (!type.equals("none")) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					type.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
					NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", type.toUpperCase());
		}
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Starts the app as the launcher does, or with the given intent (e.g. a share into the app). */
	public Activity launch(Intent intent) {
		if (intent == null) {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		open(intent, -1);
		settle();
		return top();
	}

	/** The intents for other apps since the last call. */
	public List<Intent> takeOutside() {
		List<Intent> taken = new ArrayList<>(outside);
		outside.clear();
		return taken;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/**
	 * Lets time pass and the app work until nothing happens for a while: no task due on the main
	 * looper within two seconds, no activity to start or close.
	 */
	public void settle() {
		int quiet = 0;
		for (int round = 0; round < 400 && quiet < 8; round++) {
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			long next = main.getNextScheduledTaskTime().toMillis();
			boolean busy = !main.isIdle() || (next > 0 && next - SystemClock.uptimeMillis() < 2000);
			main.idleFor(50, TimeUnit.MILLISECONDS);
			busy |= follow();
			quiet = busy ? 0 : quiet + 1;
			sleep(25);
		}
	}

	/** Waits the given real and device time, then settles. */
	public void waitFor(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			follow();
			sleep(50);
		}
		settle();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts the activities the app asked for and closes the finished ones. True when anything changed. */
	private boolean follow() {
		boolean changed = false;
		Activity top = top();
		if (top != null) {
			ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
			if (forResult != null) {
				shadowOf(app).getNextStartedActivity();
				open(forResult.intent, forResult.requestCode);
				return true;
			}
		}
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null) {
			open(started, -1);
			changed = true;
		}
		while (top() != null && top().isFinishing()) {
			Screen done = stack.pop();
			Activity child = done.controller.get();
			done.controller.pause().stop().destroy();
			Activity parent = top();
			if (parent != null) {
				if (done.requestCode >= 0) {
					shadowOf(parent).receiveResult(new Intent(app, child.getClass()), shadowOf(child).getResultCode(),
							shadowOf(child).getResultIntent());
				}
				stack.peek().controller.restart().start().resume().topActivityResumed(true);
			}
			changed = true;
		}
		return changed;
	}

	private void open(Intent intent, int requestCode) {
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			// The system's permission dialog: answered with permissions(allow).
			return;
		}
		Class<? extends Activity> cls = activityFor(intent);
		if (cls == null) {
			outside.add(intent);
			asked = requestCode >= 0 ? intent : asked;
			return;
		}
		if (!stack.isEmpty()) {
			stack.peek().controller.pause().stop();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.push(new Screen(controller, requestCode));
		controller.setup();
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityFor(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
				return null;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		if (!app.getPackageName().equals(component.getPackageName())) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The windows on the screen, the top one (a dialog or popup over the activity) first. */
	public List<View> windows() {
		List<View> hidden = new ArrayList<>();
		for (Screen screen : stack) {
			if (screen != stack.peek()) {
				hidden.add(screen.controller.get().getWindow().getDecorView());
			}
		}
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		List<View> roots = new ArrayList<>();
		for (String name : wm.getViewRootNames()) {
			View root = wm.getRootView(name);
			if (root != null && root.isShown() && !hidden.contains(root)) {
				roots.add(0, root);
			}
		}
		return roots;
	}

	/** The first shown view whose id name or text is the given one, topmost window first. */
	public View find(String idOrText) {
		for (View root : windows()) {
			View found = find(root, idOrText);
			if (found != null) {
				return found;
			}
		}
		throw new IllegalArgumentException("nothing on the screen is " + idOrText);
	}

	private View find(View view, String idOrText) {
		if (!view.isShown()) {
			return null;
		}
		if (idOrText.equals(idName(view))) {
			return view;
		}
		if (view instanceof TextView && idOrText.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
			return view;
		}
		if (view.getContentDescription() != null && idOrText.contentEquals(view.getContentDescription())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), idOrText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A finger on the view: the nearest clickable view under it gets the tap. */
	public void tap(String idOrText) {
		View view = onlyClickableIn(find(idOrText));
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/** A view that is not clickable but holds one shown clickable view (e.g. a floating button): that one. */
	private static View onlyClickableIn(View view) {
		List<View> clickable = new ArrayList<>();
		List<View> todo = new ArrayList<>();
		todo.add(view);
		while (!view.isClickable() && !todo.isEmpty()) {
			View next = todo.remove(0);
			if (next.isShown() && next.isClickable()) {
				clickable.add(next);
			} else if (next instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) next).getChildCount(); i++) {
					todo.add(((ViewGroup) next).getChildAt(i));
				}
			}
		}
		return clickable.size() == 1 ? clickable.get(0) : view;
	}

	public void longTap(String idOrText) {
		View view = find(idOrText);
		while (!view.isLongClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performLongClick();
		settle();
	}

	public void type(String id, String text) {
		View view = find(id);
		((EditText) view).setText(text);
		settle();
	}

	/** Picks an item of the top activity's options menu (the action bar's menu) by id name or title. */
	public void menu(String idOrTitle) {
		Activity activity = top();
		android.view.Menu menu = shadowOf(activity).getOptionsMenu();
		int id = app.getResources().getIdentifier(idOrTitle, "id", app.getPackageName());
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (idOrTitle.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
				id = menu.getItem(i).getItemId();
			}
		}
		if (id == 0 || !shadowOf(activity).clickMenuItem(id)) {
			throw new IllegalArgumentException("no menu item " + idOrTitle);
		}
		settle();
	}

	public void back() {
		top().onBackPressed();
		settle();
	}

	/** Answers the system's permission dialog for the top activity's last request. */
	public void permissions(boolean allow) {
		Activity activity = top();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null || request == answered) {
			throw new IllegalStateException("no permission was asked for");
		}
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		if (allow) {
			shadowOf(app).grantPermissions(request.requestedPermissions);
		} else {
			shadowOf(app).denyPermissions(request.requestedPermissions);
		}
		answered = request;
		// As the system's answer does, this ends the request, so the activity may ask again.
		ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		settle();
	}

	/** Puts a file on the device's external storage (a photo, a document) and returns it. */
	public File put(String path, byte[] content) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	/**
	 * The camera app answers the capture intent it was handed: it writes the shot to the intent's
	 * EXTRA_OUTPUT or, without one, to a new media store row given back as the result's data, and
	 * returns RESULT_OK.
	 */
	public void camera(byte[] shot) throws IOException {
		if (asked == null || !asked.getAction().matches("android.media.action.(IMAGE|VIDEO)_CAPTURE")) {
			throw new IllegalStateException("no camera was asked for");
		}
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent result = new Intent();
		if (output == null) {
			output = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			result.setData(output);
		}
		try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
			out.write(shot);
		}
		shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, result);
		asked = null;
		settle();
	}

	/**
	 * The phone's media store (the "media" provider, kept by its media scanner): the images, videos
	 * and audio files on external storage, found by their type; a row inserted gets a new file in
	 * DCIM/Camera. Columns _id, _data, _display_name, mime_type, _size (all by default); rows by name.
	 */
	public static final class MediaStoreProvider extends ContentProvider {
		private final List<File> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			List<File> found = new ArrayList<>();
			if (uri.getPathSegments().size() > 3) {
				found.add(rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
			} else {
				scan(Environment.getExternalStorageDirectory(), uri.getPathSegments().get(1).replaceAll("s$", "") + "/",
						found);
				found.sort(Comparator.comparing(File::getName));
			}
			if (projection == null) {
				projection = new String[] { "_id", "_data", "_display_name", "mime_type", "_size" };
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			for (File file : found) {
				if (!rows.contains(file)) {
					rows.add(file);
				}
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					String column = projection[i];
					row[i] = column.equals("_id") ? rows.indexOf(file) + 1 : column.equals("_data") ? file.getPath()
							: column.equals("_display_name") ? file.getName()
							: column.equals("mime_type") ? type(file) : column.equals("_size") ? file.length() : null;
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		private static String type(File file) {
			String name = file.getName();
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		}

		private static void scan(File dir, String typePrefix, List<File> found) {
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isDirectory()) {
					scan(files[i], typePrefix, found);
				} else if (String.valueOf(type(files[i])).startsWith(typePrefix)) {
					found.add(files[i]);
				}
			}
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			boolean image = uri.getPathSegments().get(1).equals("images");
			File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + (image ? "IMG_" : "VID_")
					+ (rows.size() + 1) + (image ? ".jpg" : ".mp4"));
			rows.add(file);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File file = rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
			file.getParentFile().mkdirs();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Another app shares files of the device's storage with this app: SEND, or SEND_MULTIPLE for several. */
	public Activity share(String... paths) {
		ArrayList<Uri> uris = new ArrayList<>();
		for (String path : paths) {
			uris.add(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), path)));
		}
		Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("*/*");
		if (uris.size() == 1) {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		return launch(intent);
	}

	/** The notifications in the status bar, as "title: text" lines (a progress bar in per cent). */
	public List<String> notifications() {
		List<String> lines = new ArrayList<>();
		for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
			Bundle extras = shown.getNotification().extras;
			int max = extras.getInt(Notification.EXTRA_PROGRESS_MAX);
			lines.add(extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ (max > 0 ? extras.getInt(Notification.EXTRA_PROGRESS) * 100 / max + "%" : extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return lines;
	}

	/** A finger on the notification with the given title: its intent is sent (and it goes, when it cancels itself). */
	public void tapNotification(String title) throws PendingIntent.CanceledException {
		for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
			Notification notification = shown.getNotification();
			if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
					notificationManager().cancel(shown.getTag(), shown.getId());
				}
				notification.contentIntent.send();
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("no notification " + title);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Draws the top window into a PNG file. */
	public void screenshot(File png) throws IOException {
		View root = windows().get(0);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The texts on the screen, top window first, as "id: text" lines. */
	public List<String> screen() {
		List<String> lines = new ArrayList<>();
		Activity top = top();
		lines.add("[" + (top == null ? "no activity" : top.getClass().getSimpleName()) + "]");
		ShadowActivity.PermissionsRequest asked = top == null ? null : shadowOf(top).getLastRequestedPermission();
		if (asked != null && asked != answered) {
			lines.add("permission dialog (allow / deny): " + String.join(", ", asked.requestedPermissions));
		}
		for (View root : windows()) {
			collect(root, lines);
		}
		return lines;
	}

	/** The text of the newest toast, when one was shown since the last call. */
	public List<String> toasts() {
		List<String> texts = new ArrayList<>();
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			texts.add(ShadowToast.getTextOfLatestToast());
		}
		return texts;
	}

	private void collect(View view, List<String> lines) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof WebView) {
			lines.add("page: " + shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = String.valueOf(text.getText());
			if (shown.isEmpty() && text.getHint() != null) {
				shown = "(" + text.getHint() + ")";
			}
			if (text.getError() != null) {
				shown += " [error: " + text.getError() + "]";
			}
			String id = idName(view);
			if (!shown.isEmpty() || id != null) {
				lines.add((id == null ? "" : id + ": ") + shown.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), lines);
			}
		}
	}

	/** True when some line of the screen contains the text. */
	public boolean shows(String text) {
		for (String line : screen()) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
