/*
 * A base list adapter that keeps its rows in a public list of Item wrappers, each holding a
 * wrapped object, a view type and an enabled flag. Subclasses supply getView, getViewTypeCount and
 * areAllItemsEnabled, while count, item, id, view type and enabled state are all answered from the
 * list. The add, addAll and clear methods call notifyDataSetChanged so attached views redraw.
 */
package net.lantafen.android.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class FlexibleAdapter extends BaseAdapter {
	/**
	 * The list is public and getItems returns it live, so changes made to it directly skip
	 * notifyDataSetChanged and need a manual call.
	 */
	public List<FlexibleAdapter.Item> items = new ArrayList<FlexibleAdapter.Item>();
	public void add(int location, Item object) {
		items.add(location, object);
		notifyDataSetChanged();
	}
	public void add(Item value) {
		items.add(value);
		notifyDataSetChanged();
	}
	public void addAll(int location, List<Item> collection) {
		items.addAll(location, collection);
		notifyDataSetChanged();
	}
	public void addAll(List<Item> collection) {
		items.addAll(collection);
		notifyDataSetChanged();
	}
	@Override
	public abstract boolean areAllItemsEnabled();
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Item getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when rows are inserted before it.
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Android requires this value to lie between 0 and getViewTypeCount() - 1.
		return getItem(position).viewType;
	}
	public List<Item> getItems() {
		return items;
	}
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
	@Override
	public abstract int getViewTypeCount();
	@Override
	public boolean isEnabled(int position) {
		return getItem(position).enabled;
	}
	/**
	 * Unlike the add and clear methods, set does not call notifyDataSetChanged. It returns the
	 * item that was previously at that index.
	 */
	public Item set(int location, Item object) {
		return items.set(location, object);
	}
	public static class Item {
		protected int viewType;
		protected boolean enabled;
		protected Object item;
		protected Item() {
			viewType = 0;
			// Items start disabled, so isEnabled reports false unless a subclass sets enabled.
			enabled = false;
			item = null;
		}
		/**
		 * Copies all three fields; the wrapped object is shared by reference.
		 */
		protected Item(Item item) {
			viewType = item.viewType;
			enabled = item.enabled;
			this.item = item.item;
		}
		/**
		 * Equality requires the exact same class and equal wrapped objects, and ignores viewType
		 * and enabled. hashCode likewise uses only the wrapped object, so the two stay consistent.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Item other = (Item) obj;
			if (item == null) {
				if (other.item != null)
					return false;
			} else if (!item.equals(other.item))
				return false;
			return true;
		}
		public Object getItem() {
			return item;
		}
		public int getViewType() {
			return viewType;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((item == null) ? 0 : item.hashCode());
			return result;
		}
		public boolean isEnabled() {
			return enabled;
		}
	}
}
