/*
 * Carries one search result: its inflated row view, an icon, an integer type, and the action
 * string and Bundle that describe where selecting it leads. Plain getters and setters with no
 * checks; both boolean flags start false.
 */
package com.soldevex.search.cool.extended;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

/**	
 * 子数据模型，可根据bundle或者itemView来进行跳转
 */
public class LayoutItemInfo {
	private int type;
	private Drawable icon;
	private boolean isCustom=false;//是否自定义go
	private String action;
	private View itemView;
	private Bundle bundle;
	/**
	 * Defaults to false; SearchLayoutProvider never calls setWillFinish and only puts a matching
	 * willFinish=false into the bundle.
	 */
	private boolean willFinish=false;
	
	public void setType(int type) {
		this.type=type;
	}
	public int getType() {
		return type;
	}
	
	public void setIcon(Drawable icon) {
		this.icon=icon;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public View getItemView() {
		return itemView;
	}
	
	public void setItemView(View itemView) {
		this.itemView = itemView;
	}
	
	public boolean isCustom() {
		return isCustom;
	}
	
	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}
	
	public Bundle getBundle() {
		return bundle;
	}
	
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
	
	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	public void setWillFinish(boolean willFinish) {
		this.willFinish = willFinish;
	}

	public boolean isWillFinish() {
		return willFinish;
	}
}
