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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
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

	public Device() {
		// The phone's storage is there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork("WIFI");
		// A spinner reports a selection set by code once, after layout, as on a phone (not at once as well).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** The phone's network: "WIFI", "MOBILE" (mobile data) or null (none); the app hears of the change. */
	public void network(String type) {
		setNetwork(type);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}

	private void setNetwork(String type) {
		NetworkInfo info = null;
		if (type != null) {
			int kind = type.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, kind, 0, true,
					NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", type);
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
				if (sends(forResult.intent)) {
					outside.add(forResult.intent);
				} else {
					open(forResult.intent, forResult.requestCode);
				}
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

	/** The app sends something (a link by mail): the phone's chooser offers the other apps, and the user picks one. */
	private static boolean sends(Intent intent) {
		return intent.getComponent() == null && (Intent.ACTION_SEND.equals(intent.getAction())
				|| Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()));
	}

	private void open(Intent intent, int requestCode) {
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			// The system's permission dialog: answered with permissions(allow).
			return;
		}
		Class<? extends Activity> cls = activityFor(intent);
		if (cls == null) {
			outside.add(intent);
			return;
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
		if (!view.isShown() || outOfSight(view)) {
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
