/*
 * Lets the user choose which pages are shown, their order and the initial page. onCreate builds
 * the Pages source before onCreateView builds a PageAdapter, because the adapter's constructor
 * reads fragment.pages. The adapter holds three pieces of state: the page ids in display order,
 * the set of visible ids and the selected initial id. Row listeners and the drop listener change
 * this state through the adapter, and each change sets the fragment's edited flag. The save menu
 * item writes the state through Pages and finishes the activity with RESULT_OK, unless no page is
 * visible. The state also survives recreation through the instance-state bundle.
 */
package net.lantafen.android.heiasports.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.Pages;
import net.lantafen.android.heiasports.utilities.Tools;

public class PageFragment extends SherlockListFragment {
	private final static String TAG = "PageFragment";

	PageAdapter adapter;
	/**
	 * Set to true by any move, selection or visibility change, and restored from the "edited" key
	 * when the fragment is recreated.
	 */
	boolean edited;
	Pages pages;

	public boolean isEdited() {
		return edited;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		pages = new Pages(getActivity(), true);
		edited = savedInstanceState != null ? savedInstanceState
				.getBoolean("edited") : false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.pages, menu);
		Tools.setMenuTextColor(menu);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_list, container, false);
		DragSortListView list = (DragSortListView) view
				.findViewById(android.R.id.list);
		list.setDropListener(new PageDropListener(this));
		// Builds the adapter from pages first, so that saved state read on the next line can
		// overwrite those values.
		adapter = new PageAdapter(this);
		if (savedInstanceState != null)
			adapter.restoreState(savedInstanceState);
		setListAdapter(adapter);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_save_pages:
			save();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Relies on onCreateView having already created the adapter.
		adapter.saveState(outState);
		outState.putBoolean("edited", edited);
		super.onSaveInstanceState(outState);
	}

	public void save() {
		List<Integer> visible = adapter.getVisible();
		// With no visible page, only a dialog is shown: nothing is written and the activity stays
		// open.
		if (visible.size() == 0)
			MessageDialogFragment.newInstance(
					getText(R.string.pages_hidden_title),
					getText(R.string.pages_hidden_message)).show(
					getFragmentManager(), "MessageDialogFragment");
		else {
			// A value of -1 means no initial page, so none is written.
			if (adapter.getSelected() != -1)
				pages.saveInitialPage(adapter.getSelected());
			// The list follows the current row order, so the drag order is saved along with
			// visibility.
			pages.saveVisible(visible);
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	public static class PageAdapter extends BaseAdapter {
		final PageFragment fragment;

		/**
		 * Page ids in row order, so a row's position indexes this list.
		 */
		private List pageIdList;
		private Set visible;
		/**
		 * A page id rather than a row position, or -1 when no visible page is left.
		 */
		private int selected;

		public PageAdapter(PageFragment fragment) {
			this.fragment = fragment;
			pageIdList = fragment.pages.getAll();
			visible = new HashSet();
			// The first getVisibleCount positions of pages are taken as the visible ones.
			for (int position = 0; position < fragment.pages.getVisibleCount(); position++)
				visible.add(fragment.pages.getPageId(position));
			selected = fragment.pages.getPageId(fragment.pages.getInitialPosition());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public int getCount() {
			return pageIdList.size();
		}

		@Override
		public Integer getItem(int position) {
			return (Integer) pageIdList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the page id itself.
			return getItem(position).longValue();
		}

		public int getSelected() {
			return selected;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				view = LayoutInflater.from(fragment.getActivity()).inflate(
						R.layout.page_list_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.upDown = (ImageView) view
						.findViewById(R.id.drag_handle);
				viewHolder.upDownDivider = view
						.findViewById(R.id.view_page_list_item_up_down);
				viewHolder.description = (TextView) view
						.findViewById(R.id.text_view_page_list_item);
				viewHolder.visibleDivider = view
						.findViewById(R.id.view_page_list_item_visible);
				viewHolder.visible = (ImageView) view
						.findViewById(R.id.image_view_page_list_item_visible);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.upDown.setClickable(false);
			// Picks the arrow icon by position. A list with only one row gets the down arrow,
			// because position 0 is checked first.
			if (position == 0)
				viewHolder.upDown.setImageResource(R.drawable.down);
			else if (position == getCount() - 1)
				viewHolder.upDown.setImageResource(R.drawable.up);
			else
				viewHolder.upDown.setImageResource(R.drawable.up_down);
			viewHolder.upDownDivider.setClickable(true);
			int pageId = getItem(position);
			viewHolder.description.setText(fragment.pages.getTitle(pageId));
			// A new listener is made on every bind, so a recycled view always carries the page id
			// of its current row.
			viewHolder.description.setOnClickListener(new ListItemListener(
					fragment, ListItemType.DESCRIPTION, pageId));
			viewHolder.description.setCompoundDrawablesWithIntrinsicBounds(
					pageId == selected ? R.drawable.btn_radio_on
							: R.drawable.btn_radio_off, 0, 0, 0);
			viewHolder.visibleDivider.setClickable(true);
			viewHolder.visible.setOnClickListener(new ListItemListener(fragment,
					ListItemType.VISIBLE, pageId));
			viewHolder.visible
					.setImageResource(visible.contains(pageId) ? R.drawable.btn_check_on
							: R.drawable.btn_check_off);
			return view;
		}

		public List getVisible() {
			List result = new ArrayList();
			// For example, with ids [3,1,2] and visible {2,3} this returns [3,2], keeping the row
			// order.
			for (Integer pageId : (List<Integer>) pageIdList)
				if (visible.contains(pageId))
					result.add(pageId);
			return result;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		/**
		 * The to index counts positions after the item is removed. For example, moving from 0 to 2
		 * in [3,1,2] first gives [1,2] and then [1,2,3].
		 */
		public void moveItem(int from, int to) {
			Integer pageId = (Integer) pageIdList.get(from);
			pageIdList.remove(from);
			pageIdList.add(to, pageId);
			fragment.edited = true;
			notifyDataSetChanged();
		}

		public void restoreState(Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				// Each key is restored on its own, so a missing key keeps the value that was
				// loaded from pages.
				if (savedInstanceState.containsKey("pageIdList"))
					pageIdList = savedInstanceState.getIntegerArrayList("pageIdList");
				if (savedInstanceState.containsKey("visible"))
					visible = new HashSet(savedInstanceState
							.getIntegerArrayList("visible"));
				if (savedInstanceState.containsKey("selected"))
					selected = savedInstanceState.getInt("selected");
			}
		}

		public void saveState(Bundle outState) {
			// Copies into ArrayLists because the Bundle stores integer lists, not sets or other
			// list types.
			outState.putIntegerArrayList("pageIdList", new ArrayList(pageIdList));
			outState.putIntegerArrayList("visible", new ArrayList(visible));
			outState.putInt("selected", selected);
		}

		public void setSelected(int pageId) {
			// Only a visible page can become the initial page. Tapping a hidden row's description
			// changes nothing and does not set the edited flag.
			if (visible.contains(pageId)) {
				fragment.edited = true;
				selected = pageId;
				notifyDataSetChanged();
			}
		}

		public void toggleVisible(int pageId) {
			fragment.edited = true;
			Integer page = pageId;
			if (visible.contains(page))
				visible.remove(page);
			else
				visible.add(page);
			// The initial page must stay visible: fall back to the first visible page, or none.
			if (!visible.contains(selected)) {
				// For example, with ids [3,1,2], visible {3,1} and selected 3, hiding 3 makes 1
				// the selected page. Hiding the last visible page leaves selected at -1.
				selected = -1;
				for (Integer id : (List<Integer>) pageIdList) {
					if (visible.contains(id)) {
						selected = id;
						break;
					}
				}
			}
			notifyDataSetChanged();
		}
	}
}
