/*
 * Page-source helper of the logic-entity edit page: the number prefix of the current developer's
 * entities, new property keys that the grid does not use yet, and the picker of properties of
 * other logic entities.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class LogicEntityPageSourceBo {
    private final IFormView view;

    public LogicEntityPageSourceBo(IFormView view) {
        this.view = view;
    }

    public LogicEntityNumberGenerateBo getLogicEntityNumberGenerateBo() {
        return new LogicEntityNumberGenerateBo();
    }

    public PropKeyGenerateBo getPropKeyGenerateBo() {
        return new PropKeyGenerateBo();
    }

    public FromOtherPageOpenBo getFromOtherPageOpenBo() {
        return new FromOtherPageOpenBo();
    }

    private static String isvPrefix() {
        return ISVService.getISVInfo().getId().toLowerCase(Locale.ROOT) + "_";
    }

    /** The prefix that the numbers of the current developer's logic entities start with. */
    public static class LogicEntityNumberGenerateBo {
        public String generate() {
            return isvPrefix();
        }
    }

    /** New property keys: the developer prefix, "field" and the first numbers no key uses. */
    public class PropKeyGenerateBo {
        /**
         * @param usedKeys keys taken besides the grid's (may be null)
         * @param skipGrid true when the grid's keys need not be avoided
         */
        public LinkedList<String> generate(int count, Collection<String> usedKeys, boolean skipGrid) {
            List<String> taken = new ArrayList<>();
            if (usedKeys != null) {
                taken.addAll(usedKeys);
            }
            if (!skipGrid) {
                for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
                    taken.add(row.getString("epropkey"));
                }
            }
            LinkedList<String> keys = new LinkedList<>();
            for (int n = 1; keys.size() < count; n++) {
                String key = isvPrefix() + "field" + n;
                if (!taken.contains(key)) {
                    keys.add(key);
                }
            }
            return keys;
        }
    }

    /** The picker of the properties of other logic entities; its selection returns as "fromotherentity". */
    public class FromOtherPageOpenBo {
        public FormShowParameter getFormShowParameter(IFormPlugin plugin) {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId("hrbm_prop");
            parameter.setLookUp(true);
            parameter.setMultiSelect(true);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            Object entityId = view.getModel().getDataEntity().getPkValue();
            parameter.getListFilterParameter().getQFilters().add(new QFilter("logicentity", "!=", entityId == null ? 0L : entityId));
            parameter.getListFilterParameter().getQFilters().add(new QFilter("deleted", "!=", true));
            parameter.setCloseCallBack(new CloseCallBack(plugin, "fromotherentity"));
            return parameter;
        }
    }
}
