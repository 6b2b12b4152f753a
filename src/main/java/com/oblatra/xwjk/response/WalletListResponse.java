/*
 * Serializable list of WalletList entries. Here id and code are ints while money stays a string,
 * so amounts need parsing before any arithmetic.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class WalletListResponse implements Serializable {

    public List<WalletList> list;

    public class WalletList implements Serializable {

        public int id;
        public String title;
        public String remarks;
        public String create_time;

        public String money;

        public String type;//1在线抢答 2购买

        public int code;
    }
}
