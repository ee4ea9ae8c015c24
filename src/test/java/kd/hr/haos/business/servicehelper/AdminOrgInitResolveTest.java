/*
 * Tests of resolving an admin-org import: parents, types and the existing parents' history.
 */
package kd.hr.haos.business.servicehelper;

import static kd.hr.haos.business.TestRows.day;
import static kd.hr.haos.business.TestRows.row;
import static kd.hr.haos.business.servicehelper.InitImportData.GROUP;
import static kd.hr.haos.business.servicehelper.InitImportData.importRow;
import static kd.hr.haos.business.servicehelper.InitImportData.midTable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.servicehelper.model.upgrade.InitDataHolder;
import kd.hr.haos.business.servicehelper.model.upgrade.InitHisData;

class AdminOrgInitResolveTest {

    /**
     * Raw import rows collected by importRow, passed to the helper beside the resolved rows.
     */
    private final List<Map<String, Object>> page = new ArrayList<>();

    /**
     * An org held in the mid-table with number M, which D2 names as its parent.
     */
    private final DynamicObject mid = row("haos_adminorgdetail", "id", 600L, "number", "M", "establishmentdate", day("2019-01-01"));

    @BeforeEach
    void setUp() {
        InitImportData.seed();
        // the mid-table also holds a C, which must lose to the C of the import
        midTable(mid, row("haos_adminorgdetail", "id", 601L, "number", "C"));
    }

    @Test
    void resolvesParentsInOrderTypesByNameAndLoadsTheParentsHistory() {
        // importRow takes the page, the import id, number, name, type name and parent number.
        DynamicObject c = importRow(page, 1L, "C", "Company", "公司", "G");
        DynamicObject d1 = importRow(page, 2L, "D1", "Dept1", "部门", "C");
        DynamicObject d2 = importRow(page, 3L, "D2", "Dept2", "部门", "M");

        InitDataHolder holder = AdminOrgInitServiceHelper.toAdminOrgDynamicObjectWithParent(List.of(c, d1, d2), page, 5L);

        // The holder keeps the import rows keyed by import id, in the order they were given.
        assertEquals(List.of(1L, 2L, 3L), new ArrayList<>(holder.getInitKeyAdminOrgMap().keySet()));
        assertEquals(GROUP, c.getLong("parentorg.id"));
        // C comes earlier in the same import, so D1's parent is that very row object rather than a
        // stored id.
        assertSame(c, d1.getDynamicObject("parentorg"));
        // D2's parent M is found in the mid-table and, as checked below, is made effecting with
        // its bsed set to its establishment date.
        assertSame(mid, d2.getDynamicObject("parentorg"));
        assertEquals("1", mid.getString("datastatus"));
        assertEquals(day("2019-01-01"), mid.getDate("bsed"));
        // Types are resolved by name, 公司 to 12 and 部门 to 13, and each import row is made
        // effecting.
        assertEquals(List.of(12L, 13L, "1"), List.of(c.getLong("adminorgtype.id"), d1.getLong("adminorgtype.id"), c.getString("datastatus")));
        InitHisData his = holder.getInitHisData();
        // History is loaded only for the stored parent GROUP, one list per entity, holding the ids
        // seeded by InitImportData.
        assertEquals(List.of(101L, 102L), ids(his.getOrgHisDyn().get(GROUP)));
        assertEquals(List.of(201L), ids(his.getOrgHisStruct().get(GROUP)));
        assertEquals(List.of(301L), ids(his.getOrgHisSortCode().get(GROUP)));
        assertEquals(List.of(401L), ids(his.getOrgTeamHisStruct().get(GROUP)));
    }

    @Test
    void theOldFormResolvesByNumberAndStartsAtTheEstablishmentDate() {
        DynamicObject c = importRow(page, 1L, "C", "Company", "公司", "G");
        DynamicObject d2 = importRow(page, 3L, "D2", "Dept2", "部门", "M");
        c.set("establishmentdate", day("2019-05-01"));

        Map<Long, DynamicObject> rows = AdminOrgInitServiceHelper.toAdminOrgDynamicObjectOld(List.of(c, d2), page, 5L);

        // The old form returns only the rows keyed by import id, without a history holder.
        assertEquals(Map.of(1L, c, 3L, d2), rows);
        assertEquals(GROUP, c.getLong("parentorg.id"));
        assertSame(mid, d2.getDynamicObject("parentorg"));
        // Both bsed and firstbsed take C's establishment date.
        assertEquals(List.of(day("2019-05-01"), day("2019-05-01"), "1"), List.of(c.get("bsed"), c.get("firstbsed"), c.get("datastatus")));
    }

    private static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
