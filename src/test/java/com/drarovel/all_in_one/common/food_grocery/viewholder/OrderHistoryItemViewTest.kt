/*
 * Checks that an OrderHistoryItemView row shows a parsed order. bind does what an adapter does: it
 * parses JSON into a DataBean with Gson, wraps it in the model, inflates the model's layoutId,
 * creates its holder over that view and binds the model at position 0. The first test expects
 * pickup, drop-off, status and OTP text with the OTP label visible. The second expects an empty
 * OTP string to hide both the label and the value.
 */
package com.drarovel.all_in_one.common.food_grocery.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.drarovel.all_in_one.R
import com.drarovel.all_in_one.common.base.adapter.ListItemViewHolder
import com.drarovel.all_in_one.common.food_grocery.data.remote.model.FoodOrderDetails
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrderHistoryItemViewTest {

    /** Does what a list adapter does with the row. */
    private fun bind(json: String): View {
        val model = OrderHistoryItemView(Gson().fromJson(json, FoodOrderDetails.DataBean::class.java))
        val context = RuntimeEnvironment.getApplication()
        // Passing a FrameLayout parent with attachToRoot false sizes the row's root against a real
        // parent, yet returns the row itself, unattached.
        val view = LayoutInflater.from(context).inflate(model.layoutId(), FrameLayout(context), false)
        // OnClickListener declares no methods, so an empty object is a complete listener.
        model.createViewHolder(object : ListItemViewHolder.OnClickListener {}, view).bindModel(model, 0)
        return view
    }

    /**
     * The !! fails the test at once if the id is missing from the row's layout.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun showsOrderWithPickupOtp() {
        val row = bind("""{"pickup":"12 Nile St","drop_off":"4 Tahrir Sq","otp_for_pickup":"4821","order_status":"On the way"}""")
        assertEquals("12 Nile St", row.text(R.id.txt_restoAddress))
        assertEquals("4 Tahrir Sq", row.text(R.id.txt_drop))
        assertEquals("On the way", row.text(R.id.txt_status))
        assertEquals("4821", row.text(R.id.otp_text_value))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.otp_txt)!!.visibility)
    }

    @Test
    fun emptyOtpHidesBothOtpViews() {
        val row = bind("""{"pickup":"12 Nile St","drop_off":"4 Tahrir Sq","otp_for_pickup":"","order_status":"Delivered"}""")
        // An empty otp_for_pickup must hide both the label and the value, not only blank the text.
        assertEquals(View.GONE, row.findViewById<View>(R.id.otp_txt)!!.visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.otp_text_value)!!.visibility)
        assertEquals("Delivered", row.text(R.id.txt_status))
    }
}
