/*
 * Keeps the app's local state in two stores: JSON strings, plus one serialised list, in the ACache
 * behind ACacheHelper, and House rows in an xUtils database. init must run first, because it sets
 * up ACacheHelper and creates the singleton; until then getInstance returns null. Cache writers go
 * through putJson, where null removes the key, and readers go through getJson, where a missing or
 * unparsable entry yields null. The default-house flag lives only in the house table, so
 * saveHouseToLocal reads it before deleting rows and re-applies it. clearLocalCache wipes both
 * stores but writes the saved mobile number back.
 */
package com.ixsatia.community.data;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ixsatia.community.data.bean.BLEDevice;
import com.ixsatia.community.data.bean.House;
import com.ixsatia.community.data.bean.Member;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.YZXUserInfo;
import com.ixsatia.community.data.local.ACacheHelper;
import com.ixsatia.community.util.ACache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据管理：用户、手机号、云之讯账号、蓝牙设备、房屋成员、声纹组保存在 ACache，房屋保存在数据库
 */
public class DataManager {
    /**
     * Cache keys. Each value is stored as JSON text, except KEY_MOBILE, which is a plain string,
     * and KEY_GROUP_IDS, which is a serialised ArrayList.
     */
    private static final String KEY_USER = "local_user";
    private static final String KEY_MOBILE = "current_user_mobile";
    private static final String KEY_YZX_USER = "yzx_user";
    private static final String KEY_BLE_DEVICES = "ble_devices";
    private static final String KEY_HOUSE_MEMBERS = "house_members";
    private static final String KEY_GROUP_IDS = "group_ids";

    private static DataManager instance;
    private final Gson mGson = new Gson();
    /**
     * Set once in the constructor; it stays null if opening the database threw, because that
     * exception is only logged.
     */
    private DbManager mDbManager;

    private DataManager() {
        // Database version 1 with transactions allowed; the table itself comes from the @Table and
        // @Column annotations on House.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("community_data.db")
                .setDbVersion(1)
                .setAllowTransaction(true);
        try {
            mDbManager = x.getDb(daoConfig);
        } catch (DbException e) {
            LogUtil.e("open db", e);
        }
    }

    /**
     * Must run before getInstance or any cache method; calling it again replaces the instance.
     */
    public static void init(Context context) {
        ACacheHelper.init(context);
        instance = new DataManager();
    }

    public static DataManager getInstance() {
        return instance;
    }

    public Gson getGson() {
        return mGson;
    }

    public DbManager getDbManager() {
        return mDbManager;
    }

    /**
     * Any failure from ACacheHelper.getInstance is rethrown as an unchecked IllegalStateException,
     * so callers never have to catch a Throwable.
     */
    private ACache getCache() {
        try {
            return ACacheHelper.getInstance().getACache();
        } catch (Throwable throwable) {
            // DataManager.init initialises ACacheHelper first
            throw new IllegalStateException(throwable);
        }
    }

    /**
     * Null means delete, so a later getJson for the same key returns null; any other value is
     * stored as Gson JSON text.
     */
    private void putJson(String key, Object value) {
        ACache cache = getCache();
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, mGson.toJson(value));
        }
    }

    /**
     * Returns null both for a missing key and for text Gson cannot parse into type; a bad entry is
     * logged but left in the cache.
     */
    private <T> T getJson(String key, Type type) {
        String json = getCache().getAsString(key);
        if (json == null) return null;
        try {
            return mGson.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e("bad cache " + key, e);
            return null;
        }
    }

    /**
     * 当前登录用户，未登录时为 null
     */
    public User getLocalUser() {
        return getJson(KEY_USER, User.class);
    }

    public void setLocalUser(User user) {
        putJson(KEY_USER, user);
    }

    /**
     * 最后一次登录的手机号，退出登录后仍保留
     */
    public String getCurrentUserMobile() {
        return getCache().getAsString(KEY_MOBILE);
    }

    public void setCurrentUserMobile(String mobile) {
        ACache cache = getCache();
        if (mobile == null) {
            cache.remove(KEY_MOBILE);
        } else {
            cache.put(KEY_MOBILE, mobile);
        }
    }

    public YZXUserInfo getYZXUser() {
        return getJson(KEY_YZX_USER, YZXUserInfo.class);
    }

    public void setYZXUser(YZXUserInfo yzxUserInfo) {
        putJson(KEY_YZX_USER, yzxUserInfo);
    }

    public void saveBLEDevicesToLocal(List<BLEDevice> devices) {
        putJson(KEY_BLE_DEVICES, devices);
    }

    public List<BLEDevice> getBLEDevicesFromeLocal() {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds BLEDevice
        // objects rather than generic maps.
        return getJson(KEY_BLE_DEVICES, new TypeToken<ArrayList<BLEDevice>>() {
        }.getType());
    }

    /**
     * 根据锁上报的设备id（account）查找本地设备
     */
    public BLEDevice getBLEDeviceByAccount(String account) {
        List<BLEDevice> devices = getBLEDevicesFromeLocal();
        if (devices == null || account == null) return null;
        // Linear scan over the stored list; if two devices share an account, the first in saved
        // order wins.
        for (BLEDevice device : devices) {
            if (account.equals(device.getAccount())) {
                return device;
            }
        }
        return null;
    }

    /**
     * 保存房屋列表，替换本地原有房屋，保留默认房屋标记
     */
    public void saveHouseToLocal(List<House> houses) {
        // Read before the delete below, since the delete also erases the flag. For example, if
        // house A was default and the new list holds A and B, A is saved with isDefault true and B
        // with false.
        House defaultHouse = getDefaultHouse();
        try {
            mDbManager.delete(House.class);
            // A null list still leaves the table empty, and the previous default is not restored.
            if (houses == null) return;
            for (House house : houses) {
                // The flag that came with each incoming house is replaced by this _id comparison
                // against the remembered default.
                house.setDefault(defaultHouse != null && defaultHouse.get_id().equals(house.get_id()));
                mDbManager.saveOrUpdate(house);
            }
        } catch (DbException e) {
            LogUtil.e("saveHouseToLocal", e);
        }
    }

    public List<House> getHouseFromLocal() {
        try {
            return mDbManager.findAll(House.class);
        } catch (DbException e) {
            LogUtil.e("getHouseFromLocal", e);
            return null;
        }
    }

    public House getDefaultHouse() {
        try {
            return mDbManager.selector(House.class).where("isDefault", "=", true).findFirst();
        } catch (DbException e) {
            LogUtil.e("getDefaultHouse", e);
            return null;
        }
    }

    /**
     * 设置默认房屋，null 表示清除默认房屋
     */
    public void setDefaultHouse(House house) {
        try {
            // A null where clause updates every row, so after the saveOrUpdate below exactly one
            // house is default, or none when house is null.
            mDbManager.update(House.class, null, new KeyValue("isDefault", false));
            if (house != null) {
                // Sets the flag on the caller's object as well; saveOrUpdate inserts the house if
                // its _id is not yet a row.
                house.setDefault(true);
                mDbManager.saveOrUpdate(house);
            }
        } catch (DbException e) {
            LogUtil.e("setDefaultHouse", e);
        }
    }

    /**
     * 设置默认房屋，并更新列表中各房屋的默认标记
     */
    public void setDefaultHouse(House house, BaseAdapter adapter) {
        setDefaultHouse(house);
        if (adapter == null) return;
        // Re-flags the adapter's House items by _id match, so the list shows the new default
        // without reloading from the database; items of other types are left alone.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof House) {
                ((House) item).setDefault(house != null && house.get_id().equals(((House) item).get_id()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void saveHouseMemberToLocal(List<Member> members) {
        putJson(KEY_HOUSE_MEMBERS, members);
    }

    public List<Member> getHouseMembersFromLocal() {
        return getJson(KEY_HOUSE_MEMBERS, new TypeToken<ArrayList<Member>>() {
        }.getType());
    }

    /**
     * 保存讯飞声纹组id
     */
    public void saveGroupIdList(List<String> groupIds) {
        ACache cache = getCache();
        if (groupIds == null) {
            cache.remove(KEY_GROUP_IDS);
        } else {
            // A new ArrayList is stored, which is Serializable whatever list type the caller
            // passed; later changes to the caller's list do not reach the cache.
            cache.put(KEY_GROUP_IDS, new ArrayList<>(groupIds));
        }
    }

    @SuppressWarnings("unchecked")
    public List<String> getGroupIdList() {
        Object list = getCache().getAsObject(KEY_GROUP_IDS);
        // A missing key or any other stored type yields null; the element type is not checked.
        return list instanceof ArrayList ? (ArrayList<String>) list : null;
    }

    /**
     * 清除登录信息（退出登录、被挤下线），保留最后登录的手机号
     */
    public void clearLocalCache() {
        // Read before clearing because clearCache drops this key too; it is written back right
        // after the clear.
        String mobile = getCurrentUserMobile();
        try {
            ACacheHelper.getInstance().clearCache();
        } catch (Throwable throwable) {
            LogUtil.e("clearLocalCache", throwable);
        }
        setCurrentUserMobile(mobile);
        try {
            // Houses live in the database, not the ACache, so they need their own delete.
            mDbManager.delete(House.class);
        } catch (DbException e) {
            LogUtil.e("clearLocalCache", e);
        }
    }
}
