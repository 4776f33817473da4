package com.android.app.event.data;

import android.content.Context;

import com.android.app.db.ContactsDB;
import com.android.app.event.EventProcessor;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class structureRequestData extends BaseData {
    public structureRequestData(String key, Object data, Context context) {
        super(key, data, context);
    }

    @Override
    public void render() {
        // Every group returned here becomes a top-level child of the root, expanded with all its
        // descendants.
        List<Map<String, String>> allGroups = ContactsDB.getInstance(mContext).getAllGroups();
        final List<Map<String, Object>> allGroupContact = ObjectFactory.newArrayList();
        for (Map<String, String> map : allGroups) {
            String firstDeptId = MapUtil.getString(map, "deptId");
            allGroupContact.addAll(getGroupContact(firstDeptId));
        }
        Map<String, Object> allMap = ObjectFactory.newHashMap();
        allMap.put("name", "组织架构");
        allMap.put("id", "0001");
        allMap.put("children", allGroupContact);
        allMap.putAll(errMsg);
        EventProcessor.getInstance(mContext).addAction("umsapp://data/load", allMap, mContext);
    }

    /**
     * 获得子部门信息
     */
    private List<Map<String, Object>> getGroupContact(String deptId) {
        // The result always holds exactly one node: the department's detail map with a children
        // entry added. It is a list so callers can use addAll.
        List<Map<String, Object>> chidGroupContacts = ObjectFactory.newArrayList();
        List<Map<String, String>> chidrenList = ContactsDB.getInstance(mContext).selectChildGroup(deptId);
        // A department with child departments lists only those departments as children. Its own
        // contacts are read only when it has none.
        if (chidrenList.size() > 0) {
            List<Map<String, Object>> children = ObjectFactory.newArrayList();
            for (Map<String, String> chidrenItem : chidrenList) {
                String deptId2 = MapUtil.getString(chidrenItem, "deptId");
                // Recursion goes as deep as the department nesting. With A holding child B, and B
                // holding contacts x and y, A's node is {A, children: [{B, children: [x, y]}]}.
                children.addAll(getGroupContact(deptId2));
            }
            Map<String, Object> groupContactsInfo = ContactsDB.getInstance(mContext)
                    .selectDeptDetailByDeptId(deptId);
            // The detail map from selectDeptDetailByDeptId is changed in place by adding children.
            groupContactsInfo.put("children", children);
            chidGroupContacts.add(groupContactsInfo);
        } else {
            //如果没有子部门信息，查询部门下的联系人信息
            List<Map<String, String>> groupContacts = ObjectFactory.newLinkedList();
            groupContacts = ContactsDB.getInstance(mContext).selectGroupContactById(deptId);
            Map<String, Object> groupContactsInfo = ContactsDB.getInstance(mContext)
                    .selectDeptDetailByDeptId(deptId);
            groupContactsInfo.put("children", groupContacts);
            chidGroupContacts.add(groupContactsInfo);
        }
        return chidGroupContacts;
    }
}
