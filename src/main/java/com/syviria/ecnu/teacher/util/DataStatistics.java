/*
 * Collects download and reading events as JSON records in memory and sends single named counters
 * to the Umeng analytics SDK. One lazily created instance keeps the Context from its first
 * getInstance call. statisticsDown and statisticsRead append records to separate arrays, each
 * get…Statistics method wraps one array in a one-key object, and release drops all arrays so that
 * the next batch starts empty. Records pile up until release is called.
 */
package com.syviria.ecnu.teacher.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DataStatistics {
    
    private static DataStatistics dataStatistics;
    /**
     * Set only when the instance is first created; later getInstance calls ignore their argument.
     */
    private static Context mContext;
    
    private JSONArray downBookArray;
    private JSONArray clickBookArray; 
    private JSONArray readBookArray;   
    
    private DataStatistics() {
        
    }
    
    public static DataStatistics getInstance(Context context) {
        // Checked again inside the lock so that only the first thread to enter creates the
        // instance.
        if(dataStatistics == null) {
            synchronized (DataStatistics.class) {
                if(dataStatistics == null)  { 
                    dataStatistics = new DataStatistics();                    
                    mContext = context;
                }
           }
        }
        return dataStatistics;
    }    
    
    /**
     * <br>功能简述: 下载书本或ppt 的数据统计
     * <br>注意: 记得调用release方法清除数据
     */
    public void statisticsDown(String objEntityGuid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BOOKGUID",objEntityGuid);//书本guid
            // Times are formatted by getTimefromMillis as yyyy-MM-dd HH:mm:ss in the device's
            // default zone.
            jsonObject.put("TIME",getTimefromMillis(System.currentTimeMillis()));//用户下载成功时的时间
            // USERNAME is filled from MethodUtil's getUUID, using the context stored at first
            // getInstance.
            jsonObject.put("USERNAME",MethodUtil.getInstance().getUUID(mContext));//账号
            
            // Arrays are created on the first record after construction or release, so null means
            // nothing has been recorded since then.
            if(downBookArray == null) {
                downBookArray = new JSONArray();
            }
            downBookArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }   
    
    /**
     * <br>功能简述: 阅读书本或ppt的 数据统计
     * <br>注意: 记得调用release方法清除数据
     */
    public void statisticsRead(String objEntityGuid, long starTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BOOKGUID",objEntityGuid);//书本guid    
            jsonObject.put("OUTTIME",getTimefromMillis(System.currentTimeMillis()));//退出阅读时的系统时间
            // INTIME comes from the caller's start time in milliseconds and OUTTIME from the
            // current time; e.g. a starTime taken 30 minutes earlier gives an INTIME 30 minutes
            // before OUTTIME.
            jsonObject.put("INTIME",getTimefromMillis(starTime));//进入阅读时的系统时间    
            jsonObject.put("USERNAME",MethodUtil.getInstance().getUUID(mContext));//账号
            
            if(readBookArray == null) {
                readBookArray = new JSONArray();
            }
            readBookArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }  
    
    private String getTimefromMillis(long millis) {
        // A new formatter on each call, so no formatter instance is shared between callers.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(millis);
        String strTime = formatter.format(curDate);
        return strTime;
    }
    
    /**
     * <br>功能简述: 阅读阅读教材的 数据统计
     * <br>注意: 记得调用release方法清除数据
     */
    public  String getReadStatistics() {
        // With no records, or a serialization failure, the result is an empty string rather than
        // empty JSON; one record gives {"readingTime":[{...}]}.
        if(readBookArray != null) {
            JSONStringer jsonStr = new JSONStringer();
            try {
                jsonStr.object(); 
                jsonStr.key("readingTime").value(readBookArray);
                jsonStr.endObject();
                return jsonStr.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } 
        }   
        return "";
    }
    
    /**
     * <br>功能简述: 点击热点的 数据统计
     * <br>注意: 记得调用release方法清除数据
     */
    public String getClickStatistics() {
        // Same shape as the reading export, under the key clickHotspot; an empty string when the
        // array is null.
        if(clickBookArray != null) {
            JSONStringer jsonStr = new JSONStringer();
            try {
                jsonStr.object(); 
                jsonStr.key("clickHotspot").value(clickBookArray);
                jsonStr.endObject();
                return jsonStr.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } 
        }           
        return "";
    }
    
    /**
     * <br>功能简述: 下载资源的 数据统计
     * <br>注意: 记得调用release方法清除数据
     */
    public String getDownStatistics() {
        // Same shape under the key downloadBook; an empty string when no download has been
        // recorded since the last release.
        if(downBookArray != null) {
            JSONStringer jsonStr = new JSONStringer();
            try {
                jsonStr.object(); 
                jsonStr.key("downloadBook").value(downBookArray);
                jsonStr.endObject();
                return jsonStr.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } 
        }           
        return "";
    }
    
    /**
     * <br>功能简述: 之前缓存的数据用完记得清除，防止业务出错
     */
    public void release() {
        // Dropping the arrays, rather than emptying them, makes the exports return empty strings
        // until new records arrive.
        downBookArray = null;
        clickBookArray = null; 
        readBookArray = null;
    }
    
    /**
     * UGC图片插入单独统计
     * */
    public void ugcImage() {        
        // Each event method from here on sends one fixed event id to MobclickAgent.onEvent with
        // the stored context and adds nothing to the JSON arrays, so release does not affect these
        // counts.
        MobclickAgent.onEvent(mContext,"UGCImage");
    }
    
    /**
     * UGC录音插入单独统计
     * */
    public void ugcRecording() {        
        MobclickAgent.onEvent(mContext,"UGCRecording");
    }
    
    /**
     * UGC视频插入单独统计
     * */
    public void ugcVideo() {        
        MobclickAgent.onEvent(mContext,"UGCVideo");
    }
    
    /**
     * UGC书签插入单独统计
     * */
    public void ugcWeb() {        
        MobclickAgent.onEvent(mContext,"UGCWeb");
    }
    
    /**
     * UGC图标单击单独统计
     * */
    public void pressUGC() {        
        MobclickAgent.onEvent(mContext,"pressUGC");
    }
    
    /**
     * 微信分享统计
     * */
    public void wxShare() {        
        MobclickAgent.onEvent(mContext,"WXShare");
    }
    
    /**
     *修改用户头像统计
     * */
    public void changeUserHeadImage() {        
        MobclickAgent.onEvent(mContext,"changeUserHeadImage");
    }
    
    /**
     *进入书城统计
     * */
    public void goToBookStore() {        
        MobclickAgent.onEvent(mContext,"goToBookStore");
    }
    
    /**
     *进入子账号管理
     * */
    public void goToChild() {        
        MobclickAgent.onEvent(mContext,"goToChild");
    }
    
    /**
     *扫描
     * */
    public void goToScan() {        
        MobclickAgent.onEvent(mContext,"goToScan");
    }
    
    /**
     *点击搜索
     * */
    public void pressSearch() {        
        MobclickAgent.onEvent(mContext,"pressSearch");
    }
    
    /**
     *点击下载
     * */
    public void pressDownload() {        
        MobclickAgent.onEvent(mContext,"pressDownload");
    }
    
    /**
     *点击通读
     * */
    public void pressReadThrough() {        
        MobclickAgent.onEvent(mContext,"pressReadThrough");
    }
}
