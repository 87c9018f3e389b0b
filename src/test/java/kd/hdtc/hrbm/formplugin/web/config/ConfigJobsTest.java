/*
 * These tests cover the publish hub's links to other products, the import/export configuration and
 * the extension-case mapping, all over the commonconfig.json seed. The import/export page is built
 * from an entity's templates and its fields, offers a field picker, and passes the chosen keys on
 * save-and-effect.
 */
package kd.hdtc.hrbm.formplugin.web.config;

import static kd.hdtc.hrbm.formplugin.web.JobScript.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Json;

/** The publish-to-others hub, the import/export configuration and the extension mapping. */
class ConfigJobsTest {

    @BeforeEach
    void seed() throws Exception {
        Host.reset();
        Json.seedFile("src/test/resources/commonconfig.json");
    }

    @Test
    void publishHubOpensTheOtherProducts() throws Exception {
        // view returns to the hub between clicks so that each click lands on it. Two links open
        // lists in main tabs, and the configuration centre opens as a modal with the entity number
        // as bizentity.
        String out = run("open hrbm_publishconfig number=hrbm_dept", "click initflexpanelap", "view hrbm_publishconfig",
                "click vectorap2", "view hrbm_publishconfig", "click vectorapconfigcenter");
        assertTrue(out.contains("[hric_initinducttp list] open MainNewTabPage from hrbm_publishconfig"), out);
        assertTrue(out.contains("[hrdi_midtableconfig list] open MainNewTabPage from hrbm_publishconfig"), out);
        assertTrue(out.contains("[hrcc_synconfitem] open Modal from hrbm_publishconfig params {bizentity=hrbm_dept}"), out);
    }

    @Test
    void importExportShowsTemplatesWithTheirEntityFields() throws Exception {
        // A plain entity number gives isentry false and main templates, each listing the fields it
        // selects; the sub-entry grid stays empty.
        String out = run("open hrbm_importexportconfig number=hrbm_dept", "print isentry entitynumber entryentity subentryentity");
        assertTrue(out.contains("isentry = false") && out.contains("entitynumber = hrbm_dept"), out);
        // the template of the extension is left out; the platform developer's field "number" is not offered
        assertTrue(out.contains("templatenumber=tpl01, templatename=部门导入模板, tplgenmode=1, selectfields=[") && !out.contains("tpl02"), out);
        assertTrue(out.contains("#103(组织)") && out.contains("#101(部门名称)") && !out.contains("#106"), out);
        assertTrue(out.contains("subentryentity = []"), out);
        // A number with ".entryentity" switches to entry mode, giving isentry true and the entry
        // template in the sub-entry grid.
        out = run("open hrbm_importexportconfig number=hrbm_dept.entryentity", "print isentry entitynumber subentryentity");
        assertTrue(out.contains("isentry = true") && out.contains("entitynumber = hrbm_dept.entryentity"), out);
        assertTrue(out.contains("subtemplatenumber=tpl03, subtemplatename=分录模板"), out);
        // An unknown number leaves the logic entity null and the template grid empty, without an
        // error.
        out = run("open hrbm_importexportconfig number=nothing", "print logicentity entryentity");
        assertTrue(out.contains("logicentity = null") && out.contains("entryentity = []"), out);
    }

    @Test
    void templateLinksAndLabelsOpenTheTemplate() throws Exception {
        run("open hrbm_importexportconfig number=hrbm_dept");
        // The template link passes tplnumber, while the two hyperlinks open the template page
        // without it. The main hyperlink passes isentry false and the sub-entry one true, and the
        // "\n" in the asserts checks that nothing follows those params.
        String out = run("link templatenumber 0", "view hrbm_importexportconfig", "click hyperlink", "view hrbm_importexportconfig",
                "click subentryhyperlink");
        assertTrue(out.contains("[hies_template] open MainNewTabPage from hrbm_importexportconfig params {entitynumber=hrbm_dept, isentry=false, tplnumber=tpl01}"), out);
        assertTrue(out.contains("params {entitynumber=hrbm_dept, isentry=false}\n"), out);
        assertTrue(out.contains("params {entitynumber=hrbm_dept, isentry=true}\n"), out);
    }

    @Test
    void fieldPickerListsTheEntityFieldsAndSaveAndEffectPassesAllKeys() throws Exception {
        run("open hrbm_importexportconfig number=hrbm_dept");
        String out = run("f7 selectfields 0");
        // The picker offers six hrbm_prop rows for the entity, with neither the developer field
        // number nor posname among them.
        assertTrue(out.contains("list hrbm_prop: 6 rows"), out);
        assertTrue(!out.contains("propkey=number") && !out.contains("posname"), out);
        Json.seed("{\"hrbm_prop\":[{\"id\":105,\"deleted\":true}]}");
        out = run("close", "open hrbm_importexportconfig number=hrbm_dept", "f7 subselectfields 0");
        // After record 105 is marked deleted, the picker offers five rows without oldfield.
        assertTrue(out.contains("list hrbm_prop: 5 rows") && !out.contains("oldfield"), out);
        out = run("view hrbm_importexportconfig", "op saveandeffect");
        // Save-and-effect still lists oldfield in allPropSet together with deptname, but never the
        // developer field number.
        assertTrue(out.contains("allPropSet=") && out.contains("\"oldfield\"") && out.contains("\"deptname\"") && !out.contains("\"number\""), out);
    }

    @Test
    void extensionCaseFillsTheMappingNumber() throws Exception {
        // Setting extension case 71 fills the mapping number from that case, and clearing the case
        // clears the number too.
        String out = run("open hrbm_configrelmapping", "set extcase 71", "print number", "set extcase null", "print number");
        assertTrue(out.contains("number = EXT001"), out);
        assertTrue(out.contains("number = null"), out);
    }
}
