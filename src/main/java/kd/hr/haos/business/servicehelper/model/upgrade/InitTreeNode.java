/*
 * Holds one node of an in-memory tree, keyed by id and boId, that collects several lists of
 * DynamicObject history records and links downward to child nodes through children. Every list
 * starts empty rather than null, so callers can add records without calling a setter first. Each
 * setter replaces the list reference itself, so the node and the caller then share the same list
 * object.
 */
package kd.hr.haos.business.servicehelper.model.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class InitTreeNode {
    /**
     * Both ids are boxed Long and stay null until a setter assigns them.
     */
    private Long id;
    private Long boId;
    // 行政组织信息
    List<DynamicObject> hisList = new ArrayList<>();
    /**
     * These fields have no access modifier, so code in the same package can read or replace them
     * directly without the getters.
     */
    List<DynamicObject> otHisList = new ArrayList<>();
    // 行政组织上下级关系信息
    List<DynamicObject> adminStructHisList = new ArrayList<>();
    List<DynamicObject> adminSortCodeHisList = new ArrayList<>();
    // 行政组织自定义上下级关系信息
    List<DynamicObject> orgTeamStructHisList = new ArrayList<>();
    List<DynamicObject> businessFileHisList = new ArrayList<>();
    /**
     * Only child links are kept and there is no parent reference, so the tree can be walked
     * downward only.
     */
    List<InitTreeNode> children = new ArrayList<>();

    public List<DynamicObject> getOrgTeamStructHisList() {
        return orgTeamStructHisList;
    }

    public void setOrgTeamStructHisList(List<DynamicObject> orgTeamStructHisList) {
        this.orgTeamStructHisList = orgTeamStructHisList;
    }

    public List<DynamicObject> getAdminSortCodeHisList() {
        return adminSortCodeHisList;
    }

    public void setAdminSortCodeHisList(List<DynamicObject> adminSortCodeHisList) {
        this.adminSortCodeHisList = adminSortCodeHisList;
    }

    public List<DynamicObject> getAdminStructHisList() {
        return adminStructHisList;
    }

    public void setAdminStructHisList(List<DynamicObject> adminStructHisList) {
        this.adminStructHisList = adminStructHisList;
    }

    public List<DynamicObject> getOtHisList() {
        return otHisList;
    }

    public void setOtHisList(List<DynamicObject> otHisList) {
        this.otHisList = otHisList;
    }

    public List<DynamicObject> getBusinessFileHisList() {
        return businessFileHisList;
    }

    public void setBusinessFileHisList(List<DynamicObject> businessFileHisList) {
        this.businessFileHisList = businessFileHisList;
    }

    public List<InitTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<InitTreeNode> children) {
        this.children = children;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<DynamicObject> getHisList() {
        return hisList;
    }

    public void setHisList(List<DynamicObject> hisList) {
        this.hisList = hisList;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }
}
