/*
 * Screen for applying for house authorization. The user picks a community, then a house within it,
 * each in a child activity started for a result. onActivityResult hands the returned intent to the
 * presenter, which keeps the selection and calls back showCommunity, showHouse or clearHouse. The
 * apply button's enabled state follows the house label through a TextWatcher, and pressing it lets
 * the presenter run the whole application flow.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.activity.activity_my.addhouse.building.ChooseBuildingActivity;
import com.ixsatia.community.ui.activity.activity_my.addhouse.community.ChooseCommunityActivity;
import com.ixsatia.community.ui.base.AbsBaseActivity;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_house)
public class AddHouseActivity extends AbsBaseActivity implements AddHouseContract.View {

    /**
     * Request codes that tell onActivityResult which picker returned, so the right presenter
     * setter receives the intent.
     */
    private static final int REQUEST_CODE_CHOOSE_COMMUNITY = 1;
    private static final int REQUEST_CODE_CHOOSE_HOUSE = 2;
    @ViewInject(R.id.rl_top_back)
    RelativeLayout rlTopBack;
    @ViewInject(R.id.tv_top_title)
    TextView tvTopTitle;
    @ViewInject(R.id.tv_community)
    private TextView tvCommunity;
    @ViewInject(R.id.tv_house)
    private TextView tvHouse;
    @ViewInject(R.id.btn_apply_house)
    private Button btnApplyHouse;

    private AddHousePresenter mPresenter;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText("房屋授权申请");
        mPresenter = new AddHousePresenter(this);

        // The button is enabled only while the house label differs from the "please choose house"
        // placeholder. Picking a new community makes the presenter reset the label, which disables
        // it again. Before any text change, the button keeps whatever state the layout gives it.
        tvHouse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btnApplyHouse.setEnabled(!s.toString().equals(getResources().getString(R.string.please_choose_house)));
            }
        });
    }

    @Event({R.id.rl_top_back, R.id.rl_community, R.id.rl_house, R.id.btn_apply_house})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_top_back:
                close();
                break;
            case R.id.rl_community:
                startActivityForResult(new Intent(AddHouseActivity.this, ChooseCommunityActivity.class), REQUEST_CODE_CHOOSE_COMMUNITY);
                break;
            case R.id.rl_house:
                // An unchanged community placeholder means no community was picked. Skipping the
                // picker here matters because getCommunityId reads the presenter's stored
                // community.
                if (getString(R.string.please_choose_community).equals(tvCommunity.getText().toString())) {
                    showMessage("请先选择社区");
                } else {
                    Intent intent = new Intent(AddHouseActivity.this, ChooseBuildingActivity.class);
                    intent.putExtra("communityId", mPresenter.getCommunityId());
                    startActivityForResult(intent, REQUEST_CODE_CHOOSE_HOUSE);
                }
                break;
            case R.id.btn_apply_house:
                // The presenter decides between rejecting an existing membership, notifying the
                // house master, or submitting the application directly.
                mPresenter.isOwnHouse();
                break;
        }
    }

    @Override
    public void showCommunity(String communityName) {
        tvCommunity.setText(communityName);
    }

    @Override
    public void showHouse(String houseName) {
        tvHouse.setText(houseName);
    }

    @Override
    public void clearHouse() {
        tvHouse.setText(R.string.please_choose_house);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return another code and are ignored, so the previous selection stays
        // as it was.
        if (resultCode == RESULT_OK) {
            LogUtil.e("qindata" + data);
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_COMMUNITY:
                    mPresenter.setCommunity(data);
                    break;
                case REQUEST_CODE_CHOOSE_HOUSE:
                    mPresenter.setHouse(data);
                    break;
            }
        }
    }
}
