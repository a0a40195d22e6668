/*
 * Gson reads and writes these fields by reflection, so the snake_case names are the JSON keys and
 * renaming one changes the wire format. Setters exist for type, status, msg, account, name,
 * is_register and data, so a result can be built locally. Token, sandbox and order_sn have only
 * getters and come from a server reply. DataBean carries the fields of two different replies, the
 * order check and the version check.
 */
package com.obvelix.three.net.bean;

/**
 * A game server answer, and the result that BridgeManager reports to the host. Fields are named as
 * their JSON keys.
 */
public class NetResultBean {
    /**
     * Kind of bridge result; the tests match results by this number, e.g. 7 for email login and 8
     * for Google.
     */
    private int type;
    /**
     * 200 counts as success in the tests' checks; NetCallback marks 402 as a banned account.
     */
    private int status;
    private String msg;
    private String token;
    private String account;
    private String name;
    /**
     * An int flag rather than a boolean, read from a numeric JSON value.
     */
    private int is_register;
    private String sandbox;
    private String order_sn;
    private DataBean data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIs_register() {
        return is_register;
    }

    public void setIs_register(int is_register) {
        this.is_register = is_register;
    }

    public String getSandbox() {
        return sandbox;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        //订单校验
        private String sku_id;
        /**
         * Kept as a String, so callers must parse it before comparing it with a billing price.
         */
        private String price_amount_micros;
        private String price_currency_code;
        //版本更新
        private String url;
        private int version;
        private int is_force;

        public String getSku_id() {
            return sku_id;
        }

        public String getPrice_amount_micros() {
            return price_amount_micros;
        }

        public String getPrice_currency_code() {
            return price_currency_code;
        }

        public String getUrl() {
            return url;
        }

        public int getVersion() {
            return version;
        }

        public int getIs_force() {
            return is_force;
        }
    }
}
