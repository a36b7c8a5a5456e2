/*
 * Shows the user's welfare list. onCreate runs initView, initVariable and initListener in that
 * order, and any exception thrown while they run shows a toast and closes the screen. initVariable
 * requests user-center data. On success it stores the name, score, VIP flag and gift list, then
 * posts initData to the UI thread to bind the list and reveal the content. Each row opens a web
 * view with its URL and title, the back button closes the screen, and the score icon and value
 * open the score explanation page.
 */
package com.galratro.newui.floatview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galratro.core.common.bean.UiFunctionBean;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserFunctionBean;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.GsonUtil;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.view.MyListView;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.webview.CommonWebviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WelfareActivity extends BaseActivity {
    private ImageView btn_back;
    private TextView mTvUser;
    private String user_name;
    private MyListView listView;
    private AccountItemAdapter adapter;
    private ImageView zk_iv_vip_user;
    private ScrollView scrollView;
    private RelativeLayout zk_rl_platform_score;
    private TextView zk_tv_value_platform_score;
    private ImageView zk_iv_platform_score_intro;
    private boolean isShowPlatFormScore = false;
    private List<UserFunctionBean> mUserFunctionBeanList = new ArrayList<>();
    private int platform_score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The catch only covers setup and starting the request; the asynchronous callback runs
        // later, outside this try.
        try {
            initView();
            initVariable();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this, "资源加载出现问题，请退出重试");
            finish();
        }

    }

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call below, or they would return null.
        setContentView(UIManager.getLayout(this, "zk_activity_welfare"));
        btn_back = findViewById(UIManager.getID(this, "zk_float_btn_account_back"));
        mTvUser = findViewById(UIManager.getID(this, "zk_float_btn_account_user_name"));
        zk_iv_vip_user = findViewById(UIManager.getID(this, "zk_iv_vip_user"));
        scrollView = findViewById(UIManager.getID(this, "zk_scrollView1"));
        zk_tv_value_platform_score = findViewById(UIManager.getID(this, "zk_tv_value_platform_score"));
        zk_iv_platform_score_intro = findViewById(UIManager.getID(this, "zk_iv_platform_score_intro"));
        zk_rl_platform_score = findViewById(UIManager.getID(this, "zk_rl_platform_score"));
        // Hidden until initData runs after a successful response.
        scrollView.setVisibility(View.GONE);
        listView = findViewById(UIManager.getID(this, "zk_float_btn_account_listView"));
    }

    @Override
    protected void initVariable() {
        UnionUserInfo unionUserInfo = UserManager.getInstance().getUserInfo();
        // With no logged-in user, no request is sent and the list stays hidden. initListener still
        // runs afterwards, so the buttons keep working.
        if (unionUserInfo == null) {
            UiUtil.showShortToast(this, "请重新登录");
            LogUtil.e("please re login.");
            return;
        }
        UiUtil.showProgressDialog(this);
        String union_user_id = unionUserInfo.getUnion_user_id();
        String access_token = unionUserInfo.getAccess_token();
        new AccountManager().getUserCenterInfo(union_user_id, access_token, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                UiUtil.hideProgressDialog(WelfareActivity.this);
                // An explicit false default means a missing key hides the VIP icon.
                boolean is_vip = jsonObject.optBoolean("is_vip", false);
                unionUserInfo.setVip(is_vip);
                // optString returns an empty string when the key is absent, so the header would
                // read "账号：".
                user_name = jsonObject.optString("user_name");
                // optInt gives 0 when the key is absent.
                platform_score = jsonObject.optInt("platform_score");
                UiFunctionBean functionBeans = GsonUtil.getJsonObject(String.valueOf(jsonObject.optJSONObject("ui")), UiFunctionBean.class);
                // A missing or null "ui" parse returns before the UI update is posted, so the list stays
                // hidden; the progress dialog has already been hidden.
                if (functionBeans == null) {
                    return;
                }
                // Only the value 1 shows the score block.
                isShowPlatFormScore = functionBeans.getShow_platform_score() == 1;
                mUserFunctionBeanList.clear();
                // Uses the gift list from the "ui" block. After clear, any adapter built over the
                // old list also sees it emptied.
                mUserFunctionBeanList = functionBeans.getGift();
                // Posts the view changes to the UI thread whatever thread delivers this callback.
                WelfareActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        zk_iv_vip_user.setVisibility(unionUserInfo.isVip() ? View.VISIBLE : View.GONE);
                        zk_rl_platform_score.setVisibility(isShowPlatFormScore ? View.VISIBLE : View.GONE);
                        //初始化数据
                        initData();
                    }
                });
            }

            @Override
            public void onFailure(String err) {
                UiUtil.hideProgressDialog(WelfareActivity.this);
                LogUtil.e(err);
            }
        });
    }

    private void initData() {
        mTvUser.setText(String.format("账号：%s", user_name));
        zk_tv_value_platform_score.setText(String.valueOf(platform_score));
        // Built over the current list, which is the same object the click listener indexes.
        adapter = new AccountItemAdapter(this, mUserFunctionBeanList);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {

        // Registered before the data arrives; the list field is read at click time, so clicks use
        // the loaded gift list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String title = mUserFunctionBeanList.get(position).getTitle();
                String url = mUserFunctionBeanList.get(position).getUrl();
                Intent intent = new Intent(WelfareActivity.this, CommonWebviewActivity.class);
                // Rows without a URL show an error toast instead of opening an empty web page.
                if (TextUtils.isEmpty(url)) {
                    UiUtil.showShortToastOnUiThread(WelfareActivity.this, "未知错误,请反馈客服");
                    return;
                }
                intent.putExtra("type_url", url);
                intent.putExtra("ActivityType", title);
                // Passes the URL as "type_url" and the row title as "ActivityType".
                startActivity(intent);
            }
        });

        //返回
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //积分说明
        zk_iv_platform_score_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help icon and the score value both open the same score explanation page.
                new InvokeUi().invokeCommonWebview(WelfareActivity.this, "积分说明");
            }
        });
        zk_tv_value_platform_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InvokeUi().invokeCommonWebview(WelfareActivity.this, "积分说明");
            }
        });
    }


    /**
     * Draws one row per gift bean with title, icon and arrow. The status view is never touched, so
     * it keeps whatever visibility the row layout gives it.
     */
    public class AccountItemAdapter extends BaseAdapter {
        private List<UserFunctionBean> userFunctionBeanList;
        private Context mContext;

        public AccountItemAdapter(Context context, List<UserFunctionBean> data) {
            this.mContext = context;
            this.userFunctionBeanList = data;
        }

        @Override
        public int getCount() {
            // Counts the list passed at construction.
            return userFunctionBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index, not the bean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches child views only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(UIManager.getLayout(mContext, "zk_lv_account_item"), parent, false);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(UIManager.getID(mContext, "zk_float_btn_account_item_name"));
                holder.bindPhone = convertView.findViewById(UIManager.getID(mContext, "zk_float_btn_account_item_bindPhone"));
                holder.icon = convertView.findViewById(UIManager.getID(mContext, "zk_float_btn_account_item_icon"));
                holder.image = convertView.findViewById(UIManager.getID(mContext, "zk_float_btn_account_item_image"));
                holder.layout = convertView.findViewById(UIManager.getID(mContext, "zk_float_btn_account_item_layout"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(userFunctionBeanList.get(position).getTitle());
            // Glide loads the bean's icon asynchronously into the row's image view.
            Glide.with(mContext).load(userFunctionBeanList.get(position).getIcon()).into(holder.icon);
            holder.image.setImageResource(UIManager.getDrawable(mContext, "zk_arrow_icon"));
            return convertView;
        }

        private class ViewHolder {
            public TextView name;
            public TextView bindPhone;
            public ImageView icon;
            public ImageView image;
            public RelativeLayout layout;
        }
    }

}
