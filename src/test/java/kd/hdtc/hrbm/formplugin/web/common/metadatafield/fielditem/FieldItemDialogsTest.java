/*
 * Each test opens one field-attribute dialog from a seeded parent page, drives it with script
 * commands through run, and checks the printed transcript. The checks cover the initial values
 * shown, combo contents, errors raised on OK, and the "returned data" handed back to the parent.
 * seed gives every test the same starting point: a clean host, the fielditem.json data and parent
 * page 1. Each assertion passes the whole transcript as its failure message, so a mismatch shows
 * everything the dialog printed.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import static kd.hdtc.hrbm.formplugin.web.JobScript.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Json;
import host.Runner;

/** The nine field-attribute dialogs, each opened from a parent page and answered with OK. */
class FieldItemDialogsTest {

    /**
     * Reset must come before seeding so that records and pages from the previous test are gone,
     * and the parent must already be open because each test begins with a child command.
     */
    @BeforeEach
    void seed() throws Exception {
        Host.reset();
        Json.seedFile("src/test/resources/fielditem.json");
        Runner.exec("open hrbm_fieldparent 1");
    }

    @Test
    void baseDataFieldReturnsPickedEntity() throws Exception {
        // print runs before set, so the transcript shows the incoming value 501 while the returned
        // data carries 502. The alias and entity number in the result are those of record 502.
        String out = run("child hrbm_basedatafielditem value={'id':501}", "print basedatafield", "set basedatafield 502", "click btnok");
        assertTrue(out.contains("basedatafield = {id=501"), out);
        assertTrue(out.contains("returned data {alias=组织, type=BasedataField, value={\"caption\":{\"zh_CN\":\"组织\"},\"id\":\"502\",\"value\":\"hrbm_org\"}}"), out);
    }

    @Test
    void amountOffersParentCurrencyFieldsAndSurvivesParentWithout() throws Exception {
        // Parent 1 has one currency field, so the combo lists it and the returned alias and
        // caption come from that field.
        String out = run("child hrbm_amountitem value={'value':'currency'}", "click btnok");
        assertTrue(out.contains("combo selectcurrentcy: [currency=币别]"), out);
        assertTrue(out.contains("returned data {alias=币别, value={\"value\":\"currency\",\"caption\":{\"zh_CN\":\"币别\"}}}"), out);
        // Parent 2 has no currency field: the combo is empty, the alias is null and the value
        // keeps only "currency", yet OK still returns instead of failing.
        out = run("close", "open hrbm_fieldparent 2", "child hrbm_amountitem value={'value':'currency'}", "click btnok");
        assertTrue(out.contains("combo selectcurrentcy: []"), out);
        assertTrue(out.contains("returned data {alias=null, value={\"value\":\"currency\"}}"), out);
    }

    @Test
    void assistantReturnsGroupChosenInPicker() throws Exception {
        // Clicking selecttype opens the group picker as a modal and passes the property name, so
        // the answer can be matched back to this field.
        String out = run("child hrbm_assistantitem value={'caption':'旧分组','value':'g0'}", "click selecttype");
        assertTrue(out.contains("[ide_select_assitant_group] open Modal from hrbm_assistantitem params {propertyName=selecttype}"), out);
        // The picker answers with two entries, and only the one whose propertyName is selecttype
        // is taken. That gives 学历/g1 in both the field and the returned data, while the 'other'
        // entry is ignored.
        out = run("return [{'propertyName':'other','alias':'x','value':'x'},{'propertyName':'selecttype','alias':'学历','value':'g1'}]",
                "print selecttype", "click btnok");
        assertTrue(out.contains("selecttype = 学历"), out);
        assertTrue(out.contains("returned data {alias=学历, value={\"caption\":\"学历\",\"value\":\"g1\"}}"), out);
    }

    @Test
    void baseDataPropNeedsBothChoices() throws Exception {
        // The first OK comes before any choice and is refused. Choosing the base-data field dept
        // then fills the display-property combo with that entity's properties.
        String out = run("child hrbm_basedatapropitem baseDataMap={'dept':{'epropkey':'dept','ename':'部门','baseEntityId':'hrbm_dept'}}",
                "click btnok", "set refbasefield dept");
        assertTrue(out.contains("error: 基础资料字段或显示属性不能为空，请检查并修改。"), out);
        assertTrue(out.contains("combo refdisplayprop: [number=编码, name=名称]"), out);
        out = run("set refdisplayprop name", "click btnok");
        // The alias joins the base-data name and the property caption with a dot: 部门 + 名称 gives
        // 部门.名称.
        assertTrue(out.contains("returned data {alias=部门.名称, type=BasedataPropField, value="), out);
        assertTrue(out.contains("\"baseDataPropName\":\"名称\""), out);
    }

    @Test
    void personEntityRefusesBlankAndReturnsCaption() throws Exception {
        // A blank entity name is refused on OK; a valid one returns its caption as the alias.
        String out = run("child hrbm_hrpersonitem value={'personEntityName':'hrpi_person'}", "set personEntityName \"\"", "click btnok");
        assertTrue(out.contains("error: “下拉值”不能为空"), out);
        out = run("set personEntityName hrpi_employee", "click btnok");
        assertTrue(out.contains("returned data {alias=企业人, value={\"personEntityName\":\"hrpi_employee\",\"caption\":{\"zh_CN\":\"企业人\"}}}"), out);
    }

    @Test
    void comboWarnsDuplicateRefusesEmptyAndReturnsItems() throws Exception {
        // Loading two valid items must raise no error, so the duplicate and empty checks only fire
        // on later edits.
        String out = run("child hrbm_comboitem value=[{'caption':{'zh_CN':'红'},'value':'r','itemVisible':true},{'caption':{'zh_CN':'蓝'},'value':'b','itemVisible':false}]");
        assertFalse(out.contains("error"), out);
        // Index 1 is the second row, reported as 第2行. Setting it to r duplicates row 1 and warns
        // at once, and leaving it empty makes OK refuse with the empty-value error.
        out = run("set value null 1", "set value r 1", "set value \"\" 1", "click btnok");
        assertTrue(out.contains("error: 第2行“下拉值”与第1行重复。"), out);
        assertTrue(out.contains("error: “下拉值”不能为空"), out);
        out = run("set value g 1", "click btnok");
        // The alias joins the captions with a comma, and seq follows row position 0 and 1.
        // itemVisible is kept per row, so the hidden 蓝 item returns false.
        assertTrue(out.contains("returned data {alias=红,蓝, type=ComboField, value=[{\"caption\":{\"zh_CN\":\"红\"},\"itemVisible\":true,\"seq\":0,\"value\":\"r\"},"
                + "{\"caption\":{\"zh_CN\":\"蓝\"},\"itemVisible\":false,\"seq\":1,\"value\":\"g\"}]}"), out);
    }

    @Test
    void textRefusesMinAboveMax() throws Exception {
        // A minimum of 60 above the maximum of 50 is refused. With 5 the alias shows the range as
        // [min,max] = [5,50].
        String out = run("child hrbm_textitem value={'MaxLength':50,'MinLength':2} type=TextField", "set MinLength 60", "click btnok");
        assertTrue(out.contains("error: 最小长度不能大于最大长度，请修改。"), out);
        out = run("set MinLength 5", "click btnok");
        assertTrue(out.contains("returned data {alias=[5,50], type=TextField, value={\"MinLength\":5,\"MaxLength\":50}}"), out);
    }

    @Test
    void decimalReturnsScale() throws Exception {
        // The printed scale is the incoming 2, while the alias and value carry the new scale 4.
        String out = run("child hrbm_decimalitem value={'scale':2} type=DecimalField", "print scale", "set scale 4", "click btnok");
        assertTrue(out.contains("scale = 2"), out);
        assertTrue(out.contains("returned data {alias=4, type=DecimalField, value={\"scale\":4}}"), out);
    }

    @Test
    void billStatusWarnsDuplicateKeyAndKeepsOneDefault() throws Exception {
        // Index 2 is the third row, C. Setting it to A duplicates row 1, hence the warning 第3行 vs
        // 第1行, and setting C restores it. Ticking the default on row 1 (B) clears it on A, so one
        // default remains and DefValue comes back as B. Row B keeps its clearoperationkey flag.
        String out = run("child hrbm_billstatusitem value={'StatusItems':[{'statuskey':'A','statusname':'暂存'},"
                + "{'statuskey':'B','statusname':'已提交','clearoperationkey':true},{'statuskey':'C','statusname':'已审核'}],'DefValue':'A'}",
                "set statuskey null 2", "set statuskey A 2", "set statuskey C 2", "set defvalue true 1", "print entryentity", "click btnok");
        assertTrue(out.contains("error: 第3行“状态编码”与第1行重复。"), out);
        assertTrue(out.contains("statuskey=A, statusname=暂存, defvalue=false}"), out);
        assertTrue(out.contains("returned data {alias=暂存,已提交,已审核, type=ComboField, value={\"DefValue\":\"B\",\"StatusItems\":[{\"statusname\":\"暂存\",\"statuskey\":\"A\"},"
                + "{\"statusname\":\"已提交\",\"statuskey\":\"B\",\"clearoperationkey\":true},{\"statusname\":\"已审核\",\"statuskey\":\"C\"}]}}"), out);
    }
}
