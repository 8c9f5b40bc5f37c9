/*
 * Reuses the web screen of PasswordGetActivity to show the detail page of one parking lot. It
 * keeps the parent's WebView, bridge and loading setup, and only replaces the title text and the
 * address that the parent's onCreate loads.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.API;
import cn.garrazo.parkingsearch.enums.AddressEnum;
import cn.garrazo.parkingsearch.utils.KVUtil;

public class ParkingDetailActivity extends PasswordGetActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, which inflates the layout and writes its own title, so
        // this text replaces that one.
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("车场详情");
    }

    @Override
    public String getRequestUrl() {
        // The parent's onCreate calls this override before this class's onCreate body runs, so it
        // may use only the intent and stored values, not fields set later here.
        String parkid = getIntent().getStringExtra("pid");
        String api = AddressEnum.ParkingDetail.val;
        String username = KVUtil.getString(ParkingDetailActivity.this, "parking_user_name");
        String password = KVUtil.getString(ParkingDetailActivity.this, "parking_pass_word");
        String token = API.createToken(AddressEnum.ParkingDetail.val, username, password);
        // parkid is joined without encoding; if the "pid" extra is absent, Java string
        // concatenation writes the text "null" into the query.
        return AddressEnum.Server.val + api + "&parkid="+parkid+"&token=" + token;
    }
}
