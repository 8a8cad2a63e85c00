/*
 * Shows the to-do list as grouped cells and handles taps, long presses and edits on each entry.
 * getView picks a top, middle, bottom or standalone cell through ViewJudge, so that neighbouring
 * entries with the same state form one visual group, and it fills in the state label, dot colour
 * and text. Each tap first runs a dot animation, and the action starts only when that animation
 * ends. Any change that must be shown goes through the overridden notifyDataSetChanged. That
 * override reloads every entry from storage, reports the new count to the listener and refreshes
 * the home-screen widget.
 */
package com.soldevex.newdodol.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.listener.OnDataSetChangeListener;
import com.soldevex.newdodol.common.SharedPreferencesHelper;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.common.UndoManager;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.ui.activity.MainActivity;
import com.soldevex.newdodol.ui.dialog.TodoListDialog;
import com.soldevex.newdodol.widget.TodoNewWidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class TodoAdapter extends BaseAdapter
{
	private MainActivity activity;
	private List<TodoBean> dataSet = new ArrayList<>();
	private OnDataSetChangeListener onDataSetChangeListener;
	/**
	 * Holds the icon index picked in the notification dialog only while showAsNotification runs;
	 * it is reset to 0 right after.
	 */
	private int icon=0;

	public TodoAdapter(MainActivity activity,
	                   List<TodoBean> dataSet,
	                   OnDataSetChangeListener onDataSetChangeListener)
	{
		this.activity = activity;
		this.dataSet = dataSet;
		this.onDataSetChangeListener = onDataSetChangeListener;
		// Reports the starting size once here, because later counts are reported only from
		// notifyDataSetChanged.
		if(onDataSetChangeListener != null)
			onDataSetChangeListener.onChange(dataSet.size());
	}

	@Override public int getCount()
	{
		return dataSet.size();
	}

	@Override public Object getItem(int position)
	{
		return dataSet.get(position);
	}

	@Override public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable when entries are reordered or
		// removed.
		return position;
	}

	@Override public View getView(int position,View convertView,ViewGroup parent)
	{

		final TodoBean todoBean = dataSet.get(position);
		// A new cell is inflated on every call and the convertView passed in is never reused, so
		// the padding added below is applied only once to each view.
		convertView = new ViewJudge().takeView(position,parent);
		if(convertView == null) return null;

		if(position == 0)
		{
			// Only the first row gets this extra top padding, which pushes the list down from the
			// top edge.
			convertView.setPadding(convertView.getPaddingLeft(),convertView.getPaddingTop() + Tool.Dp2Px(activity,10f),convertView.getPaddingRight(),convertView.getPaddingBottom());
		}

		TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
		final ImageView ivDot = (ImageView)convertView.findViewById(R.id.icDot);
		ivDot.setAlpha(0.8f);

		// Only list-type entries show a progress label; the other states leave that view as the
		// layout defines it.
		switch(todoBean.getState())
		{
			case TodoBean.WAIT:
				if(tvTitle != null) tvTitle.setText(R.string.undone);
				ivDot.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.ic_point_red));
				break;
			case TodoBean.OK:
				if(tvTitle != null) tvTitle.setText(R.string.done);
				ivDot.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.ic_point_blue));
				break;
			case TodoBean.LIST:
				if(tvTitle != null) tvTitle.setText(R.string.list);
				setProgress(convertView,todoBean);
				ivDot.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.ic_point_yellow));
				break;
		}

		TextView tvTodoText = (TextView)convertView.findViewById(R.id.tvTodoText);
		tvTodoText.setText(todoBean.getText());
		if(todoBean.getState() == TodoBean.OK) tvTodoText.setTextColor(ContextCompat.getColor(activity,R.color.textSubGray));


		if(todoBean.getState()==TodoBean.LIST)
		{
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					// All three animators start together, but the action waits for the end of the
					// scaleX one. Opening the dialog while the dot is still growing would hide the
					// feedback.
					ObjectAnimator clickAnim3 = ObjectAnimator.ofFloat(ivDot,"alpha",1,0);
					clickAnim3.start();
					ObjectAnimator clickAnim2 = ObjectAnimator.ofFloat(ivDot,"scaleY",1,70);
					clickAnim2.start();
					final ObjectAnimator clickAnim1 = ObjectAnimator.ofFloat(ivDot,"scaleX",1,70);
					clickAnim1.addListener(new AnimatorListenerAdapter()
					{
						@Override public void onAnimationEnd(Animator animation)
						{
							new TodoListDialog(activity,todoBean);
							// Calling super skips this class's override, so the cell is redrawn
							// without reloading data, telling the listener or refreshing the
							// widget.
							TodoAdapter.super.notifyDataSetChanged();
						}
					});
					clickAnim1.start();

				}
			});
		} else
		{
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					ObjectAnimator clickAnim3 = ObjectAnimator.ofFloat(ivDot,"alpha",1,0);
					clickAnim3.start();
					ObjectAnimator clickAnim2 = ObjectAnimator.ofFloat(ivDot,"scaleY",1,70);
					clickAnim2.start();
					final ObjectAnimator clickAnim1 = ObjectAnimator.ofFloat(ivDot,"scaleX",1,70);
					clickAnim1.addListener(new AnimatorListenerAdapter()
					{
						@Override public void onAnimationEnd(Animator animation)
						{
							// Changing the state is followed by the full override, which reloads
							// the list so the entry moves into its new state group.
							todoBean.enChange();
							TodoAdapter.this.notifyDataSetChanged();
						}
					});
					clickAnim1.start();
				}
			});
		}


		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(final View v)
			{
				ObjectAnimator clickAnim3 = ObjectAnimator.ofFloat(ivDot,"alpha",1,0);
				clickAnim3.start();
				ObjectAnimator clickAnim2 = ObjectAnimator.ofFloat(ivDot,"scaleY",1,70);
				clickAnim2.start();
				final ObjectAnimator clickAnim1 = ObjectAnimator.ofFloat(ivDot,"scaleX",1,70);
				clickAnim1.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						showMoreItem(todoBean,v);
						// Same as the tap case: this only redraws cells, and any data change
						// inside the dialog triggers its own full refresh.
						TodoAdapter.super.notifyDataSetChanged();
					}
				});
				clickAnim1.start();
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				return true;
			}
		});

		return convertView;
	}

	private void setProgress(View view,TodoBean todoBean)
	{
		TextView progress = (TextView)view.findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);
		progress.setText(ListBean.getProgressString(todoBean));

	}

	/**
	 * Chooses the cell shape from how an entry's state compares with its neighbours.
	 */
	class ViewJudge
	{
		private final int
				BODY_HEAD = 10,
				BODY_MID  = 11,
				BODY_BOT  = 12,
				BODY_ALL  = 13;

		private View takeView(int position,ViewGroup parent)
		{
			View view;
			switch(bodyPosition(position))
			{
				case BODY_ALL:
					view = LayoutInflater.from(activity).inflate(R.layout.list_cell_todo_all,parent,false);
					break;
				case BODY_BOT:
					view = LayoutInflater.from(activity).inflate(R.layout.list_cell_todo_bot,parent,false);
					break;
				case BODY_MID:
					view = LayoutInflater.from(activity).inflate(R.layout.list_cell_todo_mid,parent,false);
					break;
				case BODY_HEAD:
					view = LayoutInflater.from(activity).inflate(R.layout.list_cell_todo_top,parent,false);
					break;
				default:
					view = null;
			}
			return view;
		}

		/**
		 * A row is a head if it starts a run of equal states, a middle if both neighbours match, a
		 * bottom if it ends a run, and standalone if it matches neither neighbour. For states
		 * WAIT, WAIT, OK: row 0 matches row 1 and is HEAD, row 1 matches row 0 but not row 2 and
		 * is BOT, and row 2 differs from row 1 and is last, so it is ALL. The size checks run
		 * before any position + 1 lookup, which keeps the last row from reading past the end.
		 */
		private int bodyPosition(int position)
		{
			return position == 0 ?
					dataSet.size() == 1 ?
							BODY_ALL : dataSet.get(position).getState() == dataSet.get(position + 1).getState() ?
							BODY_HEAD : BODY_ALL
					: dataSet.get(position - 1).getState() == dataSet.get(position).getState() ?
					dataSet.size() == position + 1 ?
							BODY_BOT : dataSet.get(position).getState() == dataSet.get(position + 1).getState() ?
							BODY_MID : BODY_BOT
					: dataSet.size() == position + 1 ?
					BODY_ALL : dataSet.get(position).getState() == dataSet.get(position + 1).getState() ?
					BODY_HEAD : BODY_ALL;
		}
	}

	private void showMoreItem(final TodoBean todoBean,final View v)
	{
		// Each state gets its own menu. Waiting entries also get an icon picker, list entries get
		// a widget toggle, and all others get only edit and delete.
		if(todoBean.getState()==TodoBean.WAIT)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_notification_icon,null);

			builder.setTitle(todoBean.getText())
					.setItems(new String[]{
							activity.getString(R.string.edit),
							activity.getString(R.string.delete)},new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog,int which)
						{
							switch(which)
							{
								case 0: // 编辑
									showEditDialog(todoBean);
									break;
								case 1: // 删除
									deleteTodo(todoBean);
									break;
							}
						}
					})
					.setView(view);
			// The icon views belong to the dialog's custom view, so their listeners are attached
			// after show() and can close this dialog.
			final AlertDialog dialog = builder.show();



			final ImageView[] ics = new ImageView[4];
			final int[] icsIds =
					{R.id.ic_1,R.id.ic_2,R.id.ic_3,R.id.ic_4};
			for(int i = 0; i < 4; i++)
			{
				ics[i] = (ImageView)view.findViewById(icsIds[i]);
				final int finalI = i;
				ics[i].setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						// The index of the tapped icon, 0 to 3, follows the order of icsIds and is
						// passed on to showAsNotification.
						icon = finalI;
						for(ImageView im : ics)
							im.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.ic_point_green));
						((ImageView)v).setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.ic_point_blue));
						todoBean.showAsNotification(icon);
						icon = 0;
						dialog.dismiss();
					}
				});
			}

		} else if(todoBean.getState()==TodoBean.LIST)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setTitle(todoBean.getText())
					.setItems(new String[]{
							activity.getString(R.string.edit),
							activity.getString(R.string.delete),
							todoBean.willShowOnWidget()?activity.getString(R.string.not_show_on_widget):activity.getString(R.string.show_on_widget)
					},new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog,int which)
						{
							switch(which)
							{
								case 0: // 编辑
									showEditDialog(todoBean);
									break;
								case 1: // 删除
									deleteTodo(todoBean);
									break;
								case 2: //显示小部件
									// The flag is flipped before the snackbar is shown. The
									// snackbar only offers to turn on showing all entries on the
									// widget when that setting is off.
									todoBean.setWillShowOnWidget(!todoBean.willShowOnWidget());
									final SharedPreferencesHelper helper = new SharedPreferencesHelper(activity);
									if(!helper.willShowAllOnWidget()) activity.snack(R.string.onpen_show_all_on_widget,R.string.confirm,new View.OnClickListener()
									{
										@Override public void onClick(View view)
										{
											helper.setShowAllOnWidget();
											TodoNewWidgetProvider.refresh(activity);
										}
									});
									// The full override is used here so that the widget reflects
									// the new flag at once.
									TodoAdapter.this.notifyDataSetChanged();
									break;
							}
						}
					})
					.show();
		} else
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setTitle(todoBean.getText())
					.setItems(new String[]{
							activity.getString(R.string.edit),
							activity.getString(R.string.delete)},new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog,int which)
						{
							switch(which)
							{
								case 0: // 编辑
									showEditDialog(todoBean);
									break;
								case 1: // 删除
									deleteTodo(todoBean);
									break;
							}
						}
					})
					.show();
		}
	}

	/**
	 * UndoManager holds the deleted entry, and the snackbar action asks it to restore that entry.
	 * Each step then reloads the list through the override.
	 */
	private void deleteTodo(final TodoBean todoBean)
	{
		UndoManager.undoManager().deleteTodo(todoBean);
		TodoAdapter.this.notifyDataSetChanged();
		activity.snack(String.format(activity.getString(R.string.have_deleted),todoBean.getText()),R.string.undo,new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UndoManager.undoManager().undo();
				TodoAdapter.this.notifyDataSetChanged();
			}
		});
	}

	private void showEditDialog(final TodoBean todoBean)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_part_edit,null);
		final EditText editText = (EditText)view.findViewById(R.id.etText);
		editText.setText(todoBean.getText());
		// Puts the cursor after the existing text so the user can keep typing at the end.
		editText.setSelection(todoBean.getText().length());
		Tool.showInputPanel(editText);

		builder.setView(view);
		builder.setTitle(R.string.edit_todo);
		builder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				performEdit(todoBean,editText);
			}
		});
		builder.setNegativeButton(R.string.cancel,null);
		final AlertDialog dialog = builder.show();

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v,int actionId,KeyEvent event)
			{
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					performEdit(todoBean,editText);
					dialog.dismiss();
				}
				// Returning false lets the editor's default handling of the action go on after the
				// edit is saved.
				return false;
			}
		});
	}

	private void performEdit(TodoBean todoBean,EditText editText)
	{
		// Blank input leaves the stored text unchanged, but the list is reloaded anyway.
		String s = editText.getText().toString();
		if(s.length() != 0)
		{
			todoBean.setText(s);
			todoBean.update();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Replaces the list given to the constructor with a fresh query, so later reads see only
		// stored data.
		dataSet = TodoBean.queryTodoList();
		if(onDataSetChangeListener!=null)
			onDataSetChangeListener.onChange(dataSet.size());
		TodoNewWidgetProvider.refresh(activity);
		super.notifyDataSetChanged();
	}
}
