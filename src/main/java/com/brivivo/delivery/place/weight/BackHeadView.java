/*
 * A title bar that inflates a layout holding a back icon, a title and a right-side image and text,
 * and reports taps on them through one HeadViewClickCallback. Callers set it up with one of the
 * setBack overloads, which also store the callback, and can later change single parts with
 * setTitle and the setHead* methods. The int icon arguments double as switches: LEFT_GONE hides
 * the element, LEFT_BACK keeps the layout's own back image, and any other value is used as a
 * drawable resource id.
 */
package com.brivivo.delivery.place.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivo.delivery.place.R;

public class BackHeadView extends LinearLayout implements View.OnClickListener {
    /**
     * Sentinel values for the left icon: 0 hides the view and 1 leaves its image unchanged, so a
     * real drawable id is applied only when it differs from both.
     */
    public static int LEFT_GONE = 0;
    public static int LEFT_BACK = 1;

    ImageView back;
    TextView headTitle;
    RelativeLayout rLayout;
    ImageView rightImg;
    TextView rightTxt;

    private HeadViewClickCallback listener;
    private Context context;

    public BackHeadView(Context context) {
        this(context, null);
    }

    public BackHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview nothing is inflated, and the child fields stay unset.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mLayoutInflater.inflate(R.layout.view_back_head, null);
        back = view.findViewById(R.id.head_back);
        headTitle = view.findViewById(R.id.head_title);
        rLayout = (RelativeLayout) view.findViewById(R.id.head_right_layout);
        rightImg = (ImageView) view.findViewById(R.id.head_right_img);
        rightTxt = view.findViewById(R.id.head_right_txt);

        back.setOnClickListener(this);
        rightImg.setOnClickListener(this);
        rightTxt.setOnClickListener(this);

        // The layout was inflated without a parent, so its root gets explicit params here: full
        // width, the actionbar_height dimension as height, and weight 1.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.actionbar_height), 1.0f);
        view.setLayoutParams(layoutParams);
        addView(view);
    }

    public void setBack(int icon, String title, HeadViewClickCallback listener) {
        // A null listener keeps the one set earlier rather than clearing it.
        if (listener != null) {
            this.listener = listener;
        }

        if (icon == LEFT_GONE) {
            back.setVisibility(GONE);
        } else if (icon == LEFT_BACK) {
            back.setVisibility(VISIBLE);
        } else {
            back.setImageResource(icon);
            back.setVisibility(VISIBLE);
        }

        // An empty or null title hides the title view instead of showing blank text.
        if (TextUtils.isEmpty(title)) {
            headTitle.setVisibility(GONE);
        } else {
            headTitle.setVisibility(VISIBLE);
            headTitle.setText(title);
        }
    }

    public void setBack(int icon, String title, int rIcon, String rTxt, HeadViewClickCallback listener) {
        if (listener != null) {
            this.listener = listener;
        }

        if (icon == LEFT_GONE) {
            back.setVisibility(GONE);
        } else if (icon == LEFT_BACK) {
            back.setVisibility(VISIBLE);
        } else {
            back.setImageResource(icon);
            back.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(title)) {
            headTitle.setVisibility(GONE);
        } else {
            headTitle.setVisibility(VISIBLE);
            headTitle.setText(title);
        }

        if (TextUtils.isEmpty(rTxt)) {
            rightTxt.setVisibility(GONE);
        } else {
            rightTxt.setVisibility(VISIBLE);
            rightTxt.setText(rTxt);
        }

        // Only 0 hides the right image; every other value, 1 included, is applied as a resource
        // id.
        if (rIcon == LEFT_GONE) {
            rightImg.setVisibility(GONE);
        } else {
            rightImg.setImageResource(rIcon);
            rightImg.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Back taps report state 0, and taps on either the right image or the right text report 1,
        // so the callback cannot tell those two apart.
        switch (v.getId()) {
            case R.id.head_back:// 返回
                if (listener != null) {
                    listener.onClickBack(0);
                }
                break;
            case R.id.head_right_img:// 右边图片
            case R.id.head_right_txt:// 右边文字
                if (listener != null) {
                    listener.onClickBack(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the text changes; a title hidden earlier by an empty setBack title stays hidden.
     */
    public void setTitle(String title) {
        headTitle.setText(title);
    }

    public void setHeadLeftBack(int icon) {
        if (icon == LEFT_GONE) {
            back.setVisibility(GONE);
        } else if (icon == LEFT_BACK) {
            back.setVisibility(VISIBLE);
        } else {
            back.setImageResource(icon);
            back.setVisibility(VISIBLE);
        }
    }

    /**
     * Unlike setBack, this shows the right text even for an empty string.
     */
    public void setHeadRightTxt(String txt) {
        rightTxt.setText(txt);
        rightTxt.setVisibility(VISIBLE);
    }

    /**
     * Toggles rLayout as a unit, separately from the visibility that setBack gives rightImg and
     * rightTxt.
     */
    public void setHeadRightShow(boolean isShow) {
        if (isShow) {
            rLayout.setVisibility(VISIBLE);
        } else {
            rLayout.setVisibility(GONE);
        }
    }

    public interface HeadViewClickCallback {
        void onClickBack(int state);
    }
}
