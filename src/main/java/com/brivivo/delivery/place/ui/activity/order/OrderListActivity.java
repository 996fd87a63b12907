/*
 * Shows seven order-status pages in a ViewPager and keeps a RadioGroup of tab buttons and a
 * sliding underline image in step with it. addListener builds the fragments and titles, installs
 * TabHostAdapter, and 100 ms later moves to the page given by the "position" extra. Checking a
 * radio button slides the underline and moves the pager. Swiping the pager checks the matching
 * radio button, which runs the radio listener, so both paths end in lineSlide. onActivityResult
 * turns results from the payment screens into the broadcasts "deliveryData", "receivableData" and
 * "finishData".
 */
package com.brivivo.delivery.place.ui.activity.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.ui.activity.pay.AlipayWebActivity;
import com.brivivo.delivery.place.ui.activity.pay.PayReturnDialogActivity;
import com.brivivo.delivery.place.ui.fragment.order.ApprovedFragment;
import com.brivivo.delivery.place.ui.fragment.order.ApprovingFragment;
import com.brivivo.delivery.place.ui.fragment.order.DeliveryFragment;
import com.brivivo.delivery.place.ui.fragment.order.FinishedFragment;
import com.brivivo.delivery.place.ui.fragment.order.OnVoidFragment;
import com.brivivo.delivery.place.ui.fragment.order.ReceivableFragment;
import com.brivivo.delivery.place.ui.fragment.order.VoidFragment;
import com.brivivo.delivery.place.utils.DialogUtils;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OrderListActivity extends BaseActivity {

	/**
	 * TAB_COUNT sizes both arrays and divides the screen width in initLine, so it has to agree
	 * with the length of checkIDs and with the pages filled in addListener.
	 */
	private static final int TAB_COUNT = 7;
	@ViewInject(R.id.container)
	ViewPager mViewPager;
	@ViewInject(R.id.orderList_groupLine)
	ImageView groupLine;
	@ViewInject(R.id.orderList_group)
	RadioGroup radioGroup;

	/**
	 * Indexed by page position; the adapter hands back these exact instances, so they must be
	 * filled before the adapter is attached in addListener.
	 */
	public Fragment[] mFragment = new Fragment[TAB_COUNT];
	public String[] titleS = new String[TAB_COUNT];
	public TabHostAdapter tabHostAdapter;    //adapter

	/**
	 * The order here is the page order: onPageSelected uses the page position as an index into
	 * this array, and the radio listener maps each ID back to the same position.
	 */
	private int[] checkIDs = new int[]{
			R.id.orderList_auditRadio,
			R.id.orderList_exWarehouseRadio,
			R.id.orderList_deliveryRadio,
			R.id.orderList_receivablesRadio,
			R.id.orderList_finishRadio,
			R.id.orderList_notVoidRadio,
			R.id.orderList_isVoidRadio
	};
	/**
	 * Holds the payment-success dialog while it is open, so repeated results do not stack dialogs.
	 */
	AlertDialog alertDialog;
	/**
	 * Half of one tab width in pixels, set by initLine; one tab step of the underline is offset *
	 * 2.
	 */
	private int offset = 0;
	/**
	 * Tab index where the underline now rests; it is the start point of the next slide animation.
	 */
	private int current_index = 0;

	/**
	 * An ID missing from the switch leaves the previous value, so the line and pager stay on the
	 * last tab.
	 */
	private int linePos = 0;//滑动坐标


	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_order_list);
	}

	@Event({R.id.head_back,R.id.iv_search})
	private void onClick(View view){
		switch (view.getId()){
			case R.id.head_back:
				finish();
				break;
			case R.id.iv_search:
				// The "aciton" extra carries the class name of the results screen;
				// OrderSearchActivity builds a ComponentName from it when it launches the search.
				startActivity(new Intent(context,OrderSearchActivity.class).putExtra("aciton","com.brivivo.delivery.place.ui.activity.order.OrderSearchDetailsActivity"));
				break;
		}
	}

	@Override
	protected void addListener() {
		// Slot order must match checkIDs and titleS, since all three are indexed by the same page
		// position.
		mFragment[0] = new ApprovingFragment();//审核
		mFragment[1] = new ApprovedFragment();//出库
		mFragment[2] = new DeliveryFragment();//配送
		mFragment[3] = new ReceivableFragment();//收款
		mFragment[4] = new FinishedFragment();//完成
		mFragment[5] = new OnVoidFragment();//未作废
		mFragment[6] = new VoidFragment();//已作废
		titleS[0] = "待审核";
		titleS[1] = "待出库";
		titleS[2] = "配送中";
		titleS[3] = "待收款";
		titleS[4] = "已完成";
		titleS[5] = "待作废";
		titleS[6] = "已作废";

		//创建adapter
		tabHostAdapter = new TabHostAdapter(getSupportFragmentManager());
		//设置成员适配器
		mViewPager.setAdapter(tabHostAdapter);
		//预加载全部页面
		mViewPager.setOffscreenPageLimit(titleS.length);
		// If the "position" extra (default 0) differs from the current page, onPageSelected checks
		// that tab's radio button, which also slides the underline there.
		mViewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
			}
		}, 100);

		//初始化标签下划线
		initLine();
		//标签选择监听
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				switch (id) {
					case R.id.orderList_auditRadio:
						linePos = 0;
						break;
					case R.id.orderList_exWarehouseRadio:
						linePos = 1;
						break;
					case R.id.orderList_deliveryRadio:
						linePos = 2;
						break;
					case R.id.orderList_receivablesRadio:
						linePos = 3;
						break;
					case R.id.orderList_finishRadio:
						linePos = 4;
						break;
					case R.id.orderList_notVoidRadio:
						linePos = 5;
						break;
					case R.id.orderList_isVoidRadio:
						linePos = 6;
						break;
				}
				// The underline moves before the pager. The swipe, check, select cycle ends
				// because checking a button that is already checked does not fire this listener
				// again.
				lineSlide(linePos);
				mViewPager.setCurrentItem(linePos);
			}
		});

		//滑动监听
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// position runs from 0 to 6 here, one for each entry of checkIDs.
				RadioButton rb = (RadioButton) findViewById(checkIDs[position]);
				rb.setChecked(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initLine() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Integer division: on a 1080 px wide screen, 1080 / 7 = 154 and offset = 77, so the line
		// image is shifted 77 px inside its view.
		offset = screenW / TAB_COUNT / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		groupLine.setImageMatrix(matrix);
		//设置长度
		LinearLayout.LayoutParams LayoutParams = (LinearLayout.LayoutParams) groupLine.getLayoutParams();
		// The line view is one tab wide (154 px in the example) and 1 dp high, converted to pixels
		// by DensityUtil.
		LayoutParams.width = screenW / TAB_COUNT;
		LayoutParams.height = DensityUtil.dip2px(1);
		groupLine.setLayoutParams(LayoutParams);
	}

	private void lineSlide(int pos) {
		// Each tab step is offset * 2 pixels: with offset 77, going from tab 1 to tab 4 animates x
		// from 154 to 616. Fill-after keeps the line drawn at the end point because the view
		// itself is not moved.
		Animation animation = new TranslateAnimation(current_index * (offset * 2), pos * (offset * 2), 0, 0);//平移动画
		animation.setFillAfter(true);//动画终止时停留在最后一帧
		animation.setDuration(250);//设置动画时间
		groupLine.startAnimation(animation);//开始动画
		// Recording the new index makes the next animation start from where this one ended.
		current_index = pos;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//刷新配送界面数据
		if (requestCode == 1111 && resultCode == RESULT_OK) {
			sendBroadcast(new Intent("deliveryData"));
			sendBroadcast(new Intent("receivableData"));
			sendBroadcast(new Intent("finishData"));
		}
		//支付状态
		if (requestCode == 11) {
			switch (resultCode) {
				case RESULT_OK:
					// The dialog is built only when none is open; closing it clears the field, so a
					// later RESULT_OK for request 11 shows it again.
					if (alertDialog == null) {
						alertDialog = DialogUtils.singleDialog(context, "提示", "支付成功,请您 \"稍后\"刷新订单查看", "好的", new DialogUtils.ButtomCallBack() {
							@Override
							public void left() {

							}

							@Override
							public void right() {
								// The confirm button sends "deliveryData"; dismissing the dialog
								// sends it as well through the dismiss listener below.
								sendBroadcast(new Intent("deliveryData"));
							}

							@Override
							public void min() {

							}

						});
						alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								sendBroadcast(new Intent("deliveryData"));
								alertDialog = null;
							}
						});
					}
					break;
				// RESULE_DIS only asks for the delivery list to refresh.
				case PayReturnDialogActivity.RESULE_DIS:
					sendBroadcast(new Intent("deliveryData"));
					break;
				case AlipayWebActivity.RESULT_PAY:
					// With no data or no orderID extra, handling stops after the log line.
					String orderID = "";
					if (data != null)
						orderID = data.getStringExtra("orderID");
					if (TextUtils.isEmpty(orderID)) {
						LogUtil.i("订单号获取失败");
						return;
					}
					// The payment-return screen is opened with request code 11, so its result
					// comes back into this same switch.
					Intent intent = new Intent(context, PayReturnDialogActivity.class);
					intent.putExtra("orderID", orderID);
					startActivityForResult(intent, 11);
					break;
			}
		}
	}

	/**
	 * Serves the prebuilt fragments from mFragment and keeps its own FragmentManager reference for
	 * use in destroyItem.
	 */
	public class TabHostAdapter extends FragmentPagerAdapter {
		FragmentManager fm;

		public TabHostAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the stored instance rather than creating a new one, so a page that is
			// rebuilt reuses the same fragment object.
			return mFragment[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// After the superclass detaches the page, the fragment is also removed in its own
			// transaction. If the page is needed again, the adapter adds it anew from getItem.
			fm.beginTransaction().remove((Fragment) object).commit();
		}

		@Override
		public int getCount() {
			// The page count comes from the array length, which is TAB_COUNT (7).
			return mFragment.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleS[position];
		}
	}
}
