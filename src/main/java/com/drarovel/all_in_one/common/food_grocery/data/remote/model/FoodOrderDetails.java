/*
 * Holds one food order as Gson fills it from JSON by field name, so drop_off reads the drop_off
 * key and a missing key leaves its field null; only getters are exposed.
 */
package com.drarovel.all_in_one.common.food_grocery.data.remote.model;

// Food order as the server sends it
public class FoodOrderDetails {

    public static class DataBean {
        private String pickup;
        private String drop_off;
        private String otp_for_pickup;
        private String order_status;

        public String getPickup() {
            return pickup;
        }

        public String getDrop_off() {
            return drop_off;
        }

        public String getOtp_for_pickup() {
            return otp_for_pickup;
        }

        public String getOrder_status() {
            return order_status;
        }
    }
}
