/*
 * Stand-in for the phone's search service (not part of the app): Robolectric's own SearchManager
 * knows no searchable activities. As the system does, it reads the activity's "android.app.searchable"
 * meta-data, or that of the activity its "android.app.default_searchable" names. Registered in
 * src/test/resources/robolectric.properties.
 */
package stub.device;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SearchManager.class)
public class SearchService {
	@Implementation
	protected SearchableInfo getSearchableInfo(ComponentName component) {
		Context app = RuntimeEnvironment.getApplication();
		try {
			ActivityInfo info = app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
			String other = info.metaData == null ? null : info.metaData.getString("android.app.default_searchable");
			if (other != null && info.metaData.getInt("android.app.searchable") == 0) {
				String name = other.startsWith(".") ? component.getPackageName() + other : other;
				info = app.getPackageManager().getActivityInfo(new ComponentName(component.getPackageName(), name),
						PackageManager.GET_META_DATA);
			}
			return SearchableInfo.getActivityMetaData(app, info, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
