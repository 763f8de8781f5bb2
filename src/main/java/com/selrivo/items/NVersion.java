/*
 * Holds app update information: an index, a download path, text content, a version and a code. It
 * is filled from a fastjson object through setters that skip null, so a missing value keeps the
 * constructor's default. Unlike the other item classes, it has no cursor or Parcel support;
 * recycle restores the same defaults the constructor sets.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

//版本更新信息
public class NVersion {
    private int idx;
    private String path;//下载更新地址
    private String content;
    private String version;
    /**
     * version and code stay as plain text; nothing here parses or compares them.
     */
    private String code;

    public NVersion(){
        super();

        path = "";
        idx = 0;
        content = "";
        version = "";
        code = "";
    }

    public String getcontent() {
        return content;
    }

    public void setcontent(String content) {
        if (content != null)
            this.content = content;
    }

    public String getversion() {
        return version;
    }

    public void setversion(String version) {
        if (version != null)
            this.version = version;
    }

    public String getcode() {
        return code;
    }

    public void setcode(String code) {
        if (code != null)
            this.code = code;
    }

    public String getpath() {
        return path;
    }

    public void setpath(String path) {
        if (path != null)
            this.path = path;
    }

    public int getidx() {
        return idx;
    }


    /**
     * idx is the only numeric field. Its String setter ignores null and otherwise parses with
     * MyUtil.getIntFromString.
     */
    public void setidx(String idx) {
        if (idx != null)
            this.idx = MyUtil.getIntFromString(idx);
    }

    public void setidx(int idx) {
        this.idx = idx;
    }

    /**
     * 通过json对象给自己的属性值
     *
     * @param obj
     */
    public void setPropertys(JSONObject obj) {
        // A null object is a no-op; each value passes through MyUtil.getStrWithObj before its
        // setter.
        if (obj == null)
            return;

        setpath(MyUtil.getStrWithObj(obj.get("path")));
        setidx(MyUtil.getStrWithObj(obj.get("idx")));
        setcontent(MyUtil.getStrWithObj(obj.get("content")));
        setversion(MyUtil.getStrWithObj(obj.get("version")));
        setcode(MyUtil.getStrWithObj(obj.get("code")));
    }

    /**
     * 回收
     */
    public void recycle() {
        path = "";
        idx = 0;
        content = "";
        version = "";
        code = "";
    }
}
