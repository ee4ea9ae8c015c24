package kd.hr.haos.business.servicehelper;

import static kd.hr.haos.business.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.EntityStore;

class OrgBatchBillHelperTest {
    private static final Date Y2000 = Date.valueOf("2000-01-01");
    private static final Date END2020 = Date.valueOf("2020-12-31");
    private static final Date Y2021 = Date.valueOf("2021-01-01");
    private static final Date MAX = Date.valueOf("9999-12-31");
    private static final Date PAST = Date.valueOf("2020-06-01");

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        // root / company / dept; the company was named oldCo until 2020
        org(1, "R", "R", "root", "1");
        version(1, "R", "R", "root", Y2000, MAX);
        org(2, "C", "R!C", "company", "1");
        version(2, "C", "R!C", "oldCo", Y2000, END2020);
        version(2, "C", "R!C", "company", Y2021, MAX);
        org(3, "D", "R!C!D", "dept", "1");
        version(3, "D", "R!C!D", "dept", Y2000, MAX);
    }

    @Test
    void longNamesAndCompanyNames() {
        assertEquals("root/company/dept", OrgBatchBillHelper.getOrgLongName(3L, null, null));
        assertEquals("root/oldCo/dept", OrgBatchBillHelper.getOrgLongName(3L, PAST, null));
        assertEquals(Map.of(3L, "company", 9L, ""), OrgBatchBillHelper.getBelongCompanyByAdId(Set.of(3L, 9L), PAST));
    }

    @Test
    void segmentJoinAndDatedFallback() {
        // not effective yet (datastatus 0), so on a past date only the fallback to current rows finds it
        org(4, "E", "R!C!E", "newDept", "0");
        assertEquals(Map.of(4L, "root/oldCo/newDept"), OrgBatchBillHelper.getOrgLongName(PAST, null, 4L));
        // a segment without an org keeps its place as a blank; a row without a name gets a blank own name
        org(5, "F", "R!X!F", "f", "1");
        org(6, "G", "R!G", null, "1");
        assertEquals(Map.of(5L, "root/ /f", 6L, "root/ "), OrgBatchBillHelper.getOrgLongNameByFid(Set.of(5L, 6L), null, null));
    }

    /** The current rows of an org: its detail (id = boid) and its structure in the default project. */
    private static void org(long boid, String number, String longNumber, String name, String status) {
        save("haos_adminorgdetail", "id", boid, "boid", boid, "name", name, "structnumber", number, "belongcompany", 2L,
            "iscurrentversion", true, "datastatus", status, "initstatus", "2", "enable", "1");
        save("haos_adminorgstruct", "adminorg", boid, "structlongnumber", longNumber, "structproject", 1010L,
            "iscurrentversion", true, "datastatus", status, "initstatus", "2");
    }

    private static void version(long boid, String number, String longNumber, String name, Date bsed, Date bsled) {
        save("haos_adminorgdetail", "boid", boid, "name", name, "structnumber", number, "belongcompany", 2L,
            "iscurrentversion", false, "datastatus", "1", "initstatus", "2", "bsed", bsed, "bsled", bsled);
        save("haos_adminorgstruct", "adminorg", boid, "structlongnumber", longNumber, "structproject", 1010L,
            "iscurrentversion", false, "datastatus", "1", "initstatus", "2", "bsed", bsed, "bsled", bsled);
    }
}
