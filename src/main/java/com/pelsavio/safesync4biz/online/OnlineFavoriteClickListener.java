/*
 * Handles clicks on the favorite button of the multiple-selection toolbar. It tells the host that
 * an edit started, then shows a short toast built from the adapter items' toString; no item is
 * changed here.
 */
package com.pelsavio.safesync4biz.online;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

class OnlineFavoriteClickListener implements View.OnClickListener {
		final TeamFolderFragment fragment;

		OnlineFavoriteClickListener(TeamFolderFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			ArrayList<ListItem> list = this.fragment.getAdapterItems();
			this.fragment.mainCallback.onEditStart();
			Toast.makeText(this.fragment.getActivity(),
					"Favorite items: " + list.toString(), Toast.LENGTH_SHORT)
					.show();
		}
	}
