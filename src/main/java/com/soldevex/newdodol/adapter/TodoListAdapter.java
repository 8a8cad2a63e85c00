/*
 * Lists and edits the sub-items of one list-type to-do, backed by queries on that to-do's id. The
 * mode field picks whether all, waiting or done items are loaded, and refreshList reloads under
 * the current mode. Binding sets the checkbox, which fires its change listener. The underBinding
 * flag makes that listener change only the in-memory state while binding is running, and a real
 * tap also saves and reloads. Drag moves swap items in memory and are saved once in afterItemMove;
 * a swipe deletes the item and reloads.
 */
package com.soldevex.newdodol.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.listener.OnDragListener;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TodoBean;

import java.util.Collections;
import java.util.List;

public class TodoListAdapter extends RecyclerView.Adapter<TodoListAdapter.MyViewHolder> implements OnDragListener
{
	private TodoBean todoBean;
	private List<ListBean> dataSet;
	private Activity activity;
	private boolean underBinding = false;
	public static final int
			MODE_ALL  = 1011,
			MODE_WAIT = 1012,
			MODE_DONE = 1013;

	/**
	 * Starts with all items, which matches the query the constructor runs.
	 */
	private int mode = MODE_ALL;

	public TodoListAdapter(Activity activity,TodoBean todoBean)
	{
		this.activity = activity;
		this.todoBean = todoBean;
		dataSet = ListBean.queryTodoListList(todoBean.getId());
	}

	public int getMode()
	{
		return mode;
	}

	@Override public MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
	{
		return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_cell_list_todo,parent,false));
	}

	@Override public void onBindViewHolder(MyViewHolder holder,int position)
	{
		// While this flag is set, the checkbox listener below skips saving and reloading, so
		// redrawing a row never writes to storage.
		underBinding = true;

		ListBean listBean = dataSet.get(position);
		holder.textView.setText(listBean.getText());
		holder.itemView.setTag(listBean);
		// Any state other than WAIT counts as checked.
		holder.checkBox.setChecked(listBean.getState() != ListBean.WAIT);

		if(holder.checkBox.isChecked())
		{
			// setFlags replaces every paint flag, so checked rows get only strike-through and
			// unchecked rows only anti-aliasing.
			holder.textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.textView.setVisibility(View.INVISIBLE);
			holder.textView.setVisibility(View.VISIBLE);
		} else
		{
			holder.textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			holder.textView.setVisibility(View.INVISIBLE);
			holder.textView.setVisibility(View.VISIBLE);
		}

		underBinding = false;
	}

	@Override public int getItemCount()
	{
		return dataSet.size();
	}

	@Override public void onItemMove(int fromPosition,int toPosition)
	{
		// Items are swapped one step at a time as the drag goes on, and only afterItemMove saves
		// the final order.
		Collections.swap(dataSet,fromPosition,toPosition);
		notifyItemMoved(fromPosition,toPosition);
	}

	@Override public void afterItemMove()
	{
		ListBean.ReSave(dataSet);
	}

	@Override public void onItemDismiss(int adapterPosition)
	{
		dataSet.get(adapterPosition).delete();
		refreshList();
	}

	private void showEditDialog(View itemView)
	{
		final ListBean listBean = (ListBean)itemView.getTag();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_part_edit,null);
		final EditText editText = (EditText)view.findViewById(R.id.etText);
		editText.setText(listBean.getText());
		new AlertDialog.Builder(activity).setTitle(R.string.edit_list_item)
				.setView(view)
				.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialogInterface,int which)
					{
						String input = editText.getText().toString();
						// Empty or unchanged input closes the dialog without saving.
						if(input.length() == 0 || input.equals(listBean.getText()))
							return;

						// The duplicate check only sees the items loaded under the current mode,
						// so in the waiting or done view it ignores items that are filtered out.
						boolean isExisted = false;
						for(ListBean lb : dataSet)
							if(lb.getText().equals(input))
								isExisted = true;

						if(isExisted)
						{
							Toast.makeText(activity,R.string.same_name_item_existed,Toast.LENGTH_LONG).show();
							return;
						}

						listBean.setText(input);
						listBean.update();
						refreshList();
					}
				})
				.show();
		Tool.showInputPanel(editText);
	}

	class MyViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * Tracks whether this row's text is shown in full; it belongs to the holder and is not
		 * reset on rebind.
		 */
		boolean isExpanded = false;
		CheckBox checkBox;
		TextView textView;

		public MyViewHolder(final View itemView)
		{
			super(itemView);

			checkBox = (CheckBox)itemView.findViewById(R.id.cb);
			textView = (TextView)itemView.findViewById(R.id.tvListText);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
				{
					ListBean listBean = (ListBean)itemView.getTag();
					listBean.setState(isChecked?ListBean.OK:ListBean.WAIT);
					if(!underBinding)
					{
						listBean.update();
						refreshDataSet();
						notifyDataSetChanged();
					}
				}
			});
			checkBox.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override public boolean onLongClick(View view)
				{
					TodoListAdapter.this.showEditDialog(itemView);
					return true;
				}
			});
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					// Tapping the row toggles the checkbox, and its listener then saves the change
					// and reloads the list.
					checkBox.setChecked(!checkBox.isChecked());
				}
			});
			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					if(isOverFlowed(textView))
					{
						// Switches between one line and up to 100 lines, but only for text wider
						// than the view; short text toggles the checkbox instead.
						textView.setMaxLines(isExpanded?1:100);
						isExpanded = !isExpanded;
					} else checkBox.setChecked(!checkBox.isChecked());
				}
			});
		}
	}

	private int getAvailableWidth(TextView textView)
	{
		return textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
	}

	private boolean isOverFlowed(TextView textView)
	{
		Paint paint = textView.getPaint();
		float width = paint.measureText(textView.getText().toString());
		// The text is measured as one line. For example, a view 300 px wide with 10 px padding on
		// each side has 280 px free, so text measuring 350 px counts as overflowing.
		return width > getAvailableWidth(textView);
	}

	public void refreshList()
	{
		refreshDataSet();
		notifyDataSetChanged();
	}

	public void refreshAllList()
	{
		mode = MODE_ALL;
		refreshList();
	}

	private void refreshDataSet()
	{
		// Any mode outside the three constants leaves the current list as it is.
		switch(mode)
		{
			case MODE_ALL:
				dataSet = ListBean.queryTodoListList(todoBean.getId());
				break;
			case MODE_WAIT:
				dataSet = ListBean.queryWaitingTodoListList(todoBean.getId());
				break;
			case MODE_DONE:
				dataSet = ListBean.queryOkTodoListList(todoBean.getId());
				break;
		}
	}

	public void refreshWaitingList()
	{
		mode = MODE_WAIT;
		refreshList();
	}

	public void refreshOkList()
	{
		mode = MODE_DONE;
		refreshList();
	}

	/**
	 * Matches the exact text against the currently loaded items only.
	 */
	public boolean isExists(String text)
	{
		boolean result = false;
		for(ListBean b : dataSet)
			if(b.getText().equals(text))
				result = true;
		return result;
	}
}
