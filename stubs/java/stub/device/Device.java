/*
 * Stand-in for the device (not part of the app): under Robolectric it does what the phone and its
 * user do. It starts the activities the app asks for, delivers their results, runs the services it
 * starts, idles the main looper while background work goes on, shows what is on the screen, hands the
 * app's intents for other apps to the caller, turns commands into touches and sets the phone's
 * network. The launcher (Launcher) and the tests drive it.
 */
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
	/** The app's running services, by class name. */
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/** The newest intent another app was asked to answer (startActivityForResult). */
	private Intent asked;

	public Device() {
		// The phone's storage is there, its public folders (DCIM, ...) in it, and its Wi-Fi network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		setNetwork("wifi");
	}

	/** Takes the phone's external storage out (false) or puts it back (true). */
	public void storage(boolean mounted) {
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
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
		boolean changed = runServices();
		Activity top = top();
		if (top != null) {
			ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
			if (forResult != null) {
				shadowOf(app).getNextStartedActivity();
				openFromApp(forResult.intent, forResult.requestCode);
				return true;
			}
		}
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null) {
			openFromApp(started, -1);
			changed = true;
		}
		// As on the phone, an activity that finished below the top (e.g. one that started the next
		// and called finish) is destroyed at once, never shown again.
		for (Iterator<Screen> below = stack.iterator(); below.hasNext();) {
			Screen screen = below.next();
			if (screen != stack.peek() && screen.controller.get().isFinishing()) {
				below.remove();
				screen.controller.destroy();
				changed = true;
			}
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

	/**
	 * An activity the app starts. What it shares (an implicit SEND, e.g. a mail) goes to another app,
	 * the one the user picks in the system's chooser, even though the app itself takes shares too.
	 */
	private void openFromApp(Intent intent, int requestCode) {
		if (intent.getComponent() == null && (Intent.ACTION_SEND.equals(intent.getAction())
				|| Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
			outside.add(intent);
		} else {
			open(intent, requestCode);
		}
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
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			clearTask();
		}
		// As on the phone: the old screen pauses, the new one comes up, the old one stops, then the
		// new one is shown and what it posted runs.
		Screen below = stack.peek();
		if (below != null) {
			below.controller.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.push(new Screen(controller, requestCode));
		controller.create().start().postCreate(null).resume();
		if (below != null) {
			below.controller.stop();
		}
		controller.visible().topActivityResumed(true);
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

	/**
	 * The first shown view whose id name or text is the given one, topmost window first; "NAME#N"
	 * is the N-th (from 1) of them.
	 */
	public View find(String idOrText) {
		int nth = 1;
		int hash = idOrText.lastIndexOf('#');
		if (hash > 0 && idOrText.substring(hash + 1).matches("\\d+")) {
			nth = Integer.parseInt(idOrText.substring(hash + 1));
			idOrText = idOrText.substring(0, hash);
		}
		List<View> found = new ArrayList<>();
		for (View root : windows()) {
			find(root, idOrText, found);
		}
		if (found.size() < nth) {
			throw new IllegalArgumentException("nothing on the screen is " + idOrText);
		}
		return found.get(nth - 1);
	}

	/** The first view in the view's tree with this id name or text, or null. */
	private View find(View view, String idOrText) {
		List<View> found = new ArrayList<>();
		find(view, idOrText, found);
		return found.isEmpty() ? null : found.get(0);
	}

	private void find(View view, String idOrText, List<View> found) {
		if (!view.isShown() || outOfSight(view)) {
			return;
		}
		if (idOrText.equals(idName(view))
				|| (view instanceof TextView && idOrText.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim()))
				|| (view.getContentDescription() != null && idOrText.contentEquals(view.getContentDescription()))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), idOrText, found);
			}
		}
	}

	/** True for a view scrolled out of its parent's sight sideways, e.g. a pager's other pages. */
	private static boolean outOfSight(View view) {
		if (!(view.getParent() instanceof ViewGroup) || view.getWidth() == 0) {
			return false;
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		return parent.getWidth() > 0 && (view.getRight() <= parent.getScrollX()
				|| view.getLeft() >= parent.getScrollX() + parent.getWidth());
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
		tap(onlyClickableIn(find(idOrText)));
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

	/** Taps the view with the id in the row (or box) that shows the text, e.g. a file's menu button. */
	public void tapIn(String id, String rowText) {
		for (View row = find(rowText); row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
			View found = find(row, id);
			if (found != null) {
				tap(found);
				return;
			}
		}
		throw new IllegalArgumentException("no " + id + " beside " + rowText);
	}

	private void tap(View view) {
		while (!view.isClickable() && view.getParent() instanceof View && !tapItem(view)) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/** A row of a list (a popup menu's item, a dialog's choice) gets the list's item click. */
	private static boolean tapItem(View row) {
		if (!(row.getParent() instanceof AdapterView)) {
			return false;
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		return list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Scrolls the list on the screen from its top down until something in it shows the id or text. */
	public void scrollTo(String idOrText) {
		View list = null;
		for (View root : windows()) {
			list = list != null ? list : scrollable(root);
		}
		for (int i = 0; i < 100 && list != null && list.canScrollVertically(-1); i++) {
			list.scrollBy(0, -list.getHeight());
			settle();
		}
		for (int i = 0; i < 100 && list != null && find(list, idOrText) == null && list.canScrollVertically(1); i++) {
			list.scrollBy(0, list.getHeight() / 2);
			settle();
		}
	}

	private View scrollable(View view) {
		if (!view.isShown() || outOfSight(view)) {
			return null;
		}
		if (view.canScrollVertically(1) || view.canScrollVertically(-1)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = scrollable(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger swiping the pager that holds the view on to its next page, or back to the one before. */
	public void swipe(String idOrText, boolean back) {
		View view = find(idOrText);
		while (!(view instanceof ViewPager)) {
			view = (View) view.getParent();
		}
		ViewPager pager = (ViewPager) view;
		pager.setCurrentItem(pager.getCurrentItem() + (back ? -1 : 1), false);
		settle();
	}

	public void longTap(String idOrText) {
		View view = find(idOrText);
		while (!view.isLongClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performLongClick();
		settle();
	}

	/** A finger pulling the list down: the pull-to-refresh layout on the screen refreshes. */
	public void pull() {
		for (View root : windows()) {
			SwipeRefreshLayout layout = findOf(SwipeRefreshLayout.class, root);
			if (layout != null) {
				try {
					Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
					listener.setAccessible(true);
					layout.setRefreshing(true);
					((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				settle();
				return;
			}
		}
		throw new IllegalStateException("nothing to pull on the screen");
	}

	/** A finger flinging the shown list to its end. */
	public void scrollToEnd() {
		for (View root : windows()) {
			RecyclerView list = findOf(RecyclerView.class, root);
			if (list != null) {
				int step = Math.max(1, list.getHeight() / 20);
				for (int i = 0, still = 0; i < 20000 && still < 3; i++) {
					View last = list.getChildAt(list.getChildCount() - 1);
					int before = last == null ? -1 : list.getChildAdapterPosition(last) * 100000 + last.getBottom();
					list.scrollBy(0, step);
					last = list.getChildAt(list.getChildCount() - 1);
					int after = last == null ? -1 : list.getChildAdapterPosition(last) * 100000 + last.getBottom();
					still = after == before ? still + 1 : 0;
				}
				settle();
				return;
			}
		}
		throw new IllegalStateException("no list on the screen");
	}

	/** Picks the item at the position of the spinner or list that holds the given view. */
	public void select(String idOrText, int position) {
		View view = find(idOrText);
		while (!(view instanceof AdapterView) && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		((AdapterView<?>) view).setSelection(position);
		settle();
	}

	private <T extends View> T findOf(Class<T> type, View view) {
		if (!view.isShown()) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findOf(type, group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void type(String id, String text) {
		View view = find(id);
		((EditText) view).setText(text);
		settle();
	}

	/** The keyboard's action key (search, go, done) in the field. */
	public void enter(String id) {
		((TextView) find(id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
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

	/** Closes every activity of the app's task (FLAG_ACTIVITY_CLEAR_TASK, or the task swiped away). */
	private void clearTask() {
		if (!stack.isEmpty()) {
			stack.pop().controller.pause().stop().destroy();
		}
		while (!stack.isEmpty()) {
			stack.pop().controller.destroy();
		}
	}

	/**
	 * Runs the services the app starts (onCreate once, then onStartCommand), ends the ones stopped
	 * by stopService or stopSelf, and lists the running ones in ActivityManager. True when any changed.
	 */
	@SuppressWarnings("unchecked")
	private boolean runServices() {
		boolean changed = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name)) {
				try {
					services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			services.get(name).withIntent(intent).startCommand(0, 1);
		}
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; changed = true) {
			ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
			ServiceController<? extends Service> service = it.next();
			if (shadowOf(service.get()).isStoppedBySelf()) {
				it.remove();
				service.destroy();
				changed = true;
			}
		}
		if (changed) {
			List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
			for (String name : services.keySet()) {
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(app, name);
				running.add(info);
			}
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		}
		return changed;
	}

	/** The user swipes the app away in the recent apps: its activities close, its services hear onTaskRemoved. */
	public void removeTask() {
		Intent root = stack.isEmpty() ? null : stack.peekLast().controller.getIntent();
		clearTask();
		for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
			service.get().onTaskRemoved(root);
		}
		settle();
	}

	/**
	 * The phone restarts: the app's activities and services end, then the system broadcasts
	 * BOOT_COMPLETED. (Under Robolectric the app's process, and so its singletons, live on.)
	 */
	public void reboot() {
		clearTask();
		for (String name : services.keySet()) {
			app.stopService(new Intent().setClassName(app, name));
		}
		settle();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
	}

	/** The phone's network becomes "wifi", "mobile" or "none" (or null); the system broadcasts CONNECTIVITY_ACTION. */
	public void network(String type) {
		setNetwork(type);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}

	/** The active network, with its type name (Robolectric's own default has none). */
	private void setNetwork(String type) {
		NetworkInfo info = null;
		if (type != null && !type.equalsIgnoreCase("none")) {
			int kind = type.equalsIgnoreCase("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, kind, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", type.toUpperCase(Locale.ROOT));
		}
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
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
		if (!view.isShown() || outOfSight(view)) {
			return;
		}
		if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
			lines.add(idName(view) + ": " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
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
