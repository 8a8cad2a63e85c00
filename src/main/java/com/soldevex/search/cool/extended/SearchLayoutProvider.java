package com.soldevex.search.cool.extended;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.bean.TodoBean;

import java.util.ArrayList;

/**
 * demo为helper获得数据后set给searchbox
 * 这里需要将自定义的layout装入itemView，同时可以增加图标
 */
public class SearchLayoutProvider implements ISearchLayoutProvider {

	@Override
	public LayoutInfo getView(Resources resources, Cursor cursor,
			LayoutInflater layoutInflater) {
		LayoutInfo info = new LayoutInfo();
		ArrayList<LayoutItemInfo> itemInfos = new ArrayList<LayoutItemInfo>();
		// Iteration starts from the cursor's current position, so rows before it are skipped; an
		// empty cursor yields a LayoutInfo with an empty list.
		while (cursor.moveToNext()) {
			LayoutItemInfo layoutItemInfo;
			// The cursor must provide state, id and text columns.
			int state=cursor.getInt(cursor.getColumnIndex("state"));
			Log.d("COOL","state"+state);
			// 设置bundle
			Bundle bundle = new Bundle();
			bundle.putInt("todoId", cursor.getInt(cursor
					.getColumnIndex("id")));
			bundle.putString("text", cursor.getString(cursor
					.getColumnIndex("text")));
			bundle.putInt("state", state);
			bundle.putBoolean("isList", true);
			bundle.putBoolean("willFinish", false);
			// 关于view，需要从infalter获取itemview，根据不同的情况进行inflate获得itemview
			View view = layoutInflater.inflate(resources
					.getLayout(R.layout.list_cell_search_item_list), null);
			// 设置view的显示，一般比较丑陋
			TextView tv = (TextView) view.findViewById(R.id.tv_text);
			tv.setText(bundle.getString("text"));
			// 构建layoutiteminfo
			// 设置跳转数据
			layoutItemInfo = new LayoutItemInfo();
			layoutItemInfo.setAction("com.soldevex.newdodol.EmptyActivity");// cool默认为指定组件发出intentstart-activity
			layoutItemInfo.setBundle(bundle);// 传入参数
			layoutItemInfo.setItemView(view);
			// 图标设置,需要从自己到图标库去找i同时将type的值做一个对应处理，为了方便全部包装在vore中统一处理，cool并不管这块东西
			Drawable drawable;
			switch (state) {
			case TodoBean.OK:
				drawable = resources.getDrawable(R.drawable.ic_done_search);
				layoutItemInfo.setIcon(drawable);
				break;

			case TodoBean.WAIT:
				drawable = resources.getDrawable(R.drawable.ic_wait_search);
				layoutItemInfo.setIcon(drawable);
				break;
				
			case TodoBean.LIST:
				drawable = resources.getDrawable(R.drawable.ic_list_search);
				layoutItemInfo.setIcon(drawable);
				break;
			default:
				break;
			}
			// 关于type设置，原来的struct为了图标方便使用，在cool中这个东西没有用意，先回弄成bundle，这里很随意
			layoutItemInfo.setType(bundle.getInt("state"));
			itemInfos.add(layoutItemInfo);
		}
		// 设置info
		info.setItems(itemInfos);
		return info;
	}

}
