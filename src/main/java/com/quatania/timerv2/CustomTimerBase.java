package com.quatania.timerv2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

/**
 * Base for activities that edit a list of rounds, capped at 99. Call setCustomAdapterHeader before
 * initializeRecyclerView, because the adapter receives the header when it is built. Call both only
 * after the layout is set.
 */
public abstract class CustomTimerBase extends AppCompatActivity implements View.OnClickListener {
	protected ArrayList<CustomRow> m_arrayListRow;
	protected CustomAdapter m_customAdapter;
	protected CustomAdapterHeader m_header;

	protected RecyclerView m_recyclerView;
	private View m_mask;
	private FloatingActionMenu m_fabMenu;
	private Animation m_fabCloseBackgroundDimAnim;
	private Animation m_fabOpenBackgroundDimAnim;
	private boolean m_isFabOpen;
	protected DatabaseHandler m_dbHandler;

	private CustomIntervalDialog m_insertRoundDialog;
	private CustomIntervalDialog m_addMultiRoundDialog;
	private CustomIntervalDialog m_removeMultiRoundDialog;
	
	public enum FabAction {
		INSERT,
		ADD_MULTI,
		REMOVE_MULTI
	};


	protected void initializeMembers() {
		m_mask = findViewById(R.id.background_dim_on_fab_open);
		m_isFabOpen = false;

		FloatingActionButton addMultipleRounds = findViewById(R.id.FAB_add_multiple);
		FloatingActionButton removeMultipleRounds = findViewById(R.id.FAB_remove_multiple);
		FloatingActionButton insertRound = findViewById(R.id.FAB_insert);

		m_fabMenu = findViewById(R.id.floating_action_menu);
		m_fabOpenBackgroundDimAnim = AnimationUtils.loadAnimation(this, R.anim.fab_open_background_dim);
		m_fabCloseBackgroundDimAnim = AnimationUtils.loadAnimation(this, R.anim.fab_close_background_undim);

		m_dbHandler = new DatabaseHandler(this);

		// Each dialog is created once and reused. The isAdded checks below stop a second show
		// while one is up.
		m_insertRoundDialog = CustomIntervalDialog.newInstance("Insert Round", "Choose position to insert round:", FabAction.INSERT);
		m_addMultiRoundDialog = CustomIntervalDialog.newInstance("Add Rounds", "Choose number of rounds to add to the bottom of the list:", FabAction.ADD_MULTI);
		m_removeMultiRoundDialog = CustomIntervalDialog.newInstance("Remove Rounds", "Choose number of rounds to remove from the bottom of the list:", FabAction.REMOVE_MULTI);

		insertRound.setOnClickListener(this);
		removeMultipleRounds.setOnClickListener(this);
		addMultipleRounds.setOnClickListener(this);
		m_mask.setOnClickListener(this);

		//rotate the icon when fab button is clicked
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(m_fabMenu.getMenuIconView(), "rotation", -180));
		set.setDuration(200);
		m_fabMenu.setIconToggleAnimatorSet(set);

		//if user clicks outside the fab menu, close the menu and remove background dim
		m_fabMenu.setClosedOnTouchOutside(true);
		// Keeps m_isFabOpen in step with the menu, so dimBackground and onBackPressed see the
		// right state.
		m_fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
			@Override
			public void onMenuToggle(boolean opened) {
				m_isFabOpen = opened;
				dimBackground();
			}
		});

		// The first tap on the menu button opens the menu. A tap while it is open appends a
		// default 40s/20s round.
		m_fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//if menu was closed, open it and return
				if (!m_isFabOpen) {
					//open the menu and return
					m_fabMenu.toggle(true);
					m_isFabOpen = true;
					return;
				} else {
					//otherwise add a round - if current size is below threshold
					//the header does not count as an item count, so subtract from size
					int fabWorkoutSize = m_customAdapter.getItemCount();
					// The adapter count includes the header row when there is one.
					if (m_header != null) {
						--fabWorkoutSize;
					}

					if (fabWorkoutSize < 99) {
						m_arrayListRow.add(new CustomRow(40, 20));
						// After the add, the last adapter position is the new row.
						m_customAdapter.notifyItemInserted(m_customAdapter.getItemCount() - 1);
						m_recyclerView.smoothScrollToPosition(m_customAdapter.getItemCount() - 1);
					} else {
						SaveBasicActivity.showToastMessage(getApplicationContext(), "Maximum 99 rounds");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case (R.id.background_dim_on_fab_open):
				m_fabMenu.toggle(true);
				m_isFabOpen = false;
				break;
			case (R.id.FAB_insert):
				//round count cannot exceed 99; show a toast message when exceeded
				if (m_arrayListRow.size() < 99) {
					//if dialog is already displayed, ignore the FAB click
					if (m_insertRoundDialog.isAdded()) {
						break;
					}
					m_insertRoundDialog.show(getFragmentManager(), "Insert Round Dialog");
				} else {
					SaveBasicActivity.showToastMessage(getApplicationContext(), "Maximum 99 rounds");
				}
				break;
			case (R.id.FAB_add_multiple):
				if (m_arrayListRow.size() < 99) {
					//if dialog is already displayed, ignore the FAB click
					if (m_addMultiRoundDialog.isAdded()) {
						break;
					}
					m_addMultiRoundDialog.show(getFragmentManager(), "Add Multiple Rounds Dialog");
				} else {
					SaveBasicActivity.showToastMessage(getApplicationContext(), "Maximum 99 rounds");
				}
				break;

			case (R.id.FAB_remove_multiple):
				// Needs at least 2 rounds so the remove dialog's maximum (size - 1) is at least 1.
				if (m_arrayListRow.size() > 1) {
					//if dialog is already displayed, ignore the FAB click
					if (m_removeMultiRoundDialog.isAdded()) {
						break;
					}
					m_removeMultiRoundDialog.show(getFragmentManager(), "Remove Multiple Rounds Dialog");
				} else {
					SaveBasicActivity.showToastMessage(getApplicationContext(), "Must have at least 1 round");
				}
				break;

			default:
				//nothing
		}
	}

	protected void dimBackground() {
		// Either flag being set shows the mask and lets it take clicks to close the menu.
		if (m_fabMenu.isOpened() || m_isFabOpen) {
			m_mask.setVisibility(View.VISIBLE);
			m_mask.startAnimation(m_fabOpenBackgroundDimAnim);
			m_mask.setClickable(true);
		} else {
			m_mask.setVisibility(View.GONE);
			m_mask.startAnimation(m_fabCloseBackgroundDimAnim);
			m_mask.setClickable(false);
		}
	}

	/**
	 * position is the 1-based round number from the dialog. Anything past the adapter count
	 * appends. With 3 rounds and no header, position 4 appends, and position 2 goes to list index
	 * 1.
	 */
	public void insertRoundAtPosition(int position) {
		//only add to end of recyclerview
		if (position > m_customAdapter.getItemCount()) {
			m_arrayListRow.add(new CustomRow(40, 20));
			m_customAdapter.notifyItemInserted(m_arrayListRow.size() - 1);
			m_recyclerView.smoothScrollToPosition(m_customAdapter.getItemCount() - 1);
		} else {
			int customPosition = position - 1;
			m_arrayListRow.add(customPosition, new CustomRow(40, 20));
			//need to account for header in arraylist
			if (m_header != null) {
				// With a header, the adapter position is the list index plus 1.
				customPosition += 1;
			}
			m_customAdapter.notifyItemInserted(customPosition);
			m_recyclerView.smoothScrollToPosition(customPosition);
			//need to re-draw the round numbers for rows after the inserted position
			m_customAdapter.notifyItemRangeChanged(customPosition, m_customAdapter.getItemCount());
		}
	}

	public void removeMultipleRounds(int numRounds) {
		// numRounds must not exceed the list size, or subList throws. For example, 10 rounds and 3
		// to remove gives startPos 7, clearing indexes 7 to 9.
		int startPos = m_arrayListRow.size() - numRounds;
		//removes items from startPos (inclusive) to end, so startPos is correct
		m_arrayListRow.subList(startPos, m_arrayListRow.size()).clear();
		//need to add 1 to position for the header
		if (m_header != null) {
			startPos += 1;
		}
		m_customAdapter.notifyItemRangeRemoved(startPos, numRounds);
		m_recyclerView.smoothScrollToPosition(m_customAdapter.getItemCount() - 1);
	}

	public void addMultipleRounds(int numRounds) {
		m_arrayListRow.addAll(CustomRow.createListOfCustomRows(numRounds));
		//the new rows are already counted, so they start numRounds before the end
		m_customAdapter.notifyItemRangeInserted(m_customAdapter.getItemCount() - numRounds, numRounds);
		//smooth scroll down to the last row inserted
		m_recyclerView.smoothScrollToPosition(m_customAdapter.getItemCount() - 1);
	}

	/**
	 * Round count without the header row.
	 */
	public int getCurrentNumberOfRounds() {
		int fabWorkoutSize = m_customAdapter.getItemCount();
		//the header does not count as an item count, so subtract from size
		if (m_header != null) {
			--fabWorkoutSize;
		}
		return fabWorkoutSize;
	}
	/*
		intialize the RecyclerView member and populate based on
		 int[] inputs:  [workTime1, restTime1, workTime2, restTime2, ...]
		 */
	protected void initializeRecyclerView(int[] repsArray) {
		m_recyclerView = findViewById(R.id.recycler_view);
		m_recyclerView.setLayoutManager(new LinearLayoutManager(this));

		m_arrayListRow = new ArrayList<>();
		// Reads pairs, so an odd trailing value is ignored. For example, [40,20,30,10] gives two
		// rows.
		for (int i = 0; i < (repsArray.length / 2); ++i) {
			//times are stored as seconds in database; convert to minutes
			CustomRow row = new CustomRow(repsArray[2 * i], repsArray[(2 * i) + 1]);
			m_arrayListRow.add(row);
		}

		//specify an adapter
		m_customAdapter = new CustomAdapter(this, m_arrayListRow, m_header);
		m_recyclerView.setAdapter(m_customAdapter);
	}

	protected void setCustomAdapterHeader(String headerTitle) {
		// A null title means the list has no header.
		if (headerTitle == null) {
			m_header = null;
		} else {
			m_header = new CustomAdapterHeader(headerTitle);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu before leaving the activity.
		if (m_isFabOpen) {
			m_fabMenu.toggle(true);
			m_isFabOpen = false;
		} else {
			super.onBackPressed();
		}
	}
}
