/*
 * An editing list for the saved favourite parkings. The constructor loads them once from
 * ParkingDatabase and reverses their order. Each row puts the nickname in an EditText and has a
 * delete button. The row view is also stored by position in a SparseArray, and its tag holds that
 * EditText, so a caller can use getViews and getParkings to read the edited names. Deleting
 * requires a stored user name. It opens one reused confirm dialog, and confirming removes the
 * entry by park id, reloads and reverses the list, and refreshes the rows.
 */
package cn.garrazo.parkingsearch.ui.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.utils.KVUtil;

import java.util.Collections;
import java.util.List;

public class EditorAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private List<Parking> mParkings = null;
	/**
	 * Maps each position to the row view last bound there. An entry is overwritten whenever its
	 * position is bound again.
	 */
	private SparseArray<View> mSparseArray = null;
	/**
	 * Built the first time showDialog runs and reused afterwards. Only its title text and the
	 * confirm button's tag change between uses.
	 */
	private Dialog mCustomDialog = null;

	public EditorAdapter(Context context) {
		mContext = context;
		mSparseArray = new SparseArray<View>();
		mLayoutInflater = LayoutInflater.from(context);
		final ParkingDatabase parkingDatabase = App.get()
				.getDatabaseManager().getParkingDatabase();
		mParkings = parkingDatabase.queryCollection();
		// Collections.reverse works in place, so queryCollection must return a modifiable list.
		Collections.reverse(mParkings);
	}

	public List<Parking> getParkings() {
		return mParkings;
	}

	public SparseArray<View> getViews() {
		return mSparseArray;
	}

	@Override
	public int getCount() {
		return mParkings == null ? 0 : mParkings.size();
	}

	@Override
	public Parking getItem(int position) {
		return mParkings == null ? null : mParkings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Parking parking = getItem(position);
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_list_editor,
					parent, false);
		}
		final EditText txtView = (EditText) convertView
				.findViewById(R.id.edit_txt);
		final ImageButton imgView = (ImageButton) convertView
				.findViewById(R.id.action_favorate_del);
		// Only the nickname is shown here, with no fallback to the name. The dialog title, by
		// contrast, falls back to the name.
		txtView.setText(parking.getNickName());
		// The delete button carries its Parking in its tag, because a single listener serves every
		// row.
		imgView.setTag(parking);
		convertView.setTag(txtView);
		mSparseArray.put(position, convertView);
		imgView.setOnClickListener(onClickListener);
		return convertView;
	}

	/**
	 * Shared by every row's delete button and by the dialog's cancel and confirm buttons. Each
	 * case reads the Parking from the clicked view's tag. For the confirm button, that Parking is
	 * set in showDialog.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final Parking parking = (Parking) view.getTag();
			switch (view.getId()) {
			case R.id.action_favorate_del:
				tipsDelete(parking);
				break;
			case R.id.action_delete_cancel:
				if (mCustomDialog != null && mCustomDialog.isShowing()) {
					mCustomDialog.dismiss();
				}
				break;
			case R.id.action_delete_confirm:
				if (mCustomDialog != null && mCustomDialog.isShowing()) {
					mCustomDialog.dismiss();
				}
				databaseDelete(parking);
				break;
			default:
				break;
			}
		}
	};

	private void tipsDelete(Parking parking) {
		// Entries without a row id are ignored, and no dialog is shown for them.
		if (null == parking || TextUtils.isEmpty(parking.getId())) {
			return;
		}
		// Deleting needs a logged-in user. An empty or missing "parking_user_name" value only
		// shows the login notice.
		String userName = KVUtil.getString(mContext, "parking_user_name");
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(mContext, mContext.getString(R.string.login_notice),
					Toast.LENGTH_SHORT).show();
			return;
		}
		showDialog(parking);
	}

	@SuppressLint("InflateParams")
	private void showDialog(Parking parking) {
		if (null == parking) {
			return;
		}

		String nickName = parking.getNickName();
		if (TextUtils.isEmpty(nickName)) {
			nickName = parking.getName();
		}

		// On the first call, the dialog is built and both buttons are wired to onClickListener.
		// Touching outside the dialog does not close it.
		if (null == mCustomDialog) {
			final View dialogView = mLayoutInflater.inflate(
					R.layout.dialog_delete_tips, null);
			final TextView title = (TextView) dialogView
					.findViewById(R.id.delete_title_txt);
			final TextView message = (TextView) dialogView
					.findViewById(R.id.delete_message_txt);
			final Button conf = (Button) dialogView
					.findViewById(R.id.action_delete_confirm);
			final Button cancel = (Button) dialogView
					.findViewById(R.id.action_delete_cancel);
			title.setText(nickName);
			message.setText(mContext.getString(R.string.favorate_dialog_message));
			conf.setOnClickListener(onClickListener);
			cancel.setOnClickListener(onClickListener);
			mCustomDialog = new Dialog(mContext);
			mCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mCustomDialog.setContentView(dialogView);
			mCustomDialog.setCanceledOnTouchOutside(false);
		}

		final TextView title = (TextView) mCustomDialog
				.findViewById(R.id.delete_title_txt);
		final Button conf = (Button) mCustomDialog
				.findViewById(R.id.action_delete_confirm);
		title.setText(nickName);
		// Tagging the confirm button with this Parking lets the confirm case hand the right entry
		// to databaseDelete.
		conf.setTag(parking);
		// The isShowing check stops show from being called again on a dialog that is already open.
		if (mCustomDialog != null && !mCustomDialog.isShowing()) {
			mCustomDialog.show();
		}
	}

	public void databaseDelete(Parking parking) {
		final ParkingDatabase parkingDatabase = App.get()
				.getDatabaseManager().getParkingDatabase();
		// A toast reports the result either way. The list is then always reloaded and reversed, as
		// in the constructor, so the row order stays the same.
		boolean result = parkingDatabase.removeCollection(parking.getParkId());
		int stringId = result ? R.string.favorate_delete_success
				: R.string.favorate_delete_failure;
		String resultTips = mContext.getString(stringId);
		Toast.makeText(mContext, resultTips, Toast.LENGTH_SHORT).show();
		mParkings = parkingDatabase.queryCollection();
		Collections.reverse(mParkings);
		notifyDataSetChanged();
	}
}
