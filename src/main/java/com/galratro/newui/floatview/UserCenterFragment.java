/*
 * Builds the signed-in user's account page. initView hides the content and exit button, then
 * requests user-center data using the stored user id and access token. On success the callback
 * stores the bind state, phone, identity, name, score and function list, then posts initData to
 * the UI thread to bind the list and reveal the page. Row clicks route by title to a container
 * screen, password recovery or a web view. The setters let other screens push new bind, password
 * or identity state and redraw the rows, which read the same fields.
 */
package com.galratro.newui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galratro.core.UnionSDK;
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
import com.galratro.newui.base.BaseFragment;
import com.galratro.newui.webview.CommonWebviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment {
    private View view;
    private MyListView listView;
    private ImageView iv_logo;
    private TextView tv_user;
    private Button btn_account_sa;
    private AccountItemAdapter adapter;
    private String normalPass;//保存密码
    private String user_name;
    private String realname = "";
    private String idcard;
    protected Context mContext;
    private ImageView zk_iv_vip_user;
    private ScrollView scrollView;
    private RelativeLayout zk_rl_platform_score;
    private TextView zk_tv_value_platform_score;
    private ImageView zk_iv_platform_score_intro;
    private boolean isBind = false;
    private boolean isReal = false;
    private boolean isShowPlatFormScore = false;
    private int platform_score;
    private String phone = "";
    private List<UserFunctionBean> mUserFunctionBeanList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for resource lookups and cast to Activity elsewhere, so the fragment must be
        // attached to an Activity context.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //自己控制布局
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_fragment_usercenter"), container, false);
        return view;
    }

    @Override
    protected void initView() {
        listView = view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_listView"));
        tv_user = view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_user_name"));
        btn_account_sa = view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_sa"));
        iv_logo = view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_user_image"));
        zk_iv_vip_user = view.findViewById(UIManager.getID(mContext, "zk_iv_vip_user"));
        scrollView = view.findViewById(UIManager.getID(mContext, "zk_scrollView1"));
        zk_tv_value_platform_score = view.findViewById(UIManager.getID(mContext, "zk_tv_value_platform_score"));
        zk_rl_platform_score = view.findViewById(UIManager.getID(mContext, "zk_rl_platform_score"));
        zk_iv_platform_score_intro = view.findViewById(UIManager.getID(mContext, "zk_iv_platform_score_intro"));
        // Both stay hidden until initData runs after a successful response, so a failed or empty
        // load leaves a blank page.
        scrollView.setVisibility(View.GONE);
        btn_account_sa.setVisibility(View.GONE);
        getUserInfo();
    }

    private void getUserInfo() {
        UnionUserInfo unionUserInfo = UserManager.getInstance().getUserInfo();
        // With no logged-in user, no request is sent and no progress dialog is shown, so the page
        // stays hidden.
        if (unionUserInfo == null) {
            UiUtil.showShortToast(mContext, "请重新登录");
            LogUtil.e("please re login.");
            return;
        }
        // Each path in the callback hides this dialog first, including the early return below.
        UiUtil.showProgressDialog(mContext);
        String union_user_id = unionUserInfo.getUnion_user_id();
        String access_token = unionUserInfo.getAccess_token();
        new AccountManager().getUserCenterInfo(union_user_id, access_token, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                UiUtil.hideProgressDialog(mContext);
                try {
                    // optBoolean gives false when the key is absent, so a missing flag counts as
                    // not bound or not verified.
                    isBind = jsonObject.optBoolean("is_bind_phone");
                    isReal = jsonObject.optBoolean("is_bind_identity");
                    if (isBind) {
                        phone = jsonObject.optString("phone");
                    }
                    if (isReal) {
                        // getJSONObject throws if "identity" is absent. The catch below then skips
                        // the remaining parsing, but the UI update still posts, using whatever
                        // fields were set so far.
                        JSONObject identity = jsonObject.getJSONObject("identity");
                        realname = identity.optString("realname");
                        idcard = identity.optString("idcard");
                    }
                    boolean is_vip = jsonObject.optBoolean("is_vip", false);
                    unionUserInfo.setVip(is_vip);
                    user_name = jsonObject.optString("user_name");
                    // optInt gives 0 when the key is absent, so the score shows "0".
                    platform_score = jsonObject.optInt("platform_score");
                    UiFunctionBean functionBeans = GsonUtil.getJsonObject(String.valueOf(jsonObject.optJSONObject("ui")), UiFunctionBean.class);
                    // If the "ui" block is missing or parses to null, this returns before the UI update is
                    // posted, and the page keeps its hidden state.
                    if (functionBeans == null) {
                        return;
                    }
                    // Only the value 1 shows the score block; 0 or any other number hides it.
                    isShowPlatFormScore = functionBeans.getShow_platform_score() == 1;
                    // clear empties the old list object, which an adapter built from it still
                    // shares, before the field is pointed at the new list.
                    mUserFunctionBeanList.clear();
                    mUserFunctionBeanList = functionBeans.getIndex();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the VIP flag just written into the shared user info above.
                        zk_iv_vip_user.setVisibility(unionUserInfo.isVip() ? View.VISIBLE : View.GONE);
                        zk_rl_platform_score.setVisibility(isShowPlatFormScore ? View.VISIBLE : View.GONE);
                        //初始化数据
                        initData();
                    }
                });
            }

            @Override
            public void onFailure(String err) {
                UiUtil.hideProgressDialog(mContext);
                LogUtil.e(err);
            }
        });
    }

    @Override
    protected void initVariable() {
    }

    /**
     * Builds a fresh adapter over the current list on each call, so the click listener and adapter
     * index the same list.
     */
    private void initData() {
        tv_user.setText("账号：" + user_name);
        zk_tv_value_platform_score.setText(String.valueOf(platform_score));
        adapter = new AccountItemAdapter(mContext, mUserFunctionBeanList);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
        scrollView.setVisibility(View.VISIBLE);
        btn_account_sa.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field is read at click time, so it sees the list assigned by the latest
                // successful load.
                String title = mUserFunctionBeanList.get(position).getTitle();
                String url = mUserFunctionBeanList.get(position).getUrl();
                Intent intent = new Intent(mContext, CommonFragmentContainerActivity.class);
                //跳转到相应的页面
                if (title.equals("修改密码")) {
                    intent.putExtra("type", "修改密码");
                    intent.putExtra("user_name", user_name);
                } else if (title.equals("手机绑定")) {
                    if (isBind) {
                        changeBind();
                        return;
                    } else {
                        intent.putExtra("type", "手机绑定");
                    }
                } else if (title.equals("实名认证")) {
                    intent.putExtra("user_name", user_name);
                    intent.putExtra("real_name", realname);
                    intent.putExtra("id_card", idcard);
                    intent.putExtra("type", "实名认证");
                } else if (title.equals("找回密码")) {
                    // Password recovery needs a bound phone; its phone number is passed to
                    // FindPwdActivity.
                    if (!isBind) {
                        UiUtil.showShortToastOnUiThread(mContext, "请先绑定手机");
                        return;
                    }
                    intent = new Intent(mContext, FindPwdActivity.class);
                    intent.putExtra("phone", phone);
                } else {
                    // Any other title is treated as a web page and needs a non-empty URL from the
                    // server.
                    if (TextUtils.isEmpty(url)) {
                        UiUtil.showShortToastOnUiThread(mContext, "未知错误,请反馈客服");
                        return;
                    }
                    intent = new Intent(mContext, CommonWebviewActivity.class);
                    intent.putExtra("type_url", url);
                    intent.putExtra("ActivityType", title);
                }
                // Single launch point for every branch that did not return early.
                mContext.startActivity(intent);
            }
        });

        //退出
        btn_account_sa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
                UnionSDK.getInstance().logout(mContext);
            }
        });


        //积分说明
        zk_iv_platform_score_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help icon and the score value both open the same score explanation page.
                new InvokeUi().invokeCommonWebview(mContext, "积分说明");
            }
        });
        zk_tv_value_platform_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InvokeUi().invokeCommonWebview(mContext, "积分说明");
            }
        });
    }

    /**
     * 绑定到修改绑定界面
     */
    public void changeBind() {
        Intent intent = new Intent(mContext, CommonFragmentContainerActivity.class);
        intent.putExtra("type", "换绑手机");
        intent.putExtra("user_name", user_name);
        intent.putExtra("tel", phone);
        mContext.startActivity(intent);
    }

    /**
     * Called with a newly bound phone. Setting isBind flips the row label to "已绑定" and lets later
     * clicks reach changeBind and password recovery. adapter is only set in initData, so this
     * expects the data load to have finished.
     */
    public void setBindPhoneData(final String tel) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isBind = true;
                phone = tel;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only redraws the rows on the UI thread; the password row's text comes from normalPass.
     */
    public void setNewPass(String newPass) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Updates identity fields so the row shows "已认证" and the next "实名认证" click passes the new name
     * and id number.
     */
    public void setRealNameData(final String real_name, final String idCard) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                realname = real_name;
                idcard = idCard;
                isReal = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Draws one row per function bean, reading the outer isBind, isReal and normalPass for each
     * row's status text.
     */
    public class AccountItemAdapter extends BaseAdapter {
        private List<UserFunctionBean> userFunctionBeanList;
        private Context mActivity;

        public AccountItemAdapter(Context activity, List<UserFunctionBean> data) {
            this.mActivity = activity;
            this.userFunctionBeanList = data;
        }

        @Override
        public int getCount() {
            // Counts the list passed at construction, not the outer field if that is later
            // reassigned.
            return userFunctionBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index, not the bean; callers look the bean up in the list
            // themselves.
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
                convertView = LayoutInflater.from(mActivity).inflate(UIManager.getLayout(mActivity, "zk_lv_account_item"), parent, false);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(UIManager.getID(mActivity, "zk_float_btn_account_item_name"));
                holder.bindPhone = convertView.findViewById(UIManager.getID(mActivity, "zk_float_btn_account_item_bindPhone"));
                holder.icon = convertView.findViewById(UIManager.getID(mActivity, "zk_float_btn_account_item_icon"));
                holder.image = convertView.findViewById(UIManager.getID(mActivity, "zk_float_btn_account_item_image"));
                holder.layout = convertView.findViewById(UIManager.getID(mActivity, "zk_float_btn_account_item_layout"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Status text depends on title. For example, "实名认证" with isReal false shows "未认证", and
            // untitled-matched rows hide the status view.
            String title = userFunctionBeanList.get(position).getTitle();
            if (title.equals("手机绑定")) {
                holder.bindPhone.setVisibility(View.VISIBLE);
                holder.bindPhone.setText(isBind ? "已绑定" : "未绑定");
            } else if (title.equals("修改密码")) {
                holder.bindPhone.setVisibility(View.VISIBLE);
                // An empty or null saved password leaves the status text blank while the view
                // stays visible.
                holder.bindPhone.setText(!TextUtils.isEmpty(normalPass) ? "当前密码：" + normalPass : "");
            } else if (title.equals("实名认证")) {
                holder.bindPhone.setVisibility(View.VISIBLE);
                holder.bindPhone.setText(isReal ? "已认证" : "未认证");
            } else {
                // Recycled rows must hide the status view explicitly, or they would keep text from
                // an earlier title.
                holder.bindPhone.setVisibility(View.GONE);
            }
            holder.name.setText(userFunctionBeanList.get(position).getTitle());
            // Glide loads the bean's icon asynchronously into the row's image view.
            Glide.with(mActivity).load(userFunctionBeanList.get(position).getIcon()).into(holder.icon);
            // The arrow drawable is looked up through the outer fragment's context, not the
            // adapter's.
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
