/*
 * Declares the one callback that turns query cursor rows into a LayoutInfo of displayable items.
 */
package com.soldevex.search.cool.extended;

import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;

/**
 * 数据处理的接口
 */
public interface ISearchLayoutProvider {
	LayoutInfo getView(Resources resources, Cursor cursor, LayoutInflater layoutInflater);
}
