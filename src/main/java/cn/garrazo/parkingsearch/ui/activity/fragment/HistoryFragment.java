/*
 * Shows parking history in a slide-expandable list and restyles a row whenever it is expanded or
 * collapsed. The host activity must implement OnTipsListener; it receives a tip message when the
 * view is created. clearHistory asks for confirmation in a reusable dialog, clears the history
 * table on confirm and refreshes the adapter. The arrow rotation animations are created lazily,
 * shared by all rows and cancelled in onDestroy. The list, adapter and listener fields are public
 * so that FavorateFragment can reuse this logic with its own list.
 */
package cn.garrazo.parkingsearch.ui.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.L;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.ui.model.HistoryAdapter;
import cn.garrazo.parkingsearch.ui.view.selv.AbstractSlideExpandableListAdapter;
import cn.garrazo.parkingsearch.ui.view.selv.ActionSlideExpandableListView;

public class HistoryFragment extends Fragment implements AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener {
    private final static String TAG = "Parking.PersonalParkingFragment";
    /**
     * Public so subclasses can bind their own list; the expand/collapse and clear methods operate
     * on whatever is assigned here.
     */
    public ActionSlideExpandableListView mListView = null;
    public HistoryAdapter mHistoryAdapter = null;
    public OnTipsListener mOnTipsListener = null;

    /**
     * Created on first use and reused for every row; onDestroy cancels them and resets them to
     * null.
     */
    private Animation mExpandAnimation;
    private Animation mCollapseAnimation;

    /**
     * Built once on the first showDialog and reused for every later confirmation.
     */
    private Dialog mCustomDialog = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement OnTipsListener, the cast throws ClassCastException;
        // the null check only triggers when activity itself is null.
        mOnTipsListener = (OnTipsListener) activity;
        if (null == mOnTipsListener) {
            throw new RuntimeException("OnTipsListener Is Null!");
        }

        mHistoryAdapter = new HistoryAdapter(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history_personal_parking, container, false);

        mListView = (ActionSlideExpandableListView) v.findViewById(R.id.list_history);
        // item_txt_top is the row's toggle view and expand_view_favorate the part that slides
        // open.
        mListView.setAdapter(mHistoryAdapter, R.id.item_txt_top, R.id.expand_view_favorate);
        mListView.setItemExpandCollapseListener(this);
        mOnTipsListener.tipsShow(getString(R.string.history_tips));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (null != mExpandAnimation) {
            mExpandAnimation.cancel();
            mExpandAnimation = null;
        }
        if (null != mCollapseAnimation) {
            mCollapseAnimation.cancel();
            mCollapseAnimation = null;
        }
        L.i(TAG, "onDestroy");
        super.onDestroy();
    }

    private Animation createExpandAnimation() {
        if (null == mExpandAnimation) {
            // Rotates the arrow from 0 to -180 degrees about its centre over 200 ms; setFillAfter
            // keeps it flipped after the animation ends instead of snapping back.
            mExpandAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mExpandAnimation.setDuration(200);
            mExpandAnimation.setFillAfter(true);
        }

        return mExpandAnimation;
    }

    private Animation createCollapseAnimation() {
        if (null == mCollapseAnimation) {
            // The exact reverse of the expand rotation, so an expand followed by a collapse
            // returns the arrow to 0 degrees.
            mCollapseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mCollapseAnimation.setDuration(200);
            mCollapseAnimation.setFillAfter(true);
        }

        return mCollapseAnimation;
    }

    @Override
    public void onExpand(View expandableView, int position) {
        // The expandable view's tag holds the row's background layout, which contains both the
        // title EditText and the arrow.
        LinearLayout backgrounView = (LinearLayout) expandableView.getTag();
        EditText editTxT = (EditText) backgrounView.findViewById(R.id.item_txt_top);
        ImageView flag = (ImageView) backgrounView.findViewById(R.id.expand_flag);

        // Expanded rows use a white arrow and text on an orange background; onCollapse restores
        // orange on white.
        flag.setBackgroundResource(R.drawable.arrow_bottom_white);
        backgrounView.setBackgroundColor(getResources().getColor(R.color.orange));
        editTxT.setTextColor(getResources().getColor(R.color.white));

        Animation expand = createExpandAnimation();
        flag.startAnimation(expand);
    }

    @Override
    public void onCollapse(View expandableView, int position) {
        LinearLayout backgrounView = (LinearLayout) expandableView.getTag();
        EditText editTxT = (EditText) backgrounView.findViewById(R.id.item_txt_top);
        ImageView flag = (ImageView) backgrounView.findViewById(R.id.expand_flag);

        flag.setBackgroundResource(R.drawable.arrow_bottom_orange);
        backgrounView.setBackgroundColor(getResources().getColor(R.color.white));
        editTxT.setTextColor(getResources().getColor(R.color.orange));

        Animation collapse = createCollapseAnimation();
        flag.startAnimation(collapse);
    }

    public void clearHistory() {
        // With an empty adapter, no dialog is shown and a toast says there is no history yet.
        if (!mHistoryAdapter.isEmpty()) {
            showDialog();
        } else {
            Toast.makeText(getActivity(), "暂无历史记录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One listener serves both dialog buttons and tells them apart by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_delete_confirm:
                    deleteHistory();
                    // falls through: the dialog is dismissed after clearing
                case R.id.action_delete_cancel:
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void dismissDialog() {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
    }

    private void deleteHistory() {
        ParkingDatabase parkingDatabase = App.get().getDatabaseManager().getParkingDatabase();

        // The toast text is chosen from the boolean that clearHistory returns.
        boolean isUpdate = parkingDatabase.clearHistory();

        String message = isUpdate ? getString(R.string.history_clear_success) : getString(R.string.history_clear_failure);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        // The adapter is notified whatever the outcome, so the list redraws after either result.
        mHistoryAdapter.notifyDataSetChanged();

    }

    @SuppressLint("InflateParams")
    private void showDialog() {
        // The view and its button listeners are wired only on the first call; later calls skip
        // this block.
        if (null == mCustomDialog) {
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_tips, null);

            TextView titleText = (TextView) dialogView.findViewById(R.id.delete_title_txt);
            TextView messageText = (TextView) dialogView.findViewById(R.id.delete_message_txt);
            Button confirmBtn = (Button) dialogView.findViewById(R.id.action_delete_confirm);
            Button cancelBtn = (Button) dialogView.findViewById(R.id.action_delete_cancel);

            titleText.setText(getString(R.string.history_dialog_title));
            messageText.setText(getString(R.string.history_dialog_message));
            confirmBtn.setOnClickListener(onClickListener);
            cancelBtn.setOnClickListener(onClickListener);

            mCustomDialog = new Dialog(getActivity());
            mCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mCustomDialog.setContentView(dialogView);
            // Touching outside does not close the dialog, so it is dismissed through its buttons
            // or the back key.
            mCustomDialog.setCanceledOnTouchOutside(false);
        }

        // The title is set again on every show, even when the dialog is reused.
        TextView titleText = (TextView) mCustomDialog.findViewById(R.id.delete_title_txt);
        titleText.setText(getString(R.string.history_dialog_title));

        // Guards against calling show on a dialog that is already visible.
        if (!mCustomDialog.isShowing()) {
            mCustomDialog.show();
        }
    }

    /**
     * Implemented by the host activity to display a tip string supplied by the fragment.
     */
    public interface OnTipsListener {
        void tipsShow(String message);
    }
}
