/*
 * Shared constants: integer codes for item kinds, for an item's position within a group of items
 * and for user types, plus a preferences key for new-activity status.
 */
package com.selrivo.items;

//一些共用的枚举、宏定义等
public class Macro {
    //item的类型
    public static final int TYPE_ACTION_DYNAMIC = 0;//动态
    public static final int TYPE_ACTION_MEETING = 1;//邀约
    public static final int TYPE_ACTION_FENXIANG = 2;//分享
    //在多条item中每个item的类型
    public static final int TYPE_ITEM_TOP = 0;
    public static final int TYPE_ITEM_MIDDLE = 1;
    public static final int TYPE_ITEM_BOTTOM = 2;
    //是否有新动态
    public static final String KEY_NEW_ACTION = "pref_key_new_action";
    //usertype值=0普通用户、=1采监处、=2采购中心、=4采购人、=5供应商
    public static final int USER_PUTONGYONGHU = 0;//普通用户
    public static final int USER_CAIJIANCHU = 1;//采监处
    public static final int USER_CAIGOUZHONGXIN = 2;//采购中心
    /**
     * No user-type code is defined for 3; the codes jump from 2 to 4.
     */
    public static final int USER_CAIGOUREN = 4;//采购人
    public static final int USER_GONGYINGSHANG = 5;//供应商
}
