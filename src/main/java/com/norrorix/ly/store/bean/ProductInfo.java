package com.norrorix.ly.store.bean;

import java.io.Serializable;

/** 商品模型对象 */
public class ProductInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 0 = 多益 ,1 = 九曼 */
	public int mType;
    //道具Id
    public int mProductId;
    //用户ID
    public int mUserId;
    //额外参数
    public int mExtraParam;	
	//道具名称
	public String mName = "";
	//道具描述
	public String mDescription = "";
	//使用该道具所要花的钱
	public double mSpendMoney;
	//提示信息
	public String mTip;
	//获得
	public int mCoin;
	
}
