/*
 * A list adapter that lays parking entries out as cells in rows of three. Each cell is 70dp tall
 * and shows the nickname, or the name if there is no nickname. Borders come from showing or hiding
 * a bottom frame view and a right frame view, chosen by position. Tapping a cell passes that
 * park's id, latitude, longitude and name to SharMethod.chooseGetway.
 */
package cn.garrazo.parkingsearch.ui.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.utils.SharMethod;

import java.util.List;

public class DestinSearchCollectionAdapter extends BaseAdapter{
	private Context context;
    private LayoutInflater layoutInflater;//默认布局 
    private List<Parking> list;//集合数据
    
    public DestinSearchCollectionAdapter(Context context,List<Parking> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }
 
    //获取集合数据大小
    public int getCount() {
        return list != null ? list.size() : 0;
    }
 
    //获取item数据
    public Object getItem(int position) {
        return list.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_destination_collection, null);
        }
        final Parking park = list.get(position);
        TextView nickNameTxt = (TextView) convertView.findViewById(R.id.itemDestinationCollection_parkName_txt);
        String parkName;
        // TextUtils.isEmpty is true for both null and "", so either case falls back to getName.
        if (TextUtils.isEmpty(park.getNickName())) {
			parkName = park.getName();
		}else {
			parkName = park.getNickName();
		}
        nickNameTxt.setText(parkName);
        /*___________设置边框start___________*/
        if (list.size() > 3 && position <= 2) {
//			底边框需要
			convertView.findViewById(R.id.itemDestinationCollection_bottomFrame).setVisibility(View.VISIBLE);
		}else {
			convertView.findViewById(R.id.itemDestinationCollection_bottomFrame).setVisibility(View.GONE);
		}
        // The last cell of each row of three has no right border. For position 5, (5+1)%3 is 0, so
        // the border is hidden. For position 4, it is shown.
        if ((position + 1) % 3 == 0) {
//        	右边框不需要
			convertView.findViewById(R.id.itemDestinationCollection_rightFrame).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.itemDestinationCollection_rightFrame).setVisibility(View.VISIBLE);
		}
        // A new listener is built on every bind and captures this position's park, so a recycled
        // view opens the item it currently shows.
        convertView.findViewById(R.id.layout_itemDestinationCollection_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharMethod.chooseGetway(context, park.getParkId(), park.getLat(), park.getLon(), park.getName());
			}
		});
        Resources r = context.getResources();
        // The height is converted from dp to pixels. At a density of 2.0, 70 * 2.0 gives a row
        // height of 140px.
        float scale = r.getDisplayMetrics().density;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) (70 * scale));
        convertView.setLayoutParams(param);
        /*___________设置边框end___________*/
        return convertView;
    }
}
