/*
 * An upgrade hook that, after the upgrade's SQL has run, moves permission-item grants for the
 * er_expenseitemedit, er_bd_kdinvoicecloudcfgct and er_bd_billingpoolcfg entities. It builds a
 * fixed table of old-to-new entity and permission-item pairs and hands that table to
 * PermissionServiceHelper.appendPermItemAuthUpgrade.
 */
package kd.bd.assistant.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ErbdEntityOperatePermissionUpgrade implements IUpgradeService {

    /**
     * Permission-item ids reused as the new-item column in several migration rows below.
     */
    private static String individuation = "/IN0GIK354+3";
    private static String bdctrlchange = "0DYOW+U/0B9B";// 基础数据控制策略页面的各种权限点
    private static String orgpermchange = "4730fc9f000000ac";// 使用组织的各种权限点

    /**
     * None of the version, iteration, database or file parameters are read; the migration runs the
     * same way on every call.
     */
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult upgradeResult = new UpgradeResult();
        upgradeResult.setLog("update begin");
        // 添加业务单据处理权限
        checkingBillsProcessPermissionForPT();
        upgradeResult.setLog("update end");
        return upgradeResult;
    }

    /**
     * 单据处理权限迁移
     *
     * oldEntPerItem2Neweplist内容格式
     *  entityNumber, perItemId, newEntityNumber, newPerItemId, NewPageIds
     *  实体标识, 旧权限项标识, 新实体标识, 新权限项标识, 页面标识
     */
    public static void checkingBillsProcessPermissionForPT() {
        // Each row maps an entity and its old permission item to the same entity with a new item
        // and an array of page ids. Every row here starts from the same old item and targets the
        // same single page id, so that one grant is added to several items.
        List<Object[]> oldEntPerItem2Neweplist = Arrays.asList(new Object[][] {
                {"er_expenseitemedit", "47150e89000000ac", "er_expenseitemedit", "80513209000000ac", new Long[] {586840171824022531L}},
                {"er_expenseitemedit", "47150e89000000ac", "er_expenseitemedit", bdctrlchange, new Long[] {586840171824022531L}},
                {"er_expenseitemedit", "47150e89000000ac", "er_expenseitemedit", orgpermchange, new Long[] {586840171824022531L}},
                {"er_expenseitemedit", "47150e89000000ac", "er_expenseitemedit", individuation, new Long[] {586840171824022531L}},
                {"er_bd_kdinvoicecloudcfgct", "47150e89000000ac", "er_bd_kdinvoicecloudcfgct", bdctrlchange, new Long[] {586840171824022531L}},
                {"er_bd_kdinvoicecloudcfgct", "47150e89000000ac", "er_bd_kdinvoicecloudcfgct", orgpermchange, new Long[] {586840171824022531L}},
                {"er_bd_kdinvoicecloudcfgct", "47150e89000000ac", "er_bd_kdinvoicecloudcfgct", individuation, new Long[] {586840171824022531L}},
                {"er_bd_billingpoolcfg", "47150e89000000ac", "er_bd_billingpoolcfg", "80513209000000ac", new Long[] {586840171824022531L}},
                {"er_bd_billingpoolcfg", "47150e89000000ac", "er_bd_billingpoolcfg", "80513209000000ac", new Long[] {586840171824022531L}}});
        // The migration table is the only data passed; the second argument is given as null.
        PermissionServiceHelper.appendPermItemAuthUpgrade(oldEntPerItem2Neweplist, null);
    }
}
