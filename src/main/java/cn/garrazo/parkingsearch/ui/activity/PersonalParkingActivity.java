/*
 * Hosts three tabs in R.id.content: 1 for favorites, 2 for history and 3 for the editor. They are
 * switched by the TabPParkingFragment at R.id.personal_parking and by the title button. Each
 * fragment is created on first use, cached in mTabs under its index and tagged with that index.
 * Fragments are swapped by detach and attach, so each keeps its instance. On tabs 1 and 3 the
 * title button toggles edit mode: it opens tab 3 and locks the tab bar, and a second press has the
 * editor apply its changes before the previous tab returns. On tab 2 it clears history. tipsShow
 * and tipsClose slide a tips bar in and out.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garrazo.parkingsearch.L;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.ui.activity.fragment.EditorFragment;
import cn.garrazo.parkingsearch.ui.activity.fragment.FavorateFragment;
import cn.garrazo.parkingsearch.ui.activity.fragment.HistoryFragment;
import cn.garrazo.parkingsearch.ui.activity.fragment.TabPParkingFragment;
import cn.garrazo.parkingsearch.utils.SystemUtil;

public class PersonalParkingActivity extends FragmentActivity implements View.OnClickListener,TabPParkingFragment.OnTabSelectedListener
																		,HistoryFragment.OnTipsListener{
	private static final String TAG = "Parking.PersonalParkingActivity";
	
	/**
	 * Is -1 before the first selection, so mTabs.get(-1) returns null and nothing is detached on
	 * the first call.
	 */
	private int mCurrentIndex = -1;
	
	/**
	 * Records the tab shown before the current one; leaving edit mode goes back to it.
	 */
	private int mLastIndex = -1;
	
	/**
	 * Maps tab index (1 to 3) to its fragment. The same index, as a string, is the fragment's tag
	 * in the manager.
	 */
	private SparseArray<Fragment> mTabs = null;
	
	private Button mEditorBtn = null;
	
	/**
	 * While true, onTabSelected ignores every request and the tab bar is made unclickable.
	 */
	private boolean mEditing = false;

	/**
	 * Both animations are built on first use and reused afterwards.
	 */
	private Animation mOpenAnimation;

	private Animation mCloseAnimation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabs = new SparseArray<Fragment>();
		setContentView(R.layout.activity_personal_parking);
		Button back = (Button)findViewById(R.id.title_back_btn);
		TextView title = (TextView)findViewById(R.id.title_txt);
		ImageButton close = (ImageButton)findViewById(R.id.action_tips_close_personal_parking);
		mEditorBtn = (Button)findViewById(R.id.title_edit_btn);
		mEditorBtn.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.personal_parking_heading));
		
		mEditorBtn.setOnClickListener(this);
		close.setOnClickListener(this);
		back.setOnClickListener(this);
		if (savedInstanceState != null) {
			// Tabs restored with the saved state are kept in mTabs and detached, so tab 1 shows
			// alone as on a first start.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Tags "1" to "3" match the tags onTabSelected gives when it adds a fragment.
			for (int i = 1; i <= 3; i++) {
				Fragment tab = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
				if (tab != null) {
					mTabs.put(i, tab);
					ft.detach(tab);
				}
			}
			ft.commitAllowingStateLoss();
		}
		//load favorate at first
		onTabSelected(1);
	}
	
	@Override
	public void onTabSelected(int index) {
		// Reselecting the shown tab does nothing, and neither does any switch during edit mode.
		// For this reason, callers that change mEditing must order that change around this call.
		if(mCurrentIndex == index || mEditing) return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		//hide current fragment first
		Fragment current = mTabs.get(mCurrentIndex);
		if(current != null) {
			ft.detach(current);
		}
		
		Fragment newTab = mTabs.get(index);
		if(newTab == null) {
			newTab = this.createFragment(index);
			ft.add(R.id.content, newTab, String.valueOf(index));
			mTabs.put(index, newTab);
		} else {
			ft.attach(newTab);
		}
		
		mLastIndex = mCurrentIndex;
		mCurrentIndex = index;
		ft.commitAllowingStateLoss();
		// Runs the committed transaction now rather than on a later main-loop pass, so the swap is
		// done before the button label changes.
		getSupportFragmentManager().executePendingTransactions();
		resetEditButton(index);
	}
	
	/**
	 * Sets the label for each tab: 1 gets edit, 2 gets clear and 3 gets done. Any other index
	 * keeps edit.
	 */
	private void resetEditButton(int index) {
		String txt = getString(R.string.button_txt_edit);
		switch(index) {
		case 1:
			txt = getString(R.string.button_txt_edit);
			break;
		case 2:
			txt = getString(R.string.button_txt_clear);
			break;
		case 3:
			txt = getString(R.string.button_txt_done);
			break;
		}
		mEditorBtn.setText(txt);
	}

	public Fragment createFragment(int index) {
		return this.createFragment(index, null);
	}

	/**
	 * Unknown indexes fall back to the favorites fragment, and the bundle becomes the fragment's
	 * arguments.
	 */
	public Fragment createFragment(int index, Bundle bundle) {
		Fragment fragment = null;
		switch(index) {
		case 1:
			fragment = Fragment.instantiate(this, FavorateFragment.class.getName(), bundle);
			break;
		case 2:
			fragment = Fragment.instantiate(this, HistoryFragment.class.getName(), bundle);
			break;
		case 3:
			fragment = Fragment.instantiate(this, EditorFragment.class.getName(), bundle);
			break;
		default:
			fragment = Fragment.instantiate(this, FavorateFragment.class.getName(), bundle);
			break;
		}
		
		return fragment;
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.action_tips_close_personal_parking:
			tipsClose();
			break;
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.title_edit_btn:
			buttonActionEditor();
			break;
		}
	}
	
	private void buttonActionEditor() {
		// Tab 3 exists only during edit mode, so a press there ends editing through the same path
		// as tab 1.
		switch (mCurrentIndex) {
		case 1:
		case 3:
			favorateActionEdit();
			break;
		case 2:
			historyActionEdit();
			break;
		}
	}
	

	private void favorateActionEdit() {

		final TabPParkingFragment ppfragment = (TabPParkingFragment) getSupportFragmentManager().findFragmentById(R.id.personal_parking);;
		// onTabSelected(3) must run before mEditing is set, because onTabSelected returns early
		// while editing. For example, from tab 1 this leaves mLastIndex 1 and mCurrentIndex 3.
		if(!mEditing) {
			tipsClose();
			onTabSelected(3);
			mEditing = true;
			ppfragment.setTabClickable(false);
		} else {
			// On the second press the editor applies its changes first. The callback clears
			// mEditing before onTabSelected(mLastIndex), which would otherwise be ignored.
			EditorFragment editorFragment = (EditorFragment)mTabs.get(3);
			editorFragment.changesToTakeEffect(new EditorFragment.UpdateCallback() {
				@Override
				public void done() {
					mEditorBtn.setText(getString(R.string.button_txt_edit));
					mEditing = false;
					onTabSelected(mLastIndex);
					ppfragment.setTabClickable(true);
				}
				
			});
		}
	}
	

	private void historyActionEdit() {
		HistoryFragment fragment = (HistoryFragment)mTabs.get(2);
		if(fragment != null) {
			fragment.clearHistory();
		}
	}

	@Override
	public void tipsShow(String text) {
		View view = findViewById(R.id.tips_view_personal_parking);
		TextView tipsTxT = (TextView)findViewById(R.id.tips_txt_personal_parking);
		
		tipsTxT.setText(text);
		
		int height = view.getLayoutParams().height;
		view.setVisibility(View.VISIBLE);
		Animation openAnimation = this.createOpenAnimation(height);
		view.startAnimation(openAnimation);
	}

	private void tipsClose() {
		View view = findViewById(R.id.tips_view_personal_parking);
		int height = view.getLayoutParams().height;
		view.setVisibility(View.GONE);
		Animation closeAnimation = this.createCloseAnimation(height);
		view.startAnimation(closeAnimation);
	}

	private Animation createOpenAnimation(int height) {
		if(mOpenAnimation == null) {
			int deviceHeight = SystemUtil.getDeviceHeight();
			
			// Slides the bar from deviceHeight + height below its place up to its place over 800
			// ms. The height is fixed by the first call, and fillAfter keeps the end position.
			mOpenAnimation = new TranslateAnimation(0, 0, deviceHeight + height, 0);
			mOpenAnimation.setDuration(800);
			mOpenAnimation.setFillAfter(true);
		}
		return mOpenAnimation;
	}

	private Animation createCloseAnimation(int height) {
		if(mCloseAnimation == null) {
			// Moves the bar down by its own height over 400 ms. Visibility is already GONE when
			// the animation starts.
			mCloseAnimation = new TranslateAnimation(0, 0, 0, height);
			mCloseAnimation.setDuration(400);
			mCloseAnimation.setFillAfter(true);
		}
		return mCloseAnimation;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
        // Back during edit mode leaves it without calling changesToTakeEffect and returns to the
        // previous tab. Any other key, or back outside edit mode, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	if(mEditing) {
        		mEditorBtn.setText(getString(R.string.button_txt_edit));
    			mEditing = false;
    			onTabSelected(mLastIndex);
    			TabPParkingFragment ppfragment = (TabPParkingFragment) getSupportFragmentManager().findFragmentById(R.id.personal_parking);
    			ppfragment.setTabClickable(true);
        	} else {
        		handled = super.onKeyDown(keyCode, event);
        	}
        	
        } else {
        	handled = super.onKeyDown(keyCode, event);
        }
        
    	return handled;
	}

	@Override
	protected void onDestroy() {
		// Drops the cached fragments and cancels the cached animations so that none outlive the
		// activity.
		if(mTabs != null) {
			mTabs.clear();
			mTabs = null;
		}
		
		if(mOpenAnimation != null) {
			mOpenAnimation.cancel();
			mOpenAnimation = null;
		}

		if(mCloseAnimation != null) {
			mCloseAnimation.cancel();
			mCloseAnimation = null;
		}
		
		L.i(TAG, "onDestroy");
		super.onDestroy();
	}
}
