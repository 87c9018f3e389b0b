/*
 * Asks the user to confirm a retry and reports the confirmation to the calling form. The source
 * custom parameter picks the cloud label text. For "FORM", the text comes straight from cloudName.
 * For any other source, execution records are loaded by recordIds and their bizmodelcloud names
 * are joined with "、". On ok, the dialog returns a map with action retry_confirm to the parent's
 * close callback, adds the records' cloud numbers when the source is "LIST", and closes.
 */
package kd.hdtc.hrbm.formplugin.web.dataupgrade;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.dataupgrade.IDataExecRecordDomainService;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 重试二次确认
 */
public class RetryConfirmFormPlugin extends HRDataBaseEdit {

    /**
     * A static service shared by every instance; getDataExecRecords uses it for the record lookup.
     */
    private static IDataExecRecordDomainService dataExecRecordDomainService =
        ServiceFactory.getService(IDataExecRecordDomainService.class);

    @Override
    public void afterCreateNewData(final EventObject e) {
        super.afterCreateNewData(e);
        String source = (String)this.getView().getFormShowParameter().getCustomParam("source");

        String cloudText;
        // Every source other than "FORM", including null and "LIST", takes the record-loading
        // path.
        if ("FORM".equals(source)) {
            cloudText = (String)this.getView().getFormShowParameter().getCustomParam("cloudName");
        } else {
            DynamicObject[] dataExecRecordArray = getDataExecRecords();
            if (null == dataExecRecordArray || dataExecRecordArray.length == 0) {
                // With no ids or no records found, the cloud label is left untouched.
                return;
            }
            // 获取云名称集合
            List<String> cloudNames =
                Arrays.stream(dataExecRecordArray).map(dy -> dy.getString("bizmodelcloud.name")).collect(Collectors.toList());

            cloudText = cloudNames.stream().collect(Collectors.joining("、"));
        }

        Label cloud = this.getView().getControl("cloud");
        cloud.setText(cloudText);
    }

    /**
     * 操作结束动作
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();

        if ("ok".equals(key)) {
            // 处理返回前端的数据
            final Map<String, Object> returnData = new HashMap<>();
            returnData.put("action", "retry_confirm");

            String source = (String)this.getView().getFormShowParameter().getCustomParam("source");
            // For a source other than "LIST", the returned map carries only the action key.
            if ("LIST".equals(source)) {
                // This stays null when no records are found, and the cloudNumbers key is still put
                // with that null value.
                List<String> cloudNumbers = null;
                DynamicObject[] dataExecRecordArray = getDataExecRecords();
                if (null != dataExecRecordArray && dataExecRecordArray.length > 0) {
                    // 获取云编码集合
                    cloudNumbers = Arrays.stream(dataExecRecordArray).map(dy -> dy.getString("bizmodelcloud.number"))
                        .collect(Collectors.toList());
                }

                returnData.put("cloudNumbers", cloudNumbers);
            }

            // 关闭本窗口并返回数据给调用方回调
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

    /**
     * 根据自定义参数中的记录id获取执行记录
     */
    private DynamicObject[] getDataExecRecords() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        List<Object> recordIds = (List<Object>)customParams.get("recordIds");
        // Returns null for a missing or empty id list; both callers check for null as well as for
        // zero length.
        if (CollectionUtils.isEmpty(recordIds)) {
            return null;
        }

        // The records are queried again on each call, so afterCreateNewData and the ok operation
        // each make their own service lookup.
        return dataExecRecordDomainService.getDataExecRecordArrayById(recordIds);
    }
}
