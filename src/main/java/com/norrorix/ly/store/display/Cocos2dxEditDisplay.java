package com.norrorix.ly.store.display;

/**
 *  编辑模式显示页面
 */
public class Cocos2dxEditDisplay {

}
