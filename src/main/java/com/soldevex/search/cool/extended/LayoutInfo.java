/*
 * Wraps the item list built from one cursor; setItems keeps the given list itself, not a copy.
 */
package com.soldevex.search.cool.extended;

import java.util.ArrayList;

/**
 * 数据模型
 */
public class LayoutInfo {
	
	private ArrayList<LayoutItemInfo> items;

	public ArrayList<LayoutItemInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<LayoutItemInfo> items) {
		this.items = items;
	}
}
