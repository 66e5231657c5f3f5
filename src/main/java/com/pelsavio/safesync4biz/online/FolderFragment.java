package com.pelsavio.safesync4biz.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.callback.FolderSwitchView;
import com.pelsavio.safesync4biz.callback2.ListCallback;
import com.pelsavio.safesync4biz.callback2.MainViewListener;
import com.pelsavio.safesync4biz.callback2.ModelCallback;
import com.pelsavio.safesync4biz.callback2.RefreshListener;
import com.pelsavio.safesync4biz.callback2.TransferCallback;
import com.pelsavio.safesync4biz.callback2.TransferListener;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.model.FragmentInfo;
import com.pelsavio.safesync4biz.model.TransferInfo;
import com.pelsavio.safesync4biz.widget.FloatingActionMenu;
import com.pelsavio.safesync4biz.widget.FolderSwitchLayout;
import com.pelsavio.safesync4biz.widget.MainBlockLayout;

import java.util.ArrayList;

/**
 * 
 * Folder tab of the main screen - UI. It shows one folder page at a time, the personal folder
 * (OnlineFragment) or a team folder (TeamFolderFragment), as listed in the sub infos of its
 * FragmentInfo; the folder switch layout chooses among them. Every call from the main screen is
 * passed to the page shown.
 * 
 */
public class FolderFragment extends Fragment
		implements
			MainViewListener,
			ListCallback,
			RefreshListener,
			TransferCallback,
			TransferListener,
			FolderSwitchView {
	private FragmentInfo fragmentInfo = null;
	private AppPreferences settings = null;
	private FolderSwitchLayout folderSwitchLayout = null;
	private RadioGroup folderSwitchGroup = null;
	/**
	 * Follows setUserVisibleHint, and the folder page sets it around its action mode. A folder page
	 * that was not told whether it is visible reads it in onResume.
	 */
	private boolean folderSwitchEnabled = false;

	/**
	 * Requires a FragmentInfo under "Bundle_Key" whose sub infos name the folder pages.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fragmentInfo = (FragmentInfo) this.getArguments()
				.getSerializable(FragmentInfo.Bundle_Key);
		this.settings = AppPreferences.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.folder_fragment, container, false);
	}

	/**
	 * Builds one switch button per folder page and shows the page chosen last time. A stored index
	 * past the last page falls back to the first one.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.folderSwitchLayout = (FolderSwitchLayout) view
				.findViewById(R.id.folder_switch_layout);
		this.folderSwitchGroup = (RadioGroup) view
				.findViewById(R.id.folder_switch_group);

		ArrayList<FragmentInfo> pages = this.getPages();
		int index = this.settings.getFolderSwitchIndex();
		if (index < 0 || index >= pages.size()) {
			index = 0;
		}
		for (int i = 0; i < pages.size(); i++) {
			RadioButton button = (RadioButton) LayoutInflater.from(this.getActivity())
					.inflate(R.layout.folder_switch_item, this.folderSwitchGroup, false);
			// Ids start at 1; the page index is the id minus one.
			button.setId(i + 1);
			button.setText(pages.get(i).getTitle());
			this.folderSwitchGroup.addView(button);
		}
		if (pages.size() > 0) {
			this.folderSwitchGroup.check(index + 1);
		}
		this.folderSwitchGroup.setOnCheckedChangeListener(new FolderSwitchListener(this));

		if (this.getCurrentPage() == null && pages.size() > 0) {
			this.showPage(index);
		}
	}

	/**
	 * Pages the child fragment manager brings back itself get this fragment as their folder switch
	 * host too.
	 */
	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
		if (childFragment instanceof ModelCallback) {
			((ModelCallback) childFragment).onModelReady(this);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.folderSwitchEnabled = isVisibleToUser;
		Fragment page = this.getCurrentPage();
		if (page != null) {
			page.setUserVisibleHint(isVisibleToUser);
		}
	}

	/**
	 * The main screen hands its activity results only to this tab, so they are passed on to the
	 * folder page, which started the pickers and the viewer.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment page = this.getCurrentPage();
		if (page != null) {
			page.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		Fragment page = this.getCurrentPage();
		if (page != null) {
			page.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Chosen for shared files, which are uploaded from the personal folder page: the switch moves
	 * to that page when it is not shown.
	 */
	public void onTabSelected() {
		ArrayList<FragmentInfo> pages = this.getPages();
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).getFragClsName().equals(OnlineFragment.class.getName())) {
				if (this.folderSwitchGroup != null
						&& this.folderSwitchGroup.getCheckedRadioButtonId() != i + 1) {
					this.folderSwitchGroup.check(i + 1);
				}
				return;
			}
		}
	}

	/**
	 * Hands the shared URIs to the folder page. A page that has listed its folder already starts
	 * on them at once; otherwise they are taken up when its listing arrives.
	 */
	@Override
	public void onListReady(ArrayList data) {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.onListReady(data);
			if (page.currentNode != null) {
				page.updateView();
			}
		}
	}

	@Override
	public void setFolderSwitchEnabled(boolean enabled) {
		this.folderSwitchEnabled = enabled;
	}

	@Override
	public boolean isFolderSwitchEnabled() {
		return this.folderSwitchEnabled;
	}

	@Override
	public FolderSwitchLayout getFolderSwitchLayout() {
		return this.folderSwitchLayout;
	}

	@Override
	public boolean canGoBack() {
		TeamFolderFragment page = this.getFolderPage();
		return page != null && page.canGoBack();
	}

	@Override
	public void hideMenu() {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.hideMenu();
		}
	}

	@Override
	public boolean isMenuOpen() {
		TeamFolderFragment page = this.getFolderPage();
		return page != null && page.isMenuOpen();
	}

	@Override
	public void onMenuClosed() {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.onMenuClosed();
		}
	}

	@Override
	public void showMenu() {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.showMenu();
		}
	}

	@Override
	public void bindMenu(FloatingActionMenu menu, MainBlockLayout content) {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.bindMenu(menu, content);
		}
	}

	@Override
	public void onMenuOpened() {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.onMenuOpened();
		}
	}

	@Override
	public void onTabChanged(int tab) {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.onTabChanged(tab);
		}
	}

	@Override
	public void refresh() {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.refresh();
		}
	}

	@Override
	public void onRefresh() {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.onRefresh();
		}
	}

	@Override
	public void onTransferChanged(TransferProvider.TransferType type,
			TransferInfo transferInfo) {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.onTransferChanged(type, transferInfo);
		}
	}

	@Override
	public void onNotify(Bundle extra) {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.onNotify(extra);
		}
	}

	@Override
	public void onLoaded() {
		TeamFolderFragment page = this.getFolderPage();
		if (page != null) {
			page.onLoaded();
		}
	}

	/**
	 * Replaces the page shown by the one at index and remembers the choice. The new page learns
	 * its folder switch host and whether it is visible before it is attached.
	 */
	void showPage(int index) {
		ArrayList<FragmentInfo> pages = this.getPages();
		if (index < 0 || index >= pages.size()) {
			return;
		}
		this.settings.setFolderSwitchIndex(index);
		FragmentInfo info = pages.get(index);
		Fragment page = FragmentInfo.getInstance(this.getActivity(), info);
		if (page instanceof ModelCallback) {
			((ModelCallback) page).onModelReady(this);
		}
		page.setUserVisibleHint(this.getUserVisibleHint());
		this.getChildFragmentManager().beginTransaction()
				.replace(R.id.folder_frame, page, info.getTag())
				.commit();
	}

	/**
	 * Sub infos are stored as null when there are none, so an empty list stands in for them.
	 */
	private ArrayList<FragmentInfo> getPages() {
		ArrayList<FragmentInfo> pages = null;
		if (this.fragmentInfo != null) {
			pages = this.fragmentInfo.getSubFragInfos();
		}
		return pages != null ? pages : new ArrayList<FragmentInfo>();
	}

	private Fragment getCurrentPage() {
		if (!this.isAdded()) {
			return null;
		}
		return this.getChildFragmentManager().findFragmentById(R.id.folder_frame);
	}

	private TeamFolderFragment getFolderPage() {
		Fragment page = this.getCurrentPage();
		return page instanceof TeamFolderFragment ? (TeamFolderFragment) page : null;
	}
}
