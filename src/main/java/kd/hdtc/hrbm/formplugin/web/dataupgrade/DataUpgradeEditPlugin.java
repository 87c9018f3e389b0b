/*
 * Restricts the version picker on the data upgrade form. When the F7 list for "version" opens, it
 * loads every upgrade record sorted by version index, highest first, and groups the records by
 * publish status. It then shows only versions newer than the newest published one, and hides
 * versions that already have an unpublished upgrade record.
 */
package kd.hdtc.hrbm.formplugin.web.dataupgrade;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.dataupgrade.IDataUpgradeDomainService;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * description: 预置数据包升级表单插件
 */
public class DataUpgradeEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, DataUpgradeConstants {

    private static IDataUpgradeDomainService dataUpgradeDomainService = ServiceFactory.getService(IDataUpgradeDomainService.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit version = this.getView().getControl("version");
        // The form itself listens, so beforeF7Select runs each time the version picker opens.
        version.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();

        if ("version".equals(fieldKey)) {
            // 获取已发布的最大版本
            QFilter allFilter = new QFilter("1", "=", 1);
            // The always-true filter loads every upgrade record; the descending version.index sort
            // puts the highest index first in each group.
            DynamicObject[] dataUpgradeRecordArr = dataUpgradeDomainService.getDataUpgradeRecordArray("version, publishstatus", new QFilter[]{allFilter}, "version.index desc");
            if (ObjectUtils.isEmpty(dataUpgradeRecordArr)) {
                return;
            }
            Map<String, List<DynamicObject>> dataUpgradeRecordMap = Arrays.stream(dataUpgradeRecordArr)
                    .collect(Collectors.groupingBy(dy -> dy.getString("publishstatus")));
            // Records with a publishstatus other than "1" or "0" are ignored by both filters.
            List<DynamicObject> publishedList = dataUpgradeRecordMap.get("1");
            // 进行高级过滤 => F7中只能看到后续的版本
            if (CollectionUtils.isNotEmpty(publishedList)) {
                // Example: published records at indexes 5 and 3 give maxIndex 5, so the picker
                // shows only versions with index 6 or more.
                int maxIndex = publishedList.get(0).getInt("version.index");
                QFilter indexFilter = new QFilter("index", ">", maxIndex);
                event.addCustomQFilter(indexFilter);
            }
            // 排除已有未发布升级记录的版本
            List<DynamicObject> unPublishList = dataUpgradeRecordMap.get("0");
            if (CollectionUtils.isNotEmpty(unPublishList)) {
                // Versions named in any unpublished upgrade record are removed, so a second
                // upgrade record cannot be started for the same version.
                List<String> versionNumberList = unPublishList.stream().map(dy -> dy.getString("version.number")).collect(Collectors.toList());
                QFilter numberFilter = new QFilter("number", "not in", versionNumberList);
                event.addCustomQFilter(numberFilter);
            }
        }
    }
}
