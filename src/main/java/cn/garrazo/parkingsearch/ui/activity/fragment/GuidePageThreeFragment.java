/*
 * Last guide page, whose button either closes the guide or moves on to MainActivity. The choice
 * depends on a boolean kept in the private "toFinishThis" preferences file.
 */
package cn.garrazo.parkingsearch.ui.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.ui.activity.MainActivity;
import cn.garrazo.parkingsearch.utils.AnimationUtil;

public class GuidePageThreeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_guide_page_three, container, false);
        // 直接可以打开主界面
        view.findViewById(R.id.fragmentGuidePageThree_openMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag defaults to false, so when no one has set it the button always opens
                // MainActivity.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("toFinishThis", Context.MODE_PRIVATE);
                boolean toFinishThis = sharedPreferences.getBoolean("toFinishThis", false);
                if (toFinishThis) {
                    // When the flag is set, the guide only finishes, and the flag is reset to
                    // false so the next time this page is shown it opens the main screen instead.
                    getActivity().finish();
                    // 将状态归为到初始状态
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("toFinishThis", false);
                    // commit writes synchronously, so the reset is stored before the click handler
                    // returns.
                    edit.commit();
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    // The guide's own exit after launching MainActivity is left to AnimationUtil.
                    AnimationUtil.finishActivityAnimation(getActivity());
                }

            }
        });
        return view;
    }

}
