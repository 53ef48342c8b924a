/*
 * Binds a HolderApiLogTable row through HolderBinder into a FrameLayout, then checks what the row
 * shows and what a click on its root hands back. The click lambda appends to clicked, so that list
 * records every entry passed out. The date is expected in the EEE hh:mm: a pattern after the
 * stored seconds are turned into milliseconds. A timestamp that is not a number must leave the
 * date empty without disturbing the other fields.
 */
package com.drarovel.all_in_one.database

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.drarovel.all_in_one.R
import com.sam.placer.HolderBinder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HolderApiLogTableTest {
    private val clicked = mutableListOf<ApiLogTable>()

    private fun bind(entry: ApiLogTable): View =
        HolderBinder.bind(HolderApiLogTable(entry) { clicked += it }, FrameLayout(RuntimeEnvironment.getApplication()))

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun showsLoggedCallAndHandsClickedEntryOn() {
        val entry = ApiLogTable("ADD_MONEY_IN_WALLET", "1700000000", "amount=150.0", "{\"result\":1}", "https://api.example/user/wallet/addMoney")
        val row = bind(entry)
        assertEquals("ADD_MONEY_IN_WALLET", row.text(R.id.apiname))
        // Seconds become milliseconds: 1700000000 × 1000 = 1_700_000_000_000, formatted with the
        // same pattern and English locale.
        assertEquals(SimpleDateFormat("EEE hh:mm: a", Locale.ENGLISH).format(Date(1_700_000_000_000L)), row.text(R.id.date))
        assertEquals("BODY: amount=150.0", row.text(R.id.postinf_params))
        assertEquals("RESPONSE: {\"result\":1}", row.text(R.id.response))
        assertEquals("https://api.example/user/wallet/addMoney", row.text(R.id.url))
        row.findViewById<View>(R.id.root)!!.performClick()
        assertEquals(listOf(entry), clicked)
    }

    @Test
    fun timestampThatIsNoNumberLeavesDateEmpty() {
        val row = bind(ApiLogTable("ADD_MONEY_IN_WALLET", "yesterday", "amount=150.0", "", ""))
        assertEquals("", row.text(R.id.date))
        // An empty response still gets its RESPONSE: prefix.
        assertEquals("RESPONSE: ", row.text(R.id.response))
    }
}
