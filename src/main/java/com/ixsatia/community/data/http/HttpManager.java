/*
 * Wraps the server's REST endpoints as one-call methods that build request parameters and hand
 * them to the xUtils HTTP client, which reports back through the caller's callback. Reads go out
 * as GET with query parameters from readParams, and writes go out as POST or PUT with form fields
 * from writeParams. In both, toValue turns each value into a string, serialising Map and
 * Collection values as JSON with the shared Gson. Ids placed in a path are URL-encoded by encode
 * before being joined to BASE. Open-door records take their own path: commitOpenRecord or
 * commitOpenRecordFromLocal builds an OpenRecord, and postOpenRecord uploads it, storing it
 * locally when a first upload fails and deleting the stored copy once a retry succeeds.
 * changeHousePw alone uses OkGo instead of xUtils.
 */
package com.ixsatia.community.data.http;

import android.net.Uri;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.BLEDevice;
import com.ixsatia.community.data.bean.OpenRecord;
import com.ixsatia.community.data.bean.User;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Collection;
import java.util.Map;

/**
 * 服务器接口。读取时参数作为 query，写入时参数作为表单；值为 Map/集合时以 JSON 字符串发送
 */
public class HttpManager {
    /**
     * Root that every endpoint path is appended to, so it must end with a slash; e.g. the path
     * "login" becomes BASE followed directly by login.
     */
    public static final String BASE = "http://api.community.example/";
    public static final String GET_CALLING_NAME = BASE + "ucpass/callingName?userId=";

    /**
     * 开门方式：蓝牙
     */
    private static final int OPEN_TYPE_BLUETOOTH = 6;

    private static HttpManager instance;

    /**
     * Lazily creates the single instance, checking for null before taking the class lock and again
     * inside it, so that concurrent first calls construct only one object.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null)
                    instance = new HttpManager();
            }
        }
        return instance;
    }

    /**
     * Turns a parameter value into the string sent on the wire. A Map or Collection becomes JSON
     * through the shared Gson, e.g. a list of two ids becomes ["a","b"]. null becomes an empty
     * string, and anything else goes through String.valueOf, so the integer 6 is sent as "6".
     */
    private String toValue(Object value) {
        if (value instanceof Map || value instanceof Collection) {
            return DataManager.getInstance().getGson().toJson(value);
        }
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Builds a GET request for BASE + path and adds each map entry as a query-string parameter; a
     * null map gives the bare URL, which the path-only lookups below pass.
     */
    private RequestParams readParams(String path, Map<String, ?> map) {
        RequestParams params = new RequestParams(BASE + path);
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), toValue(entry.getValue()));
            }
        }
        return params;
    }

    /**
     * Same as readParams, but each entry goes into the form body, for POST and PUT requests;
     * entries with null values are still sent, as empty strings.
     */
    private RequestParams writeParams(String path, Map<String, ?> map) {
        RequestParams params = new RequestParams(BASE + path);
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                params.addBodyParameter(entry.getKey(), toValue(entry.getValue()));
            }
        }
        return params;
    }

    /**
     * URL-encodes one path segment, so an id containing a slash or a space cannot change the
     * route; a null id is first turned into the text "null" by String.valueOf.
     */
    private static String encode(String id) {
        return Uri.encode(String.valueOf(id));
    }

    /**
     * 获取验证码 {mobile, type}
     */
    public void getVerCode(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().post(writeParams("vercode", map), callback);
    }

    /**
     * 校验验证码 {mobile, vercode}
     */
    public void verifyVercode(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().post(writeParams("vercode/verify", map), callback);
    }

    /**
     * 登录 {mobile}，返回用户
     */
    public void login(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().post(writeParams("login", map), callback);
    }

    /**
     * 查询用户 {filter[mobile]}，返回用户数组
     */
    public void getUser(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().get(readParams("user", map), callback);
    }

    /**
     * 修改用户 {_id, nickname / sex / voiceCheck}
     */
    public void updateUser(Callback.CommonCallback<String> callback, Map<String, String> map) {
        // Sent as PUT through the generic request call; the fields still travel in the form body
        // built by writeParams.
        x.http().request(HttpMethod.PUT, writeParams("user", map), callback);
    }

    /**
     * 用户所在位置 {userId}，返回 {allAt:[]}
     */
    public void getUserAt(Callback.CommonCallback<JSONObject> callback, Map<String, String> map) {
        // userId is encoded into the path and, because the whole map is passed to readParams, also
        // repeated as a query parameter; a map without userId gives the path user/null/at.
        x.http().get(readParams("user/" + encode(map.get("userId")) + "/at", map), callback);
    }

    /**
     * 蓝牙设备 {filter[at][$in]}，返回设备数组
     */
    public void getBleDeviceList(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().get(readParams("bluetoothDevice", map), callback);
    }

    /**
     * 上传开门记录，lockId 为锁上报的设备id；上传失败时保存到本地，下次启动重新上传
     */
    public void commitOpenRecord(String lockId, boolean success) {
        // The lock reports its own account string, so the device is looked up locally by that
        // account to obtain the server _id and location that the record needs.
        BLEDevice device = DataManager.getInstance().getBLEDeviceByAccount(lockId);
        User user = DataManager.getInstance().getLocalUser();
        // Without both a device and a logged-in user the record cannot be filled in, so nothing is
        // sent and nothing is kept for a retry.
        if (device == null || user == null) {
            LogUtil.e("commitOpenRecord: no local device or user for " + lockId);
            return;
        }
        OpenRecord record = new OpenRecord();
        record.setDevice(device.get_id());
        record.setDeviceType("bluetoothDevice");
        record.setType(OPEN_TYPE_BLUETOOTH);
        record.setUser(user.get_id());
        record.setStatus(success);
        record.setAt(device.getAt());
        // The time is taken now, at the moment of opening, so a later upload from local storage
        // still reports when the door was actually opened.
        record.setOn(System.currentTimeMillis());
        // localId 0 marks a new record, which postOpenRecord stores locally if this upload fails.
        postOpenRecord(record, 0);
    }

    /**
     * 重新上传本地保存的开门记录，成功后删除本地记录
     */
    public void commitOpenRecordFromLocal(long id, String device, String deviceType, int type, String user,
                                          boolean status, String at, long on) {
        OpenRecord record = new OpenRecord();
        record.setDevice(device);
        record.setDeviceType(deviceType);
        record.setType(type);
        record.setUser(user);
        record.setStatus(status);
        record.setAt(at);
        record.setOn(on);
        // Passing the stored row's id makes postOpenRecord delete that row after a successful
        // upload, and skip saving a second copy if this retry fails again.
        postOpenRecord(record, id);
    }

    /**
     * @param localId 本地记录的id，0 表示新记录
     */
    private void postOpenRecord(final OpenRecord record, final long localId) {
        // Form fields are built directly from the record. The number and the boolean go through
        // String.valueOf, so type 6 is sent as "6" and status as "true" or "false".
        RequestParams params = new RequestParams(BASE + "openRecord");
        params.addBodyParameter("device", record.getDevice());
        params.addBodyParameter("deviceType", record.getDeviceType());
        params.addBodyParameter("type", String.valueOf(record.getType()));
        params.addBodyParameter("user", record.getUser());
        params.addBodyParameter("status", String.valueOf(record.isStatus()));
        params.addBodyParameter("at", record.getAt());
        params.addBodyParameter("on", String.valueOf(record.getOn()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("commitOpenRecord:" + result);
                // Only a record that came from local storage has a row to remove, shown by a
                // positive id; a new record that uploads at the first try was never stored.
                if (localId > 0) {
                    DataSupport.delete(OpenRecord.class, localId);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("commitOpenRecord failed:" + ex);
                // A failed new record is saved through LitePal for a later retry, while a failed
                // retry leaves its existing row as it is, so repeated failures add no extra
                // copies.
                if (localId == 0) {
                    record.save();
                }
            }

            // A cancelled upload is neither stored nor deleted, because both remaining callbacks
            // do nothing.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 上传开门日志 {bluetoothDevice, type, user, at}
     */
    public void uploadOpenLog(Callback.CommonCallback<String> callback, Map<String, Object> map) {
        x.http().post(writeParams("openLog", map), callback);
    }

    /**
     * 远程开门 {deviceId}
     */
    public void openDoor(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().post(writeParams("door/open", map), callback);
    }

    /**
     * 房屋 {filter[_id][$in]} 或 {filter[_id][$regex]}，返回房屋数组
     */
    public void getHouse(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().get(readParams("house", map), callback);
    }

    /**
     * 楼栋 {filter[_id][$regex]}，返回楼栋数组
     */
    public void getBuilding(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().get(readParams("building", map), callback);
    }

    /**
     * 小区分页 {page[index], filter[name][$regex]}，返回 {count, hasNext, items}
     */
    public void getCommunity(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().get(readParams("community", map), callback);
    }

    /**
     * Reads one community by its id in the path; no query parameters are sent.
     */
    public void getCommunityName(Callback.CommonCallback<String> callback, String communityId) {
        x.http().get(readParams("community/" + encode(communityId), null), callback);
    }

    /**
     * 服务器上的默认房屋，返回 {defaultHouse}
     */
    public void getDefaultHouse(Callback.CommonCallback<String> callback, String userId) {
        x.http().get(readParams("user/" + encode(userId) + "/defaultHouse", null), callback);
    }

    /**
     * 户主，返回用户数组（没有户主时为空）
     */
    public void getHouseMaster(Callback.CommonCallback<String> callback, String houseId) {
        x.http().get(readParams("house/" + encode(houseId) + "/master", null), callback);
    }

    /**
     * 推送申请给户主 {masterId, data}
     */
    public void applyHouse(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().post(writeParams("house/push/master", map), callback);
    }

    /**
     * 添加房屋成员 {_id, action:true, member}
     */
    public void addHouse(Callback.CommonCallback<String> callback, Map<String, Object> map) {
        x.http().post(writeParams("house/push/member", map), callback);
    }

    /**
     * 推送申请结果给申请人 {alias, data}
     */
    public void rebackApplyHouse(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().post(writeParams("house/push/reback", map), callback);
    }

    /**
     * 房屋及其成员 {houseId}
     */
    public void getHouseByHouseId(Callback.CommonCallback<String> callback, Map<String, String> map) {
        // Only houseId is used, in the path; null is passed instead of the map, so the id is not
        // also sent as a query parameter.
        x.http().get(readParams("house/" + encode(map.get("houseId")), null), callback);
    }

    /**
     * 退出房屋 {_id, action:false, member}
     */
    public void deleteHouse(Callback.CommonCallback<String> callback, Map<String, Object> map) {
        x.http().post(writeParams("house/push/member", map), callback);
    }

    /**
     * 修改房屋固定密码
     */
    public void changeHousePw(String houseId, String pw, StringCallback callback) {
        // Uses OkGo rather than xUtils, so the caller supplies an OkGo StringCallback; the new
        // password travels as the housePass parameter of a PUT to house/{id}/password.
        OkGo.put(BASE + "house/" + encode(houseId) + "/password")
                .params("housePass", pw)
                .execute(callback);
    }

    /**
     * 用户各房屋的成员 {userId}，返回成员数组
     */
    public void getHouseMembers(Callback.CommonCallback<String> callback, Map<String, String> map) {
        // As in getHouseByHouseId, only the encoded userId is used, and only in the path; any
        // other map entries are ignored.
        x.http().get(readParams("user/" + encode(map.get("userId")) + "/houseMember", null), callback);
    }

    /**
     * 移除房屋成员 {_id, action:false, member}，返回 {msg}
     */
    public void removeHouseMember(Callback.CommonCallback<JSONObject> callback, Map<String, Object> map) {
        // Same endpoint as addHouse and deleteHouse; the action flag in the map decides whether a
        // member is added or removed, and the callback receives the reply as a JSONObject.
        x.http().post(writeParams("house/push/member", map), callback);
    }

    /**
     * 访客预约 {userId, houseId, repeat, time, shortname}，返回带 _id 的预约
     */
    public void appointPwd(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().post(writeParams("appointment", map), callback);
    }

    /**
     * Fetches one appointment by the id given in the path, such as the _id returned by appointPwd.
     */
    public void getAppointPwd(Callback.CommonCallback<String> callback, String appointmentId) {
        x.http().get(readParams("appointment/" + encode(appointmentId), null), callback);
    }

    /**
     * 意见反馈 {userId, context}
     */
    public void submitFeedback(Callback.CommonCallback<String> callback, Map<String, String> map) {
        x.http().post(writeParams("feedback", map), callback);
    }
}
