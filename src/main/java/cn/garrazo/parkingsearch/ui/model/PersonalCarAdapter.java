/*
 * Lists the user's cars by plate and engine number and drives deletion through a confirmation
 * dialog. The row's X button goes to tipsDelete, which needs network access and a stored user
 * name. showDialog then shows one reused Dialog whose confirm button is tagged with the car.
 * Confirming calls requestDelete through PersonalCarControl and dismisses the dialog. The
 * constructor requires a context that implements PersonalCarTask.RefreshCarListListener. No cars
 * exist until setCars is called.
 */
package cn.garrazo.parkingsearch.ui.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.Car;
import cn.garrazo.parkingsearch.api.controller.PersonalCarControl;
import cn.garrazo.parkingsearch.task.PersonalCarTask;
import cn.garrazo.parkingsearch.utils.KVUtil;
import cn.garrazo.parkingsearch.utils.SystemUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 个人车牌列表
 * 
 */
public class PersonalCarAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private List<Car> mCars = null;
	private boolean mDeleteable = false;

	private Dialog mCustomDialog = null;

	/**
	 * This is the hosting context itself, handed to plateNumDel on every confirmed delete.
	 */
	private PersonalCarTask.RefreshCarListListener mRefreshCarListListener = null;

	/**
	 * 点击事件
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Delete buttons are tagged in bindView and the confirm button in showDialog. The
			// cancel button carries no tag, so car is null on that path and is not used there.
			final Car car = (Car) v.getTag();
			switch (v.getId()) {
			case R.id.action_plate_num_del:// 列表的X
				tipsDelete(car);
				break;

			case R.id.action_delete_confirm:
				// There is no break here: after the delete request the case falls through to the
				// cancel branch, which closes the dialog.
				requestDelete(car);
			case R.id.action_delete_cancel:
				if (null != mCustomDialog && mCustomDialog.isShowing()) {
					mCustomDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 个人车牌Adapter
	 * 
	 * @param context
	 */
	public PersonalCarAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		// Throws ClassCastException if the context does not implement RefreshCarListListener.
		mRefreshCarListListener = (PersonalCarTask.RefreshCarListListener) context;
	}

	/**
	 * 添加车辆数据
	 * 
	 * @param car
	 *            车辆
	 */
	public void addCar(Car car) {
		// Before setCars has supplied a list, added cars are silently dropped.
		if (car != null && mCars != null) {
			mCars.add(car);
		}
	}

	/**
	 * 设置车辆数据
	 * 
	 * @param cars
	 *            车辆集合
	 */
	public void setCars(List<Car> cars) {
		// clearList empties the currently held list in place, so any caller still holding that
		// list sees it emptied. Passing the same instance again leaves the adapter with no cars.
		clearList();
		mCars = cars;
	}

	/**
	 * 删除列表数据
	 * 
	 * @param car
	 *            车辆
	 */
	public void delete(Car car) {
		if (car != null) {
			String deleteId = car.getID();
			if (mCars != null && !mCars.isEmpty()) {
				// Removal goes through the iterator to avoid ConcurrentModificationException. It
				// stops at the first match, so only one car per ID is removed, and
				// TextUtils.equals lets a null ID match a null ID.
				for (Iterator<Car> iterator = mCars.iterator(); iterator.hasNext();) {
					Car item = iterator.next();
					String cid = item.getID();
					if (TextUtils.equals(cid, deleteId)) {
						iterator.remove();
						break;
					}
				}
			}
		}
	}

	/**
	 * 清空列表数据
	 */
	public void clearList() {
		if (mCars != null && !mCars.isEmpty()) {
			mCars.clear();
		}
	}

	/**
	 * 设置是否可以删除
	 * 
	 * @param deleteable
	 */
	public void setDeleteable(boolean deleteable) {
		mDeleteable = deleteable;
	}

	@Override
	public int getCount() {
		return mCars == null ? 0 : mCars.size();
	}

	@Override
	public Car getItem(int position) {
		return mCars == null ? null : mCars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Car car = getItem(position);
		// With no data (mCars null), the recycled view is returned unchanged, which can be null.
		if (car == null) {
			return convertView;
		}

		View view = convertView;

		if (view == null) {
			// bindView reads the ViewHolder tag that createView sets, so every bound view must
			// come from createView.
			view = createView(parent, car);
		}
		bindView(position, view, car);
		return view;
	}

	public View createView(ViewGroup parent, Car car) {
		ViewHolder holder = new ViewHolder();
		View view = mLayoutInflater.inflate(R.layout.item_list_personal_car,
				parent, false);
		holder.txtPlateName = (TextView) view.findViewById(R.id.plate_num_txt);
		holder.txtEngineno = (TextView) view.findViewById(R.id.engineno_txt);
		holder.del = (ImageButton) view.findViewById(R.id.action_plate_num_del);

		view.setTag(holder);
		return view;
	}

	public void bindView(int position, View convertView, Car car) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The X shows only in deletable mode with more than one car. For example, with a single
		// car it is INVISIBLE, so the last car cannot be deleted, and its space in the layout is
		// kept.
		int deleteVisibility = mDeleteable && mCars.size() != 1 ? View.VISIBLE
				: View.INVISIBLE;
		// An empty engine number hides the row's engine text entirely with GONE, freeing its
		// space.
		int engineNoVisibility = TextUtils.isEmpty(car.getENGINENO()) ? View.GONE
				: View.VISIBLE;
		holder.txtEngineno.setVisibility(engineNoVisibility);

		holder.del.setVisibility(deleteVisibility);
		// The shared onClickListener learns which car to delete from this tag.
		holder.del.setTag(car);

		holder.txtEngineno.setText(car.getENGINENO());
		holder.txtPlateName.setText(new StringBuilder(mContext
				.getString(R.string.car_plate_number)).append(car.getCARNUM())
				.toString());
		holder.del.setOnClickListener(onClickListener);
	}

	private void tipsDelete(Car car) {
		// A car without an ID cannot be deleted, so nothing is shown.
		if (null == car || TextUtils.isEmpty(car.getID())) {
			return;
		}
		
		// The network check comes first, so an offline user without a login sees only the network
		// toast.
		if (!SystemUtil.isNetAvailable()) {
			Toast.makeText(mContext, mContext.getString(R.string.net_available_not),
					Toast.LENGTH_SHORT).show();
		} else {
			String username = KVUtil.getString(mContext,
					"parking_user_name");
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(mContext, mContext.getString(R.string.login_notice),
						Toast.LENGTH_SHORT).show();
			} else {
				showDialog(car);
			}
		}
	}

	@SuppressLint("InflateParams")
	private void showDialog(Car car) {
		// The dialog is built once and reused for later deletes. The title and confirm tag are
		// overwritten below on each call, so confirm always deletes the car shown most recently.
		if (null == mCustomDialog) {
			View dialogview = mLayoutInflater.inflate(
					R.layout.dialog_delete_tips, null);
			TextView deleteTitleTxt = (TextView) dialogview
					.findViewById(R.id.delete_title_txt);
			TextView deleteMessageTxt = (TextView) dialogview
					.findViewById(R.id.delete_message_txt);
			Button ok = (Button) dialogview
					.findViewById(R.id.action_delete_confirm);

			Button cancel = (Button) dialogview
					.findViewById(R.id.action_delete_cancel);

			deleteTitleTxt.setText(car.getCARNUM());
			deleteMessageTxt.setText(mContext.getString(R.string.car_dialog_message));

			ok.setOnClickListener(onClickListener);
			cancel.setOnClickListener(onClickListener);

			mCustomDialog = new Dialog(mContext);
			mCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mCustomDialog.setContentView(dialogview);
			// Touching outside does not close the dialog, so only confirm or cancel dismisses it.
			mCustomDialog.setCanceledOnTouchOutside(false);
		}
		TextView deleteTitleTxt = (TextView) mCustomDialog
				.findViewById(R.id.delete_title_txt);
		Button ok = (Button) mCustomDialog
				.findViewById(R.id.action_delete_confirm);
		deleteTitleTxt.setText(car.getCARNUM());
		ok.setTag(car);
		if (!mCustomDialog.isShowing()) {
			mCustomDialog.show();
		}
	}

	/**
	 * 请求删除
	 * 
	 * @param car
	 */
	public void requestDelete(Car car) {
		// The controller is fetched from App on every request and given this adapter's context
		// before plateNumDel runs.
		PersonalCarControl personalCarControl = App.get()
				.getControllerManager().getPersonalCarControl();
		if (null != personalCarControl) {
			personalCarControl.setContext(mContext);
			personalCarControl.plateNumDel(car, mRefreshCarListListener);
		} else {
			Toast.makeText(mContext, "删除错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Caches a row's views so bindView avoids repeated findViewById lookups.
	 */
	class ViewHolder {
		ImageButton del;
		TextView txtPlateName;
		TextView txtEngineno;
	}
}
