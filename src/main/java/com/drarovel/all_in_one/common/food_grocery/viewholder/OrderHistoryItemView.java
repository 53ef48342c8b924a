/*
 * Shows one food order as a list row. The view model wraps a FoodOrderDetails.DataBean with the
 * holder_for_orderplaces layout, and createViewHolder builds the inner holder. That holder looks
 * up the row's text views once and fills them on every bind. Pickup, drop-off and status are
 * copied straight from the payload, while the pickup OTP label and value appear only when the OTP
 * text is non-empty.
 */
package com.drarovel.all_in_one.common.food_grocery.viewholder;

import android.view.View;
import android.widget.TextView;

import com.drarovel.all_in_one.R;
import com.drarovel.all_in_one.common.base.adapter.ListItemViewHolder;
import com.drarovel.all_in_one.common.base.adapter.ListItemViewModel;
import com.drarovel.all_in_one.common.food_grocery.data.remote.model.FoodOrderDetails;

public class OrderHistoryItemView extends ListItemViewModel<FoodOrderDetails.DataBean>
{

    public OrderHistoryItemView(FoodOrderDetails.DataBean dataBean) {
        super(dataBean, R.layout.holder_for_orderplaces);
    }

    @Override
    public ListItemViewHolder<FoodOrderDetails.DataBean, ListItemViewModel<FoodOrderDetails.DataBean>> createViewHolder(ListItemViewHolder.OnClickListener callback, View view)
    {
        return new OrderHistoryItemView.ItemViewHolder(callback, view);
    }

    class ItemViewHolder extends ListItemViewHolder<FoodOrderDetails.DataBean, ListItemViewModel<FoodOrderDetails.DataBean>>
    {
        TextView txt_restoAddress ,txt_drop,otp_txt,otp_text_value;
        TextView txt_status;
        /**
         * Views are looked up once per holder here, so bindModel only changes text and visibility
         * when the row is reused.
         */
        public ItemViewHolder(OnClickListener onClickListener, View itemView) {
            super(onClickListener);
            txt_restoAddress = itemView.findViewById(R.id.txt_restoAddress);
            txt_drop = itemView.findViewById(R.id.txt_drop);
            otp_txt = itemView.findViewById(R.id.otp_txt);
            otp_text_value = itemView.findViewById(R.id.otp_text_value);
            txt_status = itemView.findViewById(R.id.txt_status);
        }

        @Override
        public void bindModel(ListItemViewModel<FoodOrderDetails.DataBean> model, int position) {
            super.bindModel(model, position);
            txt_restoAddress.setText(model.payload().getPickup());
            txt_drop.setText(model.payload().getDrop_off());



            // Both branches set visibility, because holders are reused: a row that showed an OTP
            // and is later bound to an order without one must hide it again. getOtp_for_pickup
            // must not return null, since equals is called on its value.
            if(model.payload().getOtp_for_pickup().equals(""))
            {
                otp_txt.setVisibility(View.GONE);
                otp_text_value.setVisibility(View.GONE);
            }

            else
            {
                otp_text_value.setVisibility(View.VISIBLE);
                otp_txt.setVisibility(View.VISIBLE);
                otp_text_value.setText(""+model.payload().getOtp_for_pickup());
            }


            txt_status.setText(model.payload().getOrder_status());
        }
    }
}
