/*
 * Binds a list of payment-method beans to list rows, showing each method's name, its image loaded
 * through Glide from the image host, and a checked or unchecked mark taken from the bean's
 * isSelect flag. Clicking a row's select area only reports the row position to the listener given
 * to setOnItemClickListener. The adapter never changes isSelect itself, so the caller updates the
 * beans and refreshes the list.
 */
package com.brivivo.delivery.place.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.bean.PayBean;

import java.util.List;

/**
 * 支付方式
 **/
public class PatSelectAdapter extends LVBaseAdapter<PayBean> {
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PatSelectAdapter(Context context, List<PayBean> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row skips inflation, so every view below is set again on each call, and both
        // branches of the check icon are needed to clear a stale mark.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_new_confirm_pay, null);
        }
        RelativeLayout selectLayout = (RelativeLayout) convertView.findViewById(R.id.iv_selectLayout);
        ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
        ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        if (list.get(position).isSelect){
            iv_select.setImageResource(R.mipmap.icon_new_check_y);
        }else{
            iv_select.setImageResource(R.mipmap.icon_new_check_n);
        }

        Glide.with(context).load(AppConfig.QiUrl(list.get(position).ordPayImage))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.error_image))
                .into(iv_image);

        tv_title.setText(list.get(position).ordPayMethodName);

        // A new click listener is attached on every call so that a recycled row reports its
        // current position; a listener must be set before any click, since it is called directly.
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position);
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
