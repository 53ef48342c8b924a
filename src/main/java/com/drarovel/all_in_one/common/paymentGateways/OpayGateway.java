/*
 * Pays a wallet top-up through the OPay cashier and, on success, credits the wallet through the
 * app's API. onCreate reads the amount, order id and callback URL from the launching intent and
 * builds the payer's name, phone and email from the session. It then creates the order with
 * PaymentTask and also queries a cashier status. The payment outcome comes back in
 * onActivityResult, where SUCCESS posts the amount to user/wallet/addMoney under the tag
 * ADD_MONEY_IN_WALLET. onFetchComplete then shows the server's message, sets RESULT_OK and
 * finishes; FAIL finishes without a result, and INITIAL or PENDING only log.
 */
package com.drarovel.all_in_one.common.paymentGateways;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.drarovel.all_in_one.R;
import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;
import com.drarovel.all_in_one.multiService.model.ModelAddMoney;
import com.drarovel.all_in_one.multiService.ui.AddMoneyToWalletActivity;
import com.drarovel.all_in_one.multiService.utils.ApiManagerNew;
import com.drarovel.all_in_one.multiService.utils.SessionManager;
import com.drarovel.all_in_one.multiService.utils.SingletonGson;

import java.math.BigDecimal;
import java.util.HashMap;

import kotlin.Unit;

import team.opay.business.cashier.sdk.api.CashierStatusInput;
import team.opay.business.cashier.sdk.api.OrderInfo;
import team.opay.business.cashier.sdk.api.PayInput;
import team.opay.business.cashier.sdk.api.UserInfo;
import team.opay.business.cashier.sdk.api.WebJsResponse;
import team.opay.business.cashier.sdk.pay.PaymentTask;

public class OpayGateway extends BaseActivity implements ApiManagerNew.APIFETCHER {
    ApiManagerNew apiManagerNew;
    SessionManager sessionManager ;
    /**
     * amountA holds the amount in minor units as text for the SDK, while amount keeps the raw
     * top-up text that is later sent to the wallet API.
     */
    String amountA="",name,phone,email;
    String amount="";
    String uniqueID="",callback="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opay_gateway);
        sessionManager=new SessionManager(this);
        apiManagerNew=new ApiManagerNew(this,this);


        // Moves the decimal point two places right and truncates to a whole number, so "12.345"
        // becomes 1234 and "50" becomes 5000. The BigDecimal constructor throws if TOP_UP_AMOUNT
        // is missing or not numeric.
        amountA= ""+new BigDecimal(getIntent().getStringExtra("TOP_UP_AMOUNT")).movePointRight(2).longValue();
        // Prefixing "" means a missing extra becomes the text "null" instead of a null reference.
        uniqueID= ""+getIntent().getStringExtra("uniqueID");
        amount= ""+getIntent().getStringExtra("TOP_UP_AMOUNT");
        callback= ""+getIntent().getStringExtra("callback");
        Log.d("opay",callback+amount+uniqueID);


         // The same concatenation puts "null" into the name or phone when a session field is
         // missing; email is assigned directly, so it can stay null.
         name=""+ sessionManager.getUserDetails().get("user_first_name") +" "+sessionManager.getUserDetails().get("user_last_name");
         phone =""+ sessionManager.getUserDetails().get("user_phone_code") +""+sessionManager.getUserDetails().get("user_phone_number");
        email = sessionManager.getUserDetails().get("user_email");


        // Turns sandbox mode off before any PaymentTask is created, so both requests below use the
        // SDK's non-sandbox setting.
        PaymentTask.Companion.setSandBox(false);

        // The amount passed is amountA parsed back to a long, the minor-unit value from above; the
        // order reference is uniqueID and the callback URL comes from the intent.
        PayInput payInput = new PayInput(
                "OPAY_PUBLIC_KEY_PLACEHOLDER",
                "MERCHANT_ID_PLACEHOLDER",
                "Example Merchant",
                uniqueID,
                "EG",
                Long.parseLong(amountA),
                "EGP",
                "card",
                "card",
                callback,
                "BankCard",
                30,
                "203.0.113.10",
                new UserInfo(name,phone,email,"male"
                ));
        // The callback returns Unit.INSTANCE because the SDK takes a Kotlin function type that
        // Java must satisfy with a Unit result; the final order status is read in
        // onActivityResult.
        new PaymentTask(this).createOrder(payInput, (status, response) -> {
            switch (status) {
                case SUCCESS: {

                    break;
                }
                case ERROR: {

                    break;
                }
            }
            return Unit.INSTANCE;
        });




            // This status query is started right after createOrder, without waiting for its
            // callback, and uses its own fixed reference. Only its ERROR case has a visible
            // effect, showing the SDK message as a toast.
            CashierStatusInput statusInput = new CashierStatusInput(
                    "OPAY_PUBLIC_KEY_PLACEHOLDER",
                    "MERCHANT_ID_PLACEHOLDER_2",
                    "12347544555666",
                    "",
                    "EG"
            );
            new PaymentTask(this).getCashierStatus(statusInput, (status, response) -> {
                switch (status) {
                    case SUCCESS: {
                        OrderInfo orderInfo = response.getData();

                        break;
                    }
                    case ERROR: {

                        Toast.makeText(OpayGateway.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                return null;
            });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the PaymentTask payment result is handled; any other request or result code does
        // nothing. The extras must carry a WebJsResponse under RESPONSE_DATA, because data and
        // bundle are used without null checks.
        if (requestCode == PaymentTask.REQUEST_PAYMENT && resultCode == PaymentTask.RESULT_PAYMENT) {
            Bundle bundle = data.getExtras();
            WebJsResponse response = (WebJsResponse) bundle.getSerializable(PaymentTask.RESPONSE_DATA);

            // Statuses other than the four listed are ignored and leave the activity open.
            switch (response.getOrderStatus()){
                case "INITIAL":
                    Log.e("INITIAL", response.getOrderStatus());
                    break;
                case "PENDING":
                    Log.e("PENDING", response.getOrderStatus());
                    break;

                case "SUCCESS":
                    Log.e("SUCCESS", response.getOrderStatus());
                    Intent j=new Intent(getApplicationContext(), AddMoneyToWalletActivity.class);
                    Toast.makeText(this,"Payment Successful  ",Toast.LENGTH_SHORT).show();


                    HashMap<String, String> user_details = new HashMap<>();
                    // Sends the original decimal text, not the minor-unit value, so a "12.50"
                    // top-up posts "12.50" rather than 1250.
                    user_details.put("amount", "" + amount);
                    try
                    {
                        // The response comes back through onFetchComplete with this same tag
                        // string, and that is where the activity closes; an exception here is only
                        // printed.
                        apiManagerNew._post("ADD_MONEY_IN_WALLET",
                                ApiManagerNew.API_ROOT + "user/wallet/addMoney"
                                , user_details, sessionManager);


                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;
                case "FAIL":
                    Log.e("FAIL", response.getOrderStatus());
                    Toast.makeText(this,"Payment Failed  ",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }


        }
    }

    @Override
    public void onFetchComplete(Object modal, String methodname) {
        // Only the wallet credit tag is handled. The response object is turned into text and
        // parsed with Gson as ModelAddMoney to read its message.
        if (methodname.equals("ADD_MONEY_IN_WALLET")) {

            String status = SingletonGson.getInstance().fromJson("" + modal, ModelAddMoney.class).getMessage();
            Toast.makeText(this, "" + status, Toast.LENGTH_SHORT).show();



            // RESULT_OK tells the caller the wallet was credited; the FAIL path finishes without
            // setting a result.
            setResult(RESULT_OK);
            finish();

        }
    }

    @Override
    public void onAPIRunningState(int running, String methodname) {

    }

    @Override
    public void onFetchResultZero(String methodname, String fail) {

    }
}
