/*
 * Server house record that is also the xUtils house table. The four @Column fields are stored,
 * while members is not a column and lives only in memory. _id is the primary key, supplied by the
 * server rather than generated (autoGen false), so saveOrUpdate replaces any row with the same id.
 */
package com.ixsatia.community.data.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * 房屋，同时是本地数据库的表，isDefault 为本地的默认房屋标记
 */
@Table(name = "house")
public class House {
    @Column(name = "_id", isId = true, autoGen = false)
    private String _id;
    @Column(name = "shortname")
    private String shortname;
    @Column(name = "housePass")
    private String housePass;
    /**
     * This column name appears in DataManager's where clauses and KeyValue updates, so renaming it
     * means changing those strings too.
     */
    @Column(name = "isDefault")
    private boolean isDefault;

    private List<Member> members;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getHousePass() {
        return housePass;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    @Override
    public String toString() {
        return "House{_id='" + _id + "', shortname='" + shortname + "', isDefault=" + isDefault + "}";
    }
}
