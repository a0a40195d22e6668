/*
 * Gson builds this from each host command, so the field names must stay equal to the JSON keys.
 * The type selects the command, and data carries only the fields that command uses, leaving the
 * others null. All DataBean fields are Strings, numeric ones included, so they pass on as text.
 */
package com.obvelix.three.net.bean;

/**
 * A command from the host: {"type":N,"data":{...}}. Fields are named as their JSON keys.
 */
public class ParamBean {
    /**
     * Command number as the tests send it, e.g. 3 pays, 12 logs in automatically and 13 reports a
     * level reached.
     */
    private int type;
    private DataBean data;

    public int getType() {
        return type;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        //支付
        private String sku_id;
        private String out_trade_no;
        private String time;
        //自动登录的用户名
        private String name;
        //打点
        private String through;
        /**
         * Sent with command 14; the tests expect it on the Level Up event as level=1.
         */
        private String level;
        private String item_name;
        /**
         * Logged as the event's value on both Spend (command 15) and Earn (command 16).
         */
        private String coin;
        private String diamond;
        private String achievement;

        public String getSku_id() {
            return sku_id;
        }

        public void setSku_id(String sku_id) {
            this.sku_id = sku_id;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getName() {
            return name;
        }

        public String getThrough() {
            return through;
        }

        public String getLevel() {
            return level;
        }

        public String getItem_name() {
            return item_name;
        }

        public String getCoin() {
            return coin;
        }

        public String getDiamond() {
            return diamond;
        }

        public String getAchievement() {
            return achievement;
        }
    }
}
