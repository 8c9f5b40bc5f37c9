/*
 * Fetches or updates the user's profile on a worker thread, depending on IsGetInfo. It then
 * refreshes whichever screen the weak context points to and caches the profile in key-value
 * storage. doGetPersonalInfo starts run on a new thread, and run reads the stored user id and
 * calls either getUserInfo or updateUser on the API. UI work is posted through the task's own
 * Handler, so it runs on the thread that constructed the task. The name, email, address and amount
 * fields are shared by the caller, the callbacks and the save step.
 */
package cn.garrazo.parkingsearch.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.garrazo.parkingsearch.net.NCallback;
import cn.garrazo.parkingsearch.ui.activity.MainActivity;
import cn.garrazo.parkingsearch.ui.activity.PersionalInfoActivity;
import cn.garrazo.parkingsearch.utils.KVUtil;

import org.json.JSONObject;

public class GetPersonalInfoTask extends AbsTask{
	
	/**
	 * True selects the fetch path in run. False instead sends the name, email and address
	 * currently held in the fields, so set those before calling doGetPersonalInfo.
	 */
	public  boolean IsGetInfo = true;
	
	private String name;
	private String email;
	private String address;
	private String userId;
	private String amount;

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}



	public GetPersonalInfoTask(Context context){
		super(context);
	}

	public void doGetPersonalInfo()
	{
		new Thread(this).start();
	}
	
	private void personalInfoSave(){

		// Persists the current field values under fixed keys so later readers need no request; it
		// dereferences the weak context directly rather than through getWeakContext.
		KVUtil.putString(mWeakContext.get(), "parking_user_personal_name", name);
		KVUtil.putString(mWeakContext.get(), "parking_pass_personal_address", address);
		KVUtil.putString(mWeakContext.get(), "parking_user_personal_email", email);
		KVUtil.putString(mWeakContext.get(), "parking_user_personal_amount", amount);

	}


	@Override
	public void run() {
		// 根据Id得到个人信息
		userId = KVUtil.getString(mWeakContext.get(), "parking_user_name");
		// The user id is the login name that LoginTask stores under parking_user_name after a
		// successful login.
		if (IsGetInfo) {
			mAPI.getUserInfo(userId, new NCallback() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(Exception e) {
					Log.d("moon", "onFailure");
				}

				@Override
				public void onComplete(Object response) {
					Log.d("moon", "onComplete");
					String result = response.toString();
					try {

						JSONObject jsonResult;

						jsonResult = new JSONObject(result);

						// optString with a null fallback leaves a field null when its key is
						// missing, and the null checks in the posted runnable then skip that
						// setter.
						email = jsonResult.optString("email", null);
						address = jsonResult.optString("address", null);
						name = jsonResult.optString("name", null);
						amount = jsonResult.optString("amount", null);
						Log.d("moon", amount+"---");
						
						// Posted to the Handler's thread because views may only be touched there;
						// it reads the fields just parsed.
						GetPersonalInfoTask.this.post(new Runnable() {

							@Override
							public void run() {
								Activity activity = (Activity) mWeakContext.get();
								if (activity == null) {
									return;
								}
								String cn = activity.getComponentName()
										.getClassName().toString();
								// Keeps only the simple class name, e.g.
								// cn.garrazo.parkingsearch.ui.activity.MainActivity becomes
								// MainActivity, which picks the screen to update.
								cn = cn.substring(cn.lastIndexOf(".") + 1);
								Log.d("moon", cn);
								// 更新个人信息
								if (cn.equals("PersionalInfoActivity")) {
									PersionalInfoActivity persionalInfoActivity = (PersionalInfoActivity) activity;
									if (address != null) {
										persionalInfoActivity.setAddress(address);
									}
									if (name != null) {
										persionalInfoActivity.setName(name);
									}
									if (email != null) {
										persionalInfoActivity.setEmail(email);
									}
									//更新账户余额
								} else if (cn.equals("MainActivity")) {
									MainActivity mainActivity = (MainActivity) activity;
									if (amount != null) {
										mainActivity.setYuE(amount);
									}
								}
							}
						});
						// Runs here right after posting, without waiting for the posted UI update.
						personalInfoSave();
					} catch (Exception e) {
						Log.d("moon", e.toString());
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
					Log.d("moon", "onCancel");
				}

			});
		} else {
			//更新个人信息
			mAPI.updateUser(userId, name, email, address, new NCallback() {

				@Override
				public void onStart() {
					Log.d("moon", "onStart");
					// When an update starts, the screen is refilled with the values being sent,
					// which are already in the fields.
					GetPersonalInfoTask.this.post(new Runnable() {

						@Override
						public void run() {
							Activity activity = (Activity) mWeakContext.get();
							if (activity == null) {
								return;
							}
							String cn = activity.getComponentName()
									.getClassName().toString();
							cn = cn.substring(cn.lastIndexOf(".") + 1);
							Log.d("moon", cn);
							// 更新个人信息
							if (cn.equals("PersionalInfoActivity")) {
								PersionalInfoActivity persionalInfoActivity = (PersionalInfoActivity) activity;
								
								if (address != null) {
									persionalInfoActivity.setAddress(address);
								}
								if (name != null) {
									persionalInfoActivity.setName(name);
								}
								if (email != null) {
									persionalInfoActivity.setEmail(email);
								}
							}
						}
					});
				}

				@Override
				public void onFailure(Exception e) {
					Log.d("moon", "onFailure");
				}

				@Override
				public void onComplete(Object response) {
					Log.d("moon", "onComplete");	
					// The sent values are cached locally only once the server reports completion.
					personalInfoSave();
					GetPersonalInfoTask.this.post(new Runnable() {

						@Override
						public void run() {
								// This path casts the context straight to PersionalInfoActivity,
								// so update mode expects the task to have been built with that
								// activity.
								PersionalInfoActivity persionalInfoActivity = (PersionalInfoActivity) mWeakContext.get();
								if (persionalInfoActivity != null) {
									persionalInfoActivity.updateInfoSuccess();
								}
						}
					});
				}

				@Override
				public void onCancel() {
				}

			});
			}
	}
	}
