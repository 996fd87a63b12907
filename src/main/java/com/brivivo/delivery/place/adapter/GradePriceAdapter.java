/*
 * Binds a list of CommodityEditBean items to rows showing a grade name, an editable pricing, a
 * derived selling price and an editable market price. Row views are recycled, and each keeps its
 * views and two text watchers in a ViewHolder stored as the view's tag. Each EditText carries the
 * current row position as its tag, and the watchers read it when they fire, so edits land on
 * whichever item the row shows now. Typed values are written back into the shared list as fresh
 * CommodityEditBean objects whose amount holds the number as text.
 */
package com.brivivo.delivery.place.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.bean.CommodityEditBean;
import com.brivivo.delivery.place.utils.NumUtils;

import java.util.List;

public class GradePriceAdapter extends LVBaseAdapter<CommodityEditBean> {

    public GradePriceAdapter(Context context, List<CommodityEditBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Watchers are attached once per row view; a recycled row keeps its own.
        final boolean isNewRow = convertView == null;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_new_up_gradeprice, null);
            holder = new ViewHolder();
            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.ssuPricing = (EditText) convertView.findViewById(R.id.ssuPricingEdit);
            holder.sellingPrice = (TextView) convertView.findViewById(R.id.ssuSellingPriceText);
            holder.ssuMarketPrice = (EditText) convertView.findViewById(R.id.ssuMarketPriceEdit);
            holder.lineView = convertView.findViewById(R.id.lineView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Refreshed on every bind, since a recycled row may now show a different item; the
        // watchers look up their item through this tag.
        holder.ssuPricing.setTag(position);
        holder.ssuPricing.clearFocus();
        holder.ssuMarketPrice.setTag(position);
        holder.ssuMarketPrice.clearFocus();

        // Only a freshly inflated row gets watchers, keeping one per field; the reference is kept
        // in the holder so the empty-value branches below can detach and reattach it.
        if (isNewRow) holder.ssuPricing.addTextChangedListener(holder.pricingWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The position is read from the tag when the text changes, not captured from this
                // getView call, because the row may have been rebound to another item since.
                int posTag = (int)holder.ssuPricing.getTag();

                double pricingPrice = NumUtils.getDouble(editable.toString());
                // Example: a pricing of 100 gives a selling price of about 101, which is 1.01
                // times the pricing, passed through NumUtils.getDouble.
                double sellingPrice = NumUtils.getDouble(pricingPrice * 1.01);
                holder.sellingPrice.setText(String.valueOf(sellingPrice));

                CommodityEditBean ssuPricingBean = new CommodityEditBean();
                ssuPricingBean.amount = String.valueOf(pricingPrice);
                list.get(posTag).ssuPricing = ssuPricingBean;

                CommodityEditBean ssuGradePriceBean = new CommodityEditBean();
                ssuGradePriceBean.amount = String.valueOf(sellingPrice);
                list.get(posTag).ssuGradePrice = ssuGradePriceBean;

                // 市场价为空或不在销售价的 1.1~1.2 倍之间时，重置为 1.15 倍
                if(    (list.get(posTag).ssuMarketPrice==null)
                        || (NumUtils.getDouble(list.get(posTag).ssuMarketPrice.amount) < NumUtils.getDouble(sellingPrice * 1.1))
                        || (NumUtils.getDouble(list.get(posTag).ssuMarketPrice.amount) > NumUtils.getDouble(sellingPrice * 1.2)) ){
                    // Example: with a selling price of 101 the band runs from about 111.1 to
                    // 121.2, so a stored market price of 130 is outside it and the field and item
                    // get about 116.15. Writing the field also runs the market watcher, which
                    // stores the same amount for this position.
                    double marketPrice = NumUtils.getDouble(sellingPrice*1.15);
                    holder.ssuMarketPrice.setText(String.valueOf(marketPrice));

                    CommodityEditBean ssuMarketPriceBean = new CommodityEditBean();
                    ssuMarketPriceBean.amount = String.valueOf(marketPrice);
                    list.get(posTag).ssuMarketPrice = ssuMarketPriceBean;
                }
            }
        });

        if (isNewRow) holder.ssuMarketPrice.addTextChangedListener(holder.marketWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores whatever the field holds, whether the user typed it, the pricing watcher
                // reset it or the bind step set it.
                int posTag = (int)holder.ssuMarketPrice.getTag();

                double marketPrice = NumUtils.getDouble(editable.toString());

                CommodityEditBean ssuMarketPriceBean = new CommodityEditBean();
                ssuMarketPriceBean.amount = String.valueOf(marketPrice);
                list.get(posTag).ssuMarketPrice = ssuMarketPriceBean;
            }
        });

        // The watchers are already attached here, so each setText below runs them. Binding a
        // stored pricing recomputes and overwrites that item's selling and market prices. A
        // missing price clears the field with its watcher off, so nothing is written back.
        holder.tv_msg.setText(list.get(position).ssuGradeName);
        if(list.get(position).ssuPricing != null){
            holder.ssuPricing.setText(list.get(position).ssuPricing.amount);
        }else{
            holder.ssuPricing.removeTextChangedListener(holder.pricingWatcher);
            holder.ssuPricing.setText("");
            holder.ssuPricing.addTextChangedListener(holder.pricingWatcher);
        }
        if(list.get(position).ssuGradePrice != null){
            holder.sellingPrice.setText(list.get(position).ssuGradePrice.amount);
        }else{
            holder.sellingPrice.setText("");
        }
        if(list.get(position).ssuMarketPrice != null){
            holder.ssuMarketPrice.setText(list.get(position).ssuMarketPrice.amount);
        }else{
            holder.ssuMarketPrice.removeTextChangedListener(holder.marketWatcher);
            holder.ssuMarketPrice.setText("");
            holder.ssuMarketPrice.addTextChangedListener(holder.marketWatcher);
        }

        holder.lineView.setVisibility(View.VISIBLE);
        // The divider is shown on every row except the last, and it is reset on each bind because
        // a recycled last row can reappear at another position.
        if(position == list.size()-1){
            holder.lineView.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Per-row cache kept as the row view's tag; the watcher fields stay set for the row's lifetime
     * so they can be detached around the empty-value setText calls.
     */
    class ViewHolder{
        TextView tv_msg;
        EditText ssuPricing;
        TextView sellingPrice;
        EditText ssuMarketPrice;
        View lineView;
        TextWatcher pricingWatcher, marketWatcher;
    }
}
