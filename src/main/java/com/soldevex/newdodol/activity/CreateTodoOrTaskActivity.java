package com.soldevex.newdodol.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.ViewPagerAdapter;
import com.soldevex.newdodol.data.nativeBean.TaskBean;
import com.soldevex.newdodol.data.nativeBean.TodoBean;
import com.soldevex.newdodol.tool.Tool;
import com.soldevex.newdodol.tool.TranslucentBarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class CreateTodoOrTaskActivity extends AppCompatActivity {
	private View dialogBody;
	private boolean willShow = false;
	private FloatingActionButton btnCreate;
	private ViewPager viewPager;
	private TabLayout tab;
	private Todo todo;
	private Task task;
	private CheckBox cbIsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TranslucentBarHelper.fullWindow(this);
		willShow = getIntent().getBooleanExtra("isFromNotification", false);
		initViews();
		startAnim();
	}

	private void startAnim() {
		// The root starts 600 px below its place and fully transparent, and reaches its rest
		// position and full opacity together.
		ObjectAnimator translationAnim = ObjectAnimator.ofFloat(findViewById(R.id.root), "translationY", 600, 0);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.root), "alpha", 0, 1);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(translationAnim, alphaAnim);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The button stays hidden until the panel has settled, then grows from zero scale;
				// it is made visible at the start so the scale-up can be seen.
				AnimatorSet set = new AnimatorSet();
				ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(btnCreate, "scaleX", 0, 1);
				ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(btnCreate, "scaleY", 0, 1);
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						btnCreate.setVisibility(View.VISIBLE);
					}
				});
				set.playTogether(scaleXAnim, scaleYAnim);
				set.start();
			}
		});
		set.start();
	}

	private void initViews() {
		int pos = getIntent().getIntExtra("pos", 0);
		dialogBody = findViewById(R.id.root);
		btnCreate = (FloatingActionButton) findViewById(R.id.vp);
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = viewPager.getCurrentItem();
				switch (pos) {
					case 0:
						todo.save();
						break;
					case 1:
						task.save();
						break;
					default:
						break;
				}
				dismiss();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.tab);
		todo = new Todo();
		task = new Task();
		tab = (TabLayout) findViewById(R.id.frameVp);
		ArrayList<View> list = new ArrayList<View>();
		list.add(todo.view);
		list.add(task.view);
		viewPager.setAdapter(new ViewPagerAdapter(list, new String[]{"todo", "task"}));
		viewPager.setCurrentItem(pos);
		tab.setupWithViewPager(viewPager);
	}

	/**
	 * Reverses the entrance and also shrinks the button; finish runs only after every animation
	 * has ended.
	 */
	public void dismiss() {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator translationAnim = ObjectAnimator.ofFloat(findViewById(R.id.root), "translationY", 0, 600);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.root), "alpha", 1, 0);
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(btnCreate, "scaleX", 1, 0);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(btnCreate, "scaleY", 1, 0);
		set.playTogether(translationAnim, alphaAnim, scaleXAnim, scaleYAnim);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				btnCreate.setVisibility(View.INVISIBLE);
				finish();
			}
		});
		set.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press starts the animated close; auto-repeated events go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Window alpha 0 hides the window at once, so it is already invisible while the system
		// closes it.
		params.alpha = 0f;
		getWindow().setAttributes(params);
		super.finish();
	}

	public void snack(String s) {
		Snackbar.make(btnCreate, s, Snackbar.LENGTH_LONG).show();
	}

	class Todo {
		EditText editText;
		View view;

		Todo() {
			view = View.inflate(CreateTodoOrTaskActivity.this, R.layout.list_head_create_new_todo_list_item, null);
			editText = (EditText) view.findViewById(R.id.time);
			cbIsList = (CheckBox) view.findViewById(R.id.info);
		}

		public void save() {
			if (editText.getText().toString().length() > 0) {
				final TodoBean todoBean = new TodoBean(CreateTodoOrTaskActivity.this);
				todoBean.setText(editText.getText().toString());
				// -2 marks the todo as a list item
				if (cbIsList.isChecked())
					todoBean.setTodoState(-2);
				todoBean.saveInMainThread();
				if (willShow) {
					if (!cbIsList.isChecked())
						TodoBean.queryWaitingTodoList(getApplicationContext()).get(0).showAsNotification();
					else{
						Intent rIntent = new Intent();
						rIntent.setAction(MainActivity.RECEIVER_NAME);
						sendBroadcast(rIntent);
					}
				}
				setResult(-111);
			} else {
				setResult(-113);
			}
		}
	}

	/**
	 * Task page: title, text, a duration in days (default 7), a fraction (default 0.8) and a start
	 * date (default today). Each button opens a dialog that rewrites one of these fields and its
	 * label.
	 */
	class Task implements View.OnClickListener {
		private int during = 7;
		private float percent = 0.8f;
		private String date = Tool.getDateString(new Date());
		private View view;
		private EditText etTitle, etText;
		private Button btnChooseDay, btnChoosePercent;
		private TextView btnStartDay;
		private AlertDialog dayDialog;

		Task() {
			view = View.inflate(CreateTodoOrTaskActivity.this, R.layout.list_head, null);
			etTitle = (EditText) view.findViewById(R.id.action_divider);
			etText = (EditText) view.findViewById(R.id.line1);
			btnChooseDay = (Button) view.findViewById(R.id.text2);
			btnChooseDay.setOnClickListener(this);
			btnStartDay = (TextView) view.findViewById(R.id.chronometer);
			btnStartDay.setOnClickListener(this);
			btnChoosePercent = (Button) view.findViewById(R.id.line3);
			btnChoosePercent.setOnClickListener(this);
		}

		public void save() {
			// An empty title sets -113. A zero duration only shows a snackbar and leaves the
			// result unchanged. Otherwise the task is stored synchronously with result -112.
			if (etTitle.getText().toString().length() != 0) {
				if (during == 0) {
					snack(String.format(getString(R.string.system_task_finished),
							etTitle.getText()));
				} else {
					TaskBean task = new TaskBean(CreateTodoOrTaskActivity.this);
					task.setTitle(etTitle.getText().toString());
					task.setText(etText.getText().toString());
					task.setTime(date, during);
					task.setPercent(percent);
					task.saveInMainThread();
					setResult(-112);
				}
			} else {
				setResult(-113);
			}
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.text2:
					createDuringDayChooser();
					break;
				case R.id.chronometer:
					createStartDayChooser();
					break;
				case R.id.line3:
					createPercentChooser();
					break;
				default:
					break;
			}
		}

		private void createPercentChooser() {
			AlertDialog.Builder builder = new AlertDialog.Builder(CreateTodoOrTaskActivity.this);
			// Entry order must match both the switch below and getPercentPosition, which
			// preselects the current value.
			builder.setSingleChoiceItems(new String[]{
							"70%",
							"80%",
							"90%",
							"100%"},
					getPercentPosition(percent),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									percent = 0.7f;
									break;
								case 1:
									percent = 0.8f;
									break;
								case 2:
									percent = 0.9f;
									break;
								case 3:
									percent = 1f;
									break;
								default:
									break;
							}
							// percent * 100 is a float, so choosing 100% makes the label read
							// 100.0%.
							btnChoosePercent.setText(percent * 100 + "%");
							dialog.dismiss();
						}
					});
			builder.show();
		}

		private void createStartDayChooser() {
			AlertDialog.Builder builder = new AlertDialog.Builder(CreateTodoOrTaskActivity.this);
			final DatePicker picker = new DatePicker(CreateTodoOrTaskActivity.this);
			builder.setView(picker);
			final AlertDialog dialog = builder.show();
			// Today's year, month and day are captured once and serve both as the picker's start
			// and as its lower bound.
			final Calendar calendar = Calendar.getInstance();
			final int y = calendar.get(Calendar.YEAR);
			final int m = calendar.get(Calendar.MONTH);
			final int d = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.setTime(new Date());
			picker.init(y, m, d, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year, int month, int day) {
					// A day before today resets the picker to today and shows a toast; any other
					// pick is stored and closes the dialog.
					if (isBeforeToday(view)) {
						picker.init(y, m, d, this);
						Toast.makeText(CreateTodoOrTaskActivity.this, R.string.change_log, Toast.LENGTH_SHORT).show();
					} else {
						// DatePicker months are zero-based and nothing is padded, so month index 2
						// and day 5 give year-3-5.
						date = String.format("%s-%s-%s", year, month + 1, day);
						btnStartDay.setText(date);
						dialog.dismiss();
					}
				}

				private boolean isBeforeToday(DatePicker view) {
					// Compares year, then month, then day, so an earlier year counts as before
					// today whatever the month.
					return view.getYear() < y ||
							view.getYear() == y && view.getMonth() < m ||
							view.getYear() == y && view.getMonth() == m && view.getDayOfMonth() < d;
				}
			});
		}

		private void createDuringDayChooser() {
			// Field for a custom day count; it is made visible when the fourth choice is picked.
			final EditText editText = (EditText) View.inflate(CreateTodoOrTaskActivity.this, R.layout.design_navigation_item_separator, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(CreateTodoOrTaskActivity.this);
			builder.setTitle(CreateTodoOrTaskActivity.this.getString(R.string.expression));
			// The fourth label shows the current count when during is not 7, 15 or 30; for
			// example, during 10 appends "  (10)".
			builder.setSingleChoiceItems(new String[]{
							getString(R.string.not_support_future_settings),
							getString(R.string.download_failed),
							getString(R.string.redo),
							getString(R.string.mode_not_notification) + (getDayPosition(during) < 3 ? "" : "  (" + during + ")")},
					getDayPosition(during),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Preset choices apply at once and close the dialog through setDuring;
							// the custom choice only reveals the field.
							switch (which) {
								case 0:
									setDuring(7);
									break;
								case 1:
									setDuring(15);
									break;
								case 2:
									setDuring(30);
									break;
								case 3:
									editText.setVisibility(View.VISIBLE);
									break;
								default:
									break;
							}
						}
					});
			builder.setView(editText);
			builder.setPositiveButton(getString(R.string.bmob_after), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An empty field leaves during as it is, and non-numeric text shows a snackbar
					// and also keeps the old value.
					if (editText.getText().toString().length() != 0) {
						try {
							setDuring(Integer.parseInt(editText.getText().toString()));
						} catch (NumberFormatException e) {
							Snackbar.make(etTitle, getString(R.string.deleted_all_ok_todo), Snackbar.LENGTH_LONG).show();
						}
					}
					dialog.dismiss();
				}
			});
			// Kept in a field because setDuring closes it; it is assigned before the dialog is
			// shown, so any click finds it set.
			dayDialog = builder.create();
			dayDialog.show();
		}

		/**
		 * Updates the duration and the button label, then closes the duration dialog, so it must
		 * only run while dayDialog is set.
		 */
		void setDuring(int during) {
			this.during = during;
			btnChooseDay.setText(String.valueOf(during));
			dayDialog.dismiss();
		}

		/**
		 * Maps a duration to its dialog row: 7, 15 and 30 give rows 0 to 2, and any other count,
		 * custom ones included, gives row 3.
		 */
		int getDayPosition(int day) {
			switch (day) {
				case 7:
					return 0;
				case 15:
					return 1;
				case 30:
					return 2;
				default:
					return 3;
			}
		}

		/**
		 * Truncates percent * 100 to pick a row: 100, 90 and 80 give rows 3, 2 and 1, and anything
		 * else, 70 included, gives row 0.
		 */
		int getPercentPosition(float percent) {
			switch ((int) (percent * 100)) {
				case 100:
					return 3;
				case 90:
					return 2;
				case 80:
					return 1;
				default:
					return 0;
			}
		}
	}
}
