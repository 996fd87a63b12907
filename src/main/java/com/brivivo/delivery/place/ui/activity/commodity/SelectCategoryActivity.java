/*
 * A three-column category picker. One request loads a tree of CategoryBean from categoryVos: the
 * left ListView shows the top level, the middle shows the children of the chosen left item, and
 * the right shows the children of the chosen middle item. The position fields and each bean's
 * isSelect flag hold the current choice, and the adapters read them when drawing rows. Clicking a
 * middle item whose children are null, or any right item, returns that item's label and id to the
 * caller via setResult and finishes. tv_clean returns "全部" with an empty id.
 */
package com.brivivo.delivery.place.ui.activity.commodity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.CategoryBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class SelectCategoryActivity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_clean)
    TextView tv_clean;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.tv_error)
    TextView tv_error;
    @ViewInject(R.id.lv_left)
    ListView lv_left;
    @ViewInject(R.id.lv_min)
    ListView lv_min;
    @ViewInject(R.id.lv_right)
    ListView lv_right;
    /**
     * Null until the category request succeeds; after that it is the root of the tree all three
     * columns draw from.
     */
    ArrayList<CategoryBean> categoryMainList;
    /**
     * -1 means nothing is selected yet. The left column's rows have no text or click handling
     * while leftPositon is negative; the middle and right columns' rows, while the column to
     * their left has no selection.
     */
    int leftPositon = -1;
    /**
     * Index of the chosen row in the middle column; righPositon below is the chosen row in the
     * right column, and it is read when building the result.
     */
    int minPosition = -1;
    int righPositon = -1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_select_category);
    }

    @Override
    protected void addListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取各级的分类列表
        getCategoryData();
        tv_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is reused to carry the result extras back to the caller.
                Intent intent = getIntent();
                intent.putExtra("categoryName", "全部");
                intent.putExtra("categoryId", "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    //获取分类数据
    private void getCategoryData() {
        // The request is sent with no parameters.
        Map<String, String> map = new HashMap<>();
        httpGET("/api/app/partner/product/query_category_list", map, new MyRequestCallBack() {
            @Override
            public void error(String error) {
                tv_error.setVisibility(View.VISIBLE);
                // On failure the positions stay at -1 and no adapters are set, so the columns stay
                // blank; nothing here retries the request.
                toast("分类请求失败请重新进入");
            }

            @Override
            public void succeed(String info_data) {
                CategoryBean bean = JsonUtils.parseJson(info_data, CategoryBean.class);
                categoryMainList = bean.data.categoryVos;
                // A null or empty tree shows the error view and leaves all three columns without
                // adapters.
                if (categoryMainList != null && categoryMainList.size() > 0) {
                    // The first item of each level that has data starts out selected, with
                    // isSelect set so it draws highlighted. Example: for a tree A -> A1 -> A1a, A,
                    // A1 and A1a are chosen and all three positions become 0.
                    leftPositon = 0;
                    categoryMainList.get(leftPositon).isSelect = true;
                    if (categoryMainList.get(leftPositon).children != null && categoryMainList.get(leftPositon).children.size() > 0) {
                        minPosition = 0;
                        categoryMainList.get(minPosition).children.get(minPosition).isSelect = true;
                        lv_min.setAdapter(new MinAdapter(context, categoryMainList.get(minPosition).children));
                        if (categoryMainList.get(leftPositon).children.get(minPosition).children != null && categoryMainList.get(leftPositon).children.get(minPosition).children.size() > 0) {
                            righPositon = 0;
                            categoryMainList.get(leftPositon).children.get(minPosition).children.get(righPositon).isSelect = true;
                            lv_right.setAdapter(new RightAdapter(context, categoryMainList.get(minPosition).children.get(righPositon).children));
                        }
                    }
                    tv_error.setVisibility(View.GONE);
                    // The left adapter is set after leftPositon is 0, so its rows draw with text
                    // and click handling.
                    lv_left.setAdapter(new LeftAdapter(context, categoryMainList));
                } else {
                    tv_error.setVisibility(View.VISIBLE);
                    toast("暂没有分类数据,请等会儿重试");
                }
            }
        }, true);
    }


    /**
     * Draws the top level: the selected row gets darker text on the f5 background and the others
     * get lighter text on e6.
     */
    private class LeftAdapter extends LVBaseAdapter<CategoryBean> {

        public LeftAdapter(Context context, List<CategoryBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_select_category, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            if (leftPositon < 0) {
                return convertView;
            }
            if (list.get(position).isSelect) {
                //当前的item选中
                tv.setTextColor(getResources().getColor(R.color.color_333));
                tv.setBackgroundResource(R.color.color_f5);
            } else {
                //当前的item不选中 变成灰色背景
                tv.setTextColor(getResources().getColor(R.color.color_666));
                tv.setBackgroundResource(R.color.color_e6);
            }
            tv.setText(list.get(position).label);//item内容
            // The click makes this row the only selected one, then fills the middle column with
            // its children. minPosition is not changed here, and the right column keeps its
            // adapter until a middle row is clicked.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        if (i == position) {
                            leftPositon = i;
                            list.get(i).isSelect = true;
                        } else {
                            list.get(i).isSelect = false;
                        }
                    }
                    lv_min.setAdapter(new MinAdapter(context, list.get(leftPositon).children));
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }


    /**
     * Draws the middle column: the selected row sits on white and the others on f5. Clicking a row
     * either returns it or fills the right column.
     */
    private class MinAdapter extends LVBaseAdapter<CategoryBean> {

        public MinAdapter(Context context, List<CategoryBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_select_category, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            if (leftPositon < 0) {
                return convertView;
            }
            if (list.get(position).isSelect) {
                //当前的item选中 变成白色背景
                tv.setTextColor(getResources().getColor(R.color.color_333));
                tv.setBackgroundResource(R.color.color_white);
            } else {
                //当前的item不选中 变成灰色背景
                tv.setTextColor(getResources().getColor(R.color.color_666));
                tv.setBackgroundResource(R.color.color_f5);
            }
            tv.setText(list.get(position).label);//item内容
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        if (i == position) {
                            minPosition = i;
                            list.get(i).isSelect = true;
                        } else {
                            list.get(i).isSelect = false;
                        }
                    }
                    // Only a null children list counts as a leaf that is returned at once; an
                    // empty but non-null list instead shows an empty right column.
                    if (list.get(minPosition).children == null) {
                        Intent intent = getIntent();
                        intent.putExtra("categoryName", list.get(minPosition).label);
                        // The id is concatenated into a String, so categoryId is always a String
                        // extra, as it is for tv_clean's empty value.
                        intent.putExtra("categoryId", "" + list.get(minPosition).id);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        lv_right.setAdapter(new RightAdapter(context, list.get(minPosition).children));
                    }
                    // Redraws the column so the new isSelect flags show.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Draws the last level: every row is white with no selected style, and any click returns that
     * row.
     */
    private class RightAdapter extends LVBaseAdapter<CategoryBean> {

        public RightAdapter(Context context, List<CategoryBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_select_category, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            if (minPosition < 0) {
                return convertView;
            }
            tv.setBackgroundResource(R.color.color_white);
            tv.setText(list.get(position).label);//item内容
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isSelect and righPositon are set before the result is built from
                    // righPositon.
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        if (i == position) {
                            righPositon = i;
                            list.get(i).isSelect = true;
                        } else {
                            list.get(i).isSelect = false;
                        }
                    }
                    // The result carries the clicked item's label and id, and finish() hands it
                    // back to the caller.
                    Intent intent = getIntent();
                    intent.putExtra("categoryName", list.get(righPositon).label);
                    intent.putExtra("categoryId", "" + list.get(righPositon).id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }
    }
}
