/*
 * Replacement for a sibling product's import/export template service. Templates are rows of
 * "hies_template" in the store: number, name, entitynumber, entrykey (empty for an entity-level
 * template), tplgenmode and checkedfields (field keys joined by ","). Showing a template opens the
 * template form on that row, or a new one when there is no template number.
 */
package kd.hr.hies.api;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import host.Store;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.api.dto.TplSimpleInfo;
import kd.hr.hies.api.dto.TplSimpleInfos;

public class HRImExptTemplateServiceHelper {
    private static final String TPL_ENTITY = "hies_template";

    /** The templates of those entities; an entry template counts for "<entity>.<entrykey>" too. */
    public static TplSimpleInfos queryTplInfos(Set<String> entityNumbers) {
        TplSimpleInfos infos = new TplSimpleInfos();
        for (DynamicObject row : Store.query(TPL_ENTITY, null, "number")) {
            String entity = row.getString("entitynumber");
            String entry = row.getString("entrykey");
            boolean isEntry = entry != null && !entry.isEmpty();
            if (!entityNumbers.contains(entity) && !(isEntry && entityNumbers.contains(entity + "." + entry))) {
                continue;
            }
            TplSimpleInfo info = new TplSimpleInfo();
            info.setEntityNumber(entity);
            info.setNumber(row.getString("number"));
            info.setName(row.getString("name"));
            info.setTplGenMode(row.getString("tplgenmode"));
            String fields = row.getString("checkedfields");
            info.setCheckedFields(fields == null || fields.isEmpty() ? new LinkedHashSet<>() : new LinkedHashSet<>(Arrays.asList(fields.split(","))));
            (isEntry ? infos.getEntryTpls() : infos.getEntityTpls()).add(info);
        }
        return infos;
    }

    public static void showTpl(IFormView view, String entityNumber, String tplNumber) {
        show(view, entityNumber, tplNumber, false);
    }

    public static void showEntryTpl(IFormView view, String entityNumber, String tplNumber) {
        show(view, entityNumber, tplNumber, true);
    }

    private static void show(IFormView view, String entityNumber, String tplNumber, boolean entry) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(TPL_ENTITY);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setCustomParam("entitynumber", entityNumber);
        param.setCustomParam("isentry", entry);
        if (tplNumber != null && !tplNumber.isEmpty()) {
            List<DynamicObject> rows = Store.query(TPL_ENTITY, new QFilter[]{new QFilter("number", "=", tplNumber)}, null);
            if (!rows.isEmpty()) {
                param.setPkId(rows.get(0).getPkValue());
            }
            param.setCustomParam("tplnumber", tplNumber);
        }
        view.showForm(param);
    }
}
