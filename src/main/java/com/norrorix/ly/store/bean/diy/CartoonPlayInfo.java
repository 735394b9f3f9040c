/*
 * Serializable holder of four public string fields, with serialVersionUID pinned to 1.
 */
package com.norrorix.ly.store.bean.diy;

import java.io.Serializable;

public class CartoonPlayInfo implements Serializable {

    public String interval;

    public String totalimages;

    public String name;

    public String ext;

    private static final long serialVersionUID = 1L;

}
