/*
 * Lists logic entities and, when opened with the custom param isExport set to true, starts a
 * template export from the list. On that path initialize turns off the hyperlink of the
 * listcolumnap column. afterBindData then counts the records matching the list's current filters
 * and opens hies_exportplugin as a modal dialog carrying a confirmation text and a large set of
 * export parameters. Finally it clears the flag and hides the toolbar. The dialog's page id is
 * kept on this list's show parameter as childPageId, linking the two pages.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.NetAddressUtils;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

import org.apache.commons.lang3.tuple.Pair;

/**
 * description: 实体对象列表
 *
 */
public class LogicEntityListPlugin extends HDTCDataBaseList {
    private final ILogicEntityEntityService logicEntityEntityService;

    public LogicEntityListPlugin(){
        this.logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);
    }

    @Override
    public void initialize() {
        super.initialize();
        // isExport may be absent; Boolean.TRUE.equals treats null the same as false, so a normal
        // opening is left untouched.
        Boolean isExport = (Boolean)this.getView().getFormShowParameter().getCustomParam("isExport");
        if (Boolean.TRUE.equals(isExport)) {
            ListColumn listColumn = (ListColumn) (Object) this.getView().getControl("listcolumnap");
            listColumn.setHyperlink(false);
        }

    }

    @Override
    public void afterBindData(EventObject eventObject) {
        Boolean isExport = (Boolean)this.getView().getFormShowParameter().getCustomParam("isExport");
        if (Boolean.TRUE.equals(isExport)) {
            String entityNumber = (String)this.getView().getFormShowParameter().getCustomParam("entityNumber");
            this.showExportStartPage(entityNumber);
            // Resetting the flag stops a later data binding on the same view from opening the
            // export dialog again.
            this.getView().getFormShowParameter().setCustomParam("isExport", false);
            this.getView().setVisible(Boolean.FALSE, new String[] { "_toolbar_" });
        }
    }

    protected void showExportStartPage(String entityNumber) {
        List<QFilter> qFilters = ((ListShowParameter)this.getView().getFormShowParameter()).getListFilterParameter().getQFilters();
        // The count uses exactly the filters the list was opened with, so the confirmation text
        // matches the rows shown.
        int count = logicEntityEntityService.count(qFilters.toArray(new QFilter[0]));
        String message = ResManager.loadKDString("仅导出已生效数据。当前操作将导出%1$s条%2$s。确认要继续吗？",
                "LogicEntityListPlugin_0", "hdtc-hrbm-formplugin", new Object[0]);
        // Only the first placeholder is filled here. Passing the literal "%1$s" as the second
        // argument keeps a placeholder in the text: a count of 12 gives ...导出12条%1$s.... The
        // caption travels separately as displayName.
        Pair<String, String> showMsg = Pair.of(String.format(message, count, "%1$s"), this.getView().getFormShowParameter().getCaption());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hies_exportplugin");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("content", showMsg.getLeft());
        showParameter.setCustomParam("displayName", showMsg.getRight());
        // Writes straight into the dialog's own custom param map, so all these values go out with
        // the showForm call below.
        this.putCustomParams(entityNumber, showParameter.getCustomParams());
        this.getView().getFormShowParameter().setCustomParam("childPageId", showParameter.getPageId());
        this.getView().showForm(showParameter);
    }

    private void putCustomParams(String entityNumber, Map<String, Object> params) {
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        params.put("requestContext", RequestContext.get());
        params.put("sourceIp", NetAddressUtils.getLocalIpAddress());
        params.put("userStartTime", new Date().getTime());
        params.put("ServiceAppId", formShowParameter.getServiceAppId());
        params.put("appId", formShowParameter.getAppId());
        params.put("formId", entityNumber);
        params.put("queryEntityId", null);
        params.put("pageId", view.getPageId());
        // Falls back to the caption from the form configuration when the show parameter has none.
        String entityName = StringUtils.isBlank(formShowParameter.getCaption()) ? formShowParameter.getFormConfig().getCaption().getLocaleValue() : formShowParameter.getCaption();
        params.put("entityname", entityName);
        params.put("isBillViewExport", view instanceof IBillView);
        // A missing isSelect cache entry parses as false, so the export type defaults to Filter
        // unless rows were marked as selected.
        boolean isSelect = Boolean.parseBoolean(view.getPageCache().get("isSelect"));
        params.put("exportType", isSelect ? "Select" : "Filter");
        params.put("exportModle", "Tpl");
        params.put("tmpltype", "EXPT");
        params.put("oprtype", "export");
        params.put("OprCategory", "export_from_expttpl");
        params.put("isFillParent", String.valueOf(true));
        view.getPageCache().put("ServiceAppId", formShowParameter.getServiceAppId());
        Map<String, String> map = new HashMap<>();
        map.put("plugins","");
        StringBuilder opPlugins = new StringBuilder();
        String pluginstr = map.get("plugins");
        List<Map<String, Object>> plugins = JSONObject.parseObject(pluginstr, new TypeReference<List<Map<String, Object>>>() {}, new Feature[0]);
        if (plugins != null && plugins.size() > 0) {
            // Each enabled plugin's ClassName is appended with a trailing comma; for example,
            // enabled plugins A and B give A,B,.
            for(Map<String, Object> p : plugins) {
                if (Boolean.TRUE.equals(p.get("Enabled"))) {
                    opPlugins.append((String)p.get("ClassName")).append(",");
                }
            }
        }

        params.put("opPlugins", opPlugins.toString());
        params.put("listPlugins", view.getPageCache().get("listPlugins"));
    }
}
