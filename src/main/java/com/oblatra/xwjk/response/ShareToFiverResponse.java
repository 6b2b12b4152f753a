/*
 * Serializable holder of share-link fields: title, type, snsid, url, cover image, description and
 * content, all as strings.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;

public class ShareToFiverResponse implements Serializable {

    public String link_title;
    public String link_type;
    public String link_snsid;
    public String link_url;

    public String link_coverimg;
    public String link_description;

    public String link_content;
}
