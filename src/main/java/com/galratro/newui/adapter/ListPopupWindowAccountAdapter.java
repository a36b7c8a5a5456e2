/*
 * Fills a popup list with saved accounts, one row per UserInfo, picking an icon and a display text
 * from each account string. Both icons are loaded once in the constructor and shared by every row.
 * setUserInfos must supply the list before the adapter is asked for its count.
 */
package com.galratro.newui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.ValidatorUtil;

import java.util.List;

public class ListPopupWindowAccountAdapter extends BaseAdapter{
    private final Context mContext;
    private List<UserInfo> userInfos;
    private final Drawable mPhone;
    private final Drawable mAccount;


    public ListPopupWindowAccountAdapter(Context context) {
        this.mContext = context;
        mPhone = context.getResources().getDrawable(UIManager.getDrawable(mContext,"zk_newui_phone_svg"));
        mAccount = context.getResources().getDrawable(UIManager.getDrawable(mContext,"zk_newui_user_svg"));
    }

    public void setUserInfos(List<UserInfo> userInfos){
        this.userInfos = userInfos;
    }
    public List<UserInfo> getUserInfos() {
        return userInfos;
    }

    @Override
    public int getCount() {
        return userInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(UIManager.getLayout(mContext,"zk_newui_account_list_popupwindow_item"), null);
        }
        ImageView iconImg = convertView.findViewById(UIManager.getID(mContext,"zk_newui_spinner_icon"));
        TextView txt_account = convertView.findViewById(UIManager.getID(mContext,"zk_newui_txt_spinner"));
        String account = userInfos.get(position).getUserAccount();
        // The text after the first colon is taken as the phone number, e.g. marker:13800000000
        // gives 13800000000. It is written back into this UserInfo as its telephone number and
        // shown masked through ellipsesTel, and the stored password becomes the entry's login
        // token, so drawing a row changes the list's entries.
        if (account.contains("手机登录")){
            iconImg.setImageDrawable(mPhone);
            userInfos.get(position).setTelNum(account.split(":")[1]);
            userInfos.get(position).setLoginToken(userInfos.get(position).getPassword());
            txt_account.setText(ValidatorUtil.ellipsesTel(account.split(":")[1]));
        }else if(account.contains("wechat")){
            iconImg.setImageDrawable(mAccount);
            // The nickname is read from preferences under the account string followed by
            // "nick_name", e.g. wechat_abc looks up wechat_abcnick_name.
            txt_account.setText(PreferenceUtil.getString(mContext,account+"nick_name"));
        }else{
            iconImg.setImageDrawable(mAccount);
            txt_account.setText(account);
        }
        // Runs after the branch above, so an account that is itself a valid phone number is shown
        // masked whatever text the branch set.
        if (ValidatorUtil.validatePhoneNum(account)){
            txt_account.setText(ValidatorUtil.ellipsesTel(account));
        }
        return convertView;
    }
}
