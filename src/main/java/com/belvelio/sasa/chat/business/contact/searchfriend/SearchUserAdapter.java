/*
 * List adapter that renders Friend items as search-result rows. getLayoutId supplies the row
 * layout, and bindViewHolder fills one row from its Friend item, setting the avatar and the
 * nickname.
 */
package com.belvelio.sasa.chat.business.contact.searchfriend;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.base.BaseListAdapter;
import com.belvelio.sasa.common.base.ViewHolder2;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.CircleImageView;

public class SearchUserAdapter extends BaseListAdapter<Friend> {

    public SearchUserAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_user_list_item;
    }

    @Override
    public void bindViewHolder(final ViewHolder2 helper, final Friend item, int position, View convertView) {
        CircleImageView logoIv = (CircleImageView) helper.findView(R.id.logoIv);
        TextView nameTv = (TextView) helper.findView(R.id.nameTv);
        TextView messageTv = (TextView) helper.findView(R.id.messageTv);
        TextView stateTv = (TextView) helper.findView(R.id.stateTv);

        // The avatar loader gets both the user id and the image value. Of the views looked up
        // above, only the avatar and name are filled for each row.
        ImageUtils.loadAvatar(logoIv, item.getUserId(), item.getImage());
        nameTv.setText(item.getNickname());
    }
}
