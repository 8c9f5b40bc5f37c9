/*
 * Shows a list of saved parkings whose nicknames can be edited in place, and writes the edited
 * names back to the parking database. The host calls changesToTakeEffect, which starts a
 * background SaveTask. That task compares each row's EditText text with the parking's current
 * nickname and updates only the changed ones. Back on the UI thread it shows a result toast, hides
 * the keyboard and calls the UpdateCallback. onResume focuses the first row's field and opens the
 * keyboard after a short delay, and onStop cancels any save still pending.
 */
package cn.garrazo.parkingsearch.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.ui.model.EditorAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditorFragment extends Fragment{
    private ListView mListView = null;
    private EditorAdapter mEditorAdapter = null;
    private SaveTask mSaveTask = null;
    private UpdateCallback mUpdateCallback = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_editor_personal_parking, container, false);

        mListView = (ListView) v.findViewById(R.id.list_editor);
        mEditorAdapter = new EditorAdapter(getActivity());

        mListView.setAdapter(mEditorAdapter);

        return v;
    }

    public void changesToTakeEffect(final UpdateCallback callback){
        // A call made while a save is RUNNING is ignored entirely, so its callback is dropped and
        // the earlier call's callback is the one that receives done().
        if (null == mSaveTask || mSaveTask.getStatus() != AsyncTask.Status.RUNNING) {
            mUpdateCallback = callback;
            mSaveTask = new SaveTask();
            mSaveTask.execute();
        }
    }
    public interface UpdateCallback{
        void done();
    }
    /**
     * The Integer result is a string resource id to toast, or null when nothing was written.
     */
    class SaveTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            try {
                ParkingDatabase parkingDatabase = App.get().getDatabaseManager().getParkingDatabase();

                List<Parking> parkings = mEditorAdapter.getParkings();

                if (null != parkings && parkings.size() > 0) {
                    List<Parking> updateParkings = new ArrayList<Parking>();

                    SparseArray<View> views = mEditorAdapter.getViews();

                    // Row i is matched to the view the adapter stored under key i in its
                    // SparseArray, so list position and view key must line up.
                    for (int i = 0; i < parkings.size(); i++) {
                        View view = views.get(i);
                        EditText et = (EditText) view.findViewById(R.id.edit_txt);
                        String eName = et.getText().toString();

                        Parking parking = parkings.get(i);

                        String nickName = parking.getNickName();

                        // TextUtils.equals treats two nulls as equal, but a null nickname against
                        // an empty field ("") counts as a change, so "" is written.
                        if (!TextUtils.equals(eName, nickName)) {
                            parking.setNickName(eName);
                            updateParkings.add(parking);
                        }
                    }

                    // When no name differs, the method falls through to return null, so the user
                    // sees no toast.
                    if (!updateParkings.isEmpty()) {
                        boolean isUpdate = parkingDatabase.update(updateParkings);

                        return isUpdate ? R.string.favorate_update_success : R.string.favorate_update_failure;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during reading or writing is reported as an update failure rather
                // than crashing the task.
                return R.string.favorate_update_failure;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A null result means the list was empty or nothing changed, so there is nothing to
            // announce.
            if (result != null) {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }

            /**
             * 收起软键盘
             */
            {
                // Row 0's tag holds its EditText; that field's window token is used to hide the
                // keyboard. If row 0 has no view, the keyboard is left as it is.
                SparseArray<View> views = mEditorAdapter.getViews();
                View view = views.get(0);
                if (null != view) {
                    EditText editTxT = (EditText) view.getTag();

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTxT.getWindowToken(), 0);
                }
            }

            /**
             * 延后更新收藏界面
             */
            mUpdateCallback.done();
        }
    }

    public void onResume() {
        super.onResume();

        /**
         * 延迟弹出软键盘
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 100 ms after resume; if row 0's view does not exist by then, no focus
                // or keyboard is requested.
                SparseArray<View> views = mEditorAdapter.getViews();
                View view = views.get(0);
                if (null != view) {
                    EditText editTxT = (EditText) view.getTag();

                    editTxT.setFocusable(true);
                    editTxT.setFocusableInTouchMode(true);
                    editTxT.requestFocus();

                    String text = editTxT.getText().toString();
                    // Places the cursor after the existing text, so a name of length 5 gets
                    // selection index 5.
                    editTxT.setSelection(text.length());

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED opens the keyboard even though focus was set from code rather
                    // than by a touch.
                    imm.showSoftInput(editTxT, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 100);
    }

    public void onStop() {
        super.onStop();

        // cancel(true) may interrupt the running task, and clearing the field lets the next
        // changesToTakeEffect start a fresh task.
        if (null != mSaveTask) {
            mSaveTask.cancel(true);
            mSaveTask = null;
        }
    }
}
