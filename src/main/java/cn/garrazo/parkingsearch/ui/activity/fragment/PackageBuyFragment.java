/*
 * Lets the user look up parkings by name or unique number, starting from a list of the history
 * parkings. onAttach loads history from a new ParkingDatabase and creates the Handler that
 * receives search results. The search button passes the typed text and that handler to
 * ParkData.SearchParkByName. A message with what -1 shows a failure toast; what 0 carries a
 * parking list that replaces the adapter, with a toast when the list is empty. The map button ends
 * the activity with result code 102 instead.
 */
package cn.garrazo.parkingsearch.ui.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.ParkData;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.ui.model.PackageBuyAdapter;

import java.util.ArrayList;
import java.util.List;

public class PackageBuyFragment extends Fragment {
    Activity activity;
    private ListView mListView = null;
    EditText mEditTxt = null;
    private List<Parking> parks ;
    private ParkingDatabase mParkingDatabase;
    private PackageBuyAdapter mPackageBuyAdapter = null;
    Handler handler = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
        // This empty list is replaced straight away by the result of queryHistory.
        parks=new ArrayList <Parking> ();
        mParkingDatabase=new ParkingDatabase(activity);
        parks=mParkingDatabase.queryHistory();
        mPackageBuyAdapter=new PackageBuyAdapter(activity, parks);
        // Handler() binds to the looper of the thread calling onAttach, so handleMessage runs on
        // the UI thread and may touch mListView.
        handler =new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==-1){
                    Toast.makeText(PackageBuyFragment.this.activity, "查找失败", Toast.LENGTH_SHORT).show();
                }
                if(msg.what==0){
                    // A what-0 message must carry a List<Parking> in obj; the cast is unchecked.
                    parks=(List <Parking>) msg.obj;
                    // A new adapter is built for each result rather than updating the old one, and
                    // the list is rebound to it.
                    mPackageBuyAdapter=new PackageBuyAdapter(PackageBuyFragment.this.activity, parks);
                    mListView.setAdapter(mPackageBuyAdapter);
                    if(parks.size()==0){
                        Toast.makeText(PackageBuyFragment.this.activity, "没有找到停车场", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_buy_park_package, container, false);

        mListView = (ListView) v.findViewById(R.id.package_list_buy);
        mEditTxt=(EditText) v.findViewById(R.id.editTxt_search_framentBuyParkPackage);
        mListView.setAdapter(mPackageBuyAdapter);
        v.findViewById(R.id.action_search_framentBuyParkPackage).setOnClickListener(clickListener);
        v.findViewById(R.id.action_mapSearch_framentBuyParkPackage).setOnClickListener(clickListener);
        return v;
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_search_framentBuyParkPackage:{
                    ParkData parkData=new ParkData();
                    String parkName=mEditTxt.getText().toString();
                    // Empty input shows a prompt asking for a parking name or unique number, and
                    // no search is started.
                    if(parkName.length()<=0){
                        Toast.makeText(activity, "请填写车场名或唯一号", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    parkData.SearchParkByName(activity, handler, parkName);
                    break;
                }
                case R.id.action_mapSearch_framentBuyParkPackage:{
                    // Sets result code 102 for the calling activity before finishing.
                    activity.setResult(102);
                    activity.finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void onResume() {
        super.onResume();

    }

    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDetach() {
        super.onDetach();

    }
}
