/*
 * Base list adapter for enrollment rows: it holds the product list, builds each row from
 * enroll_item, and styles the action button and status text from the product state and edit flag.
 * Subclasses decide what a tap does through processClickEnroll and what confirming enrollment does
 * through requestEnroll. showDialog links the two by calling requestEnroll from its confirm
 * button. addData appends pages and redraws, while clear empties the list without redrawing.
 */
package com.bravero.ymctoc.ui.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ExerciseProduct;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.EnrollProductView;
import com.bravero.ymctoc.utility.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class EnrollProductBaseAdapter extends BaseAdapter {

	/**
	 * The dialog last shown by showDialog; its cancel button dismisses it through this field.
	 */
	protected Dialog mDialog;
	protected final BaseActivity mContext;
	/**
	 * Backing list for getCount and getItem; addData may replace it with the caller's own list.
	 */
	protected List<ExerciseProduct> mListProducts = new ArrayList<ExerciseProduct>();

	public EnrollProductBaseAdapter(BaseActivity context) {
		super();
		mContext = context;
	}

	@Override
	public int getCount() {
		return mListProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return mListProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EnrollViewHolder holder = new EnrollViewHolder();
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.enroll_item, parent, false);
			holder.productView = (EnrollProductView) convertView.findViewById(R.id.view_enroll_product);
			holder.stateText = (TextView) convertView.findViewById(R.id.product_sate);
			holder.enrollButton = (TextView) convertView.findViewById(R.id.enroll);
			convertView.setTag(holder);
		} else {
			holder = (EnrollViewHolder) convertView.getTag();
		}
		bindView(holder, mListProducts.get(position));
		return convertView;
	}

	static class EnrollViewHolder {
		EnrollProductView productView;
		TextView stateText;// 状态
		TextView enrollButton;
	}

	/**
	 * bind数据
	 * @param holder
	 * @param product
	 */
	private void bindView(EnrollViewHolder holder, final ExerciseProduct product) {
		// Fills the product part first. The button is then made visible again, because a recycled
		// row may have hidden it for a previous product; each state branch below hides it only
		// where needed.
		holder.productView.fillDataToView(product);

        //设置button的默认状态
		holder.enrollButton.setVisibility(View.VISIBLE);

        // A missing state is written back to the product as ON_ENROLL, so this row and later taps
        // treat it as not yet enrolled.
        if (product.getState() == null)  {
            product.setState(ExerciseProduct.ExerciseProductState.ON_ENROLL);
        }

		switch (product.getState()) {
		//未报名
		case ON_ENROLL:
            // For ON_ENROLL, a null flag counts as ENABLE and gets the red button, DISABLE greys
            // the button, and any other value hides it.
            if (product.getEditButtonVisible() == null ||
                    product.getEditButtonVisible() == ExerciseProduct.EditButtonVisible.ENABLE){
                holder.enrollButton.setTextColor(mContext.getResources().getColor(R.color.red_ff1122));
                holder.enrollButton.setBackgroundResource(R.drawable.shape_rect_bg_white_stroke_f12);
            }else if(product.getEditButtonVisible() == ExerciseProduct.EditButtonVisible.DISABLE){
                holder.enrollButton.setTextColor(mContext.getResources().getColor(R.color.c_aa));
                holder.enrollButton.setBackgroundResource(R.drawable.shape_rect_bg_white_stroke_c_aa);
            } else {
                holder.enrollButton.setVisibility(View.GONE);
            }
            holder.enrollButton.setText(R.string.enroll_status_not_commit);
            holder.stateText.setText("");
		    break;
		// 已报名
		case ENROLL:
            // Enrolled rows hide the button when the flag is null or INVISIABLE; any other value
            // shows a clickable red button. Successful rows below follow the same rule.
            if (product.getEditButtonVisible() == null ||
                    product.getEditButtonVisible() == ExerciseProduct.EditButtonVisible.INVISIABLE){
                holder.enrollButton.setVisibility(View.GONE);
            }else {
                holder.enrollButton.setText(R.string.enroll_status_on);
                holder.enrollButton.setTextColor(mContext.getResources().getColor(R.color.red_ff1122));
                holder.enrollButton.setClickable(true);
                holder.enrollButton.setBackgroundResource(R.drawable.shape_rect_bg_white_stroke_f12);
            }
            // Falls back to a fixed enrolled-and-awaiting-review text when the product gives no
            // state description.
            if(!TextUtils.isEmpty(product.getProductStateCase())){
                holder.stateText.setText(product.getProductStateCase());
            }else{
                holder.stateText.setText("已报名,等待平台审核");
            }
            break;

        case SUCESS_EXERCISE://审核成功
            if (product.getEditButtonVisible() == null ||
                    product.getEditButtonVisible() == ExerciseProduct.EditButtonVisible.INVISIABLE) {
                holder.enrollButton.setVisibility(View.GONE);
            } else {
                holder.enrollButton.setText(R.string.enroll_status_on);
                holder.enrollButton.setTextColor(mContext.getResources().getColor(R.color.red_ff1122));
                holder.enrollButton.setClickable(true);
                holder.enrollButton.setBackgroundResource(R.drawable.shape_rect_bg_white_stroke_f12);
            }
            holder.stateText.setText(product.getProductStateCase());
            break;

		// 审核失败
		case FIAL_EXERCISE:
            // Unlike ON_ENROLL, a null flag here hides the button, because only ENABLE and DISABLE
            // show it.
            if (product.getEditButtonVisible() == ExerciseProduct.EditButtonVisible.ENABLE){
                holder.enrollButton.setText(R.string.enroll_status_fail);
                holder.enrollButton.setTextColor(mContext.getResources().getColor(R.color.red_ff1122));
                holder.enrollButton.setBackgroundResource(R.drawable.shape_rect_bg_white_stroke_f12);
            }else  if (product.getEditButtonVisible() == ExerciseProduct.EditButtonVisible.DISABLE) {
                holder.enrollButton.setText(R.string.enroll_status_fail);
                holder.enrollButton.setTextColor(mContext.getResources().getColor(R.color.c_aa));
                holder.enrollButton.setBackgroundResource(R.drawable.shape_rect_bg_white_stroke_c_aa);
            }else{
                holder.enrollButton.setVisibility(View.GONE);
            }
            holder.stateText.setText(product.getProductStateCase());
			break;
		// Price-refused rows show the red button whatever the edit flag is.
		case REFUSED_BY_PRICE://价格未通过
			holder.enrollButton.setBackgroundResource(R.drawable.shape_rect_bg_white_stroke_f12);
			holder.enrollButton.setTextColor(
					mContext.getResources().getColor(R.color.red_ff1122));
			holder.enrollButton.setText(R.string.enroll_status_refused);
            holder.stateText.setText(product.getProductStateCase());
			break;
		default:
			break;
		}

		// A new listener is set on each bind, so a recycled button acts on the product it now
		// shows.
		holder.enrollButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				processClickEnroll(product);
			}
		});
	}

	public abstract void processClickEnroll(ExerciseProduct product);
	
	public abstract void requestEnroll(final ExerciseProduct product);

	/**
	 * Shows the enrollment confirmation; cancel only dismisses it, and confirm hands the product
	 * to the subclass's requestEnroll.
	 */
	protected void showDialog(final ExerciseProduct product) {
		mDialog =
				DialogUtils.showDialog(mContext, "", "报名成功后不可对该商品进行编辑", "取消报名",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDialog.dismiss();
							}
						}, "确认报名", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestEnroll(product);
							}
						});
	}

	/**
	 * Does not call notifyDataSetChanged, so the list keeps showing the old rows until the next
	 * redraw.
	 */
	public void clear() {
		if (mListProducts != null) {
			mListProducts.clear();
		}
	}

	public void addData(List<ExerciseProduct> data) {
		if (data == null || data.isEmpty()) {
			return;
		}
		// When the current list is empty, the passed list is adopted as is rather than copied, so
		// later appends and clear act on the caller's list.
		if (mListProducts == null || mListProducts.isEmpty()) {
			mListProducts = data;
		} else {
			mListProducts.addAll(data);
		}
		notifyDataSetChanged();
	}
}
