/*
 * Reads shared task pools from hrbm_sharedtaskpool and parses the supported-field settings. Saving
 * a pool's lists turns each grid into a query entity and a list form: a row that is a list field
 * becomes a list column (hidden: not visible), a filter row a common filter column and a
 * fast-search row a filter column. Fields of the task entity are named without its number, fields
 * of the source bill with it.
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.filter.CommonFilterColumnAp;
import kd.bos.metadata.filter.FilterColumnAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.list.ListColumnAp;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;
import kd.hdtc.hrbm.common.constant.SharedTaskPoolConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class SharedTaskPoolDomainServiceImpl implements SharedTaskPoolDomainService {
    @Override
    public DynamicObject queryTaskPoolById(Object pkId) {
        return CommonEntityServiceFactory.getEntityService(SharedTaskPoolConstants.SHARED_TASK_POOL_ENTITY).queryOne("", pkId);
    }

    @Override
    public Map<String, String> jsonStr2Map(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (json == null || json.trim().isEmpty()) {
            return map;
        }
        JSONObject obj = JSONObject.parseObject(json, com.alibaba.fastjson.parser.Feature.OrderedField);
        obj.forEach((k, v) -> map.put(k, v == null ? null : v.toString()));
        return map;
    }

    @Override
    public void saveQueryList(DynamicObject taskPool) {
        String prefix = "hrbm_stp" + taskPool.getPkValue() + "_";
        taskPool.set("processquerylist", saveQueryList(taskPool, "process", taskPool.getString("mainquerynumber"), "mainquery", prefix));
        taskPool.set("finishquerylist", saveQueryList(taskPool, "finish", taskPool.getString("mainqueryhnumber"), "mainqueryh", prefix));
        CommonEntityServiceFactory.getEntityService(SharedTaskPoolConstants.SHARED_TASK_POOL_ENTITY).save(taskPool);
    }

    /** Saves one grid's query entity and list form; returns the list form number. */
    private String saveQueryList(DynamicObject taskPool, String suffix, String mainNumber, String mainQueryField, String prefix) {
        String main = HRStringUtils.isEmpty(mainNumber) ? taskPool.getDynamicObject(mainQueryField).getString("number") : mainNumber;
        String join = taskPool.getDynamicObject("sourcebill").getString("number");
        QueryEntityType query = new QueryEntityType(prefix + suffix + "query");
        query.setEntityName(main);
        query.setDisplayName(new LocaleString(taskPool.getString(suffix + "queryconfname")));
        query.getJoinEntitys().add(new JoinEntity(join, MetadataUtils.getMainEntityType(join).getDisplayName().getLocaleValue()));
        MetadataDao.save(query);

        FormMetadata listForm = new FormMetadata(query.getName());
        for (DynamicObject row : taskPool.getDynamicObjectCollection(suffix + "entryentity")) {
            String field = row.getString("fieldnumber" + suffix);
            if (field.startsWith(main + ".")) {
                field = field.substring(main.length() + 1);
            }
            if (row.getBoolean("setlistfield" + suffix)) {
                listForm.getItems().add(new ListColumnAp(field, row.getString("sharedtasklistname" + suffix),
                        row.getBoolean("hide" + suffix) ? "" : "default"));
            }
            if (row.getBoolean("filter" + suffix)) {
                listForm.getItems().add(new CommonFilterColumnAp(field));
            }
            if (row.getBoolean("fastsearch" + suffix)) {
                listForm.getItems().add(new FilterColumnAp(field));
            }
        }
        String listNumber = prefix + suffix + "list";
        MetadataDao.save(listNumber, taskPool.getString(suffix + "querylistname"), listForm);
        return listNumber;
    }
}
