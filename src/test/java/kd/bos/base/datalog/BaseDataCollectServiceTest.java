/*
 * Runs the statistics collection of BaseDataCollectService for tenant t1, first on empty tables
 * and then after rows are inserted into the H2 in-memory database named base, and checks the
 * figures of each business scene. byScene indexes the returned rows by business_scene. The two
 * system properties are set only around the second collection, so the first run shows their
 * default answers.
 */
package kd.bos.base.datalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

class BaseDataCollectServiceTest {

    /**
     * Keeps the first row when two rows share a scene, so scenes that yield several rows, such as
     * licenseType, are read from the raw list instead.
     */
    private static Map<Object, Map<String, Object>> byScene(List<Map<String, Object>> data) {
        return data.stream().collect(Collectors.toMap(d -> d.get("business_scene"), d -> d, (a, b) -> a));
    }

    @Test
    void collectBatchDataCountsThePlatformTables() throws Exception {
        RequestContext.get().setTenantId("t1");
        BaseDataCollectService service = new BaseDataCollectService();
        Map<Object, Map<String, Object>> before = byScene(service.collectBatchData());
        // On empty tables the user count is 0, no cp_DEV license scene appears, the public-tenant
        // flag is false and collectData returns nothing.
        assertEquals(0L, before.get("userCount").get("statisticNumExt1"));
        assertFalse(before.containsKey("cp_DEVCount"));
        assertEquals(false, before.get("isPublicType").get("numExt1"));
        assertTrue(service.collectData().isEmpty());

        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // the rows are still there when the service queries them.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:base;DB_CLOSE_DELAY=-1");
             Statement statement = connection.createStatement()) {
            statement.execute("insert into t_sec_user values (1), (2), (3)");
            statement.execute("insert into t_org_structure values (1, 1, 10), (2, 1, 11), (3, 2, 10)");
            statement.execute("insert into t_org_bizlist values (2)");
            // Role r1 has two DIM_ORG rows and r2 has one, which the roleDimCount scene reports as
            // counts 2 and 1, joined by a semicolon.
            statement.execute("insert into t_perm_userrole values ('r1', 'DIM_ORG', 10), ('r1', 'DIM_ORG', 11), ('r2', 'DIM_ORG', 10)");
            statement.execute("insert into t_lic_licensedetail values (13, 10, 4, 6), (187, 5, 1, 4)");
            // The test expects the licenseType scene to report P1 as temporaryLicense and P2 as
            // formalLicense, in insertion order.
            statement.execute("insert into t_lic_license values ('P1', '2'), ('P2', '1')");
            // The recursive query inserts the numbers 1 to 200001 as material rows. MaterialCount
            // is expected to report all of them, while the single customer row is expected to
            // produce no CustomerCount scene.
            statement.execute("insert into t_bd_material with recursive n(x) as (select 1 union all select x + 1 from n where x < 200001) select x, x from n");
            statement.execute("insert into t_bd_customer values (1, 1)");
        }
        System.setProperty("t1_license.highavailabilitymode", "true");
        System.setProperty("base.pubTenantType", "true");
        List<Map<String, Object>> data;
        try {
            data = service.collectBatchData();
        } finally {
            System.clearProperty("t1_license.highavailabilitymode");
            System.clearProperty("base.pubTenantType");
        }

        Map<Object, Map<String, Object>> after = byScene(data);
        assertEquals(3L, after.get("userCount").get("statisticNumExt1"));
        assertEquals(2L, after.get("adminOrgCount").get("statisticNumExt1"));
        assertEquals("viewID = 2, bizOrgCount = 1", after.get("everyBizOrgCount").get("numExt1"));
        assertEquals("roleID = r1, dimType = DIM_ORG, roleDimCount = 2;roleID = r2, dimType = DIM_ORG, roleDimCount = 1",
                after.get("roleDimCount").get("numExt1"));
        assertEquals(6L, after.get("cp_DEVCount").get("statisticNumExt4"));
        assertEquals(1L, after.get("G_CRI").get("statisticNumExt1"));
        assertEquals(true, after.get("HighAvailabilityMode").get("numExt1"));
        assertEquals(true, after.get("isPublicType").get("numExt1"));
        assertEquals(200001L, after.get("MaterialCount").get("statisticNumExt1"));
        assertFalse(after.containsKey("CustomerCount"));
        List<String> licenses = data.stream().filter(d -> "licenseType".equals(d.get("business_scene")))
                .map(d -> d.get("numExt1") + ":" + d.get("numExt2")).collect(Collectors.toList());
        assertEquals(java.util.Arrays.asList("P1:temporaryLicense", "P2:formalLicense"), licenses);
    }
}
