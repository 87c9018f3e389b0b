/*
 * Edit form for a process activity. It pre-fills and locks the business object on new records, and
 * records which logic entity an activity was saved for. On a successful `saveforlogicentity`
 * operation it writes one `hrbm_lcactivity` row per saved activity not yet linked, pairing each
 * with the `bizmodel` id from the show parameters, and it reveals the activity-scheme button.
 * That button stays hidden while the record is new. Clicking it opens a fixed menu of the `hrcs`
 * app.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity.hrmp;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.OpenPageUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 流程活动（业务活动）
 *
 */
public class LogicEntityActivityEditPlugin extends HDTCDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(LogicEntityActivityEditPlugin.class);
    private static final String KEY_BTN_ACT_SCHEME = "btn_actscheme";
    /**
     * Menu id looked up in the `hrcs` app's menu metadata when the scheme button is clicked.
     */
    private static final String ACTIVITY_SCHEME_MENU_ID = "1291301895784156160";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // The control must exist on the form, since the cast and `addClickListener` assume it; the
        // click is handled in `click` below.
        final Button button = (Button) this.getControl(KEY_BTN_ACT_SCHEME);
        button.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // A primary key of 0 means the record has not been saved yet.
        long activityId = (long) getModel().getDataEntity().getPkValue();
        if (0L == activityId) {
            // New records take the business object from the caller's `number` custom parameter and
            // lock the field, so the user cannot change it.
            getModel().setValue("bizobj", this.getView().getFormShowParameter().getCustomParams().get("number"));
            this.getView().setEnable(Boolean.FALSE, "bizobj");
        }
        // Same new-record test; the scheme button is hidden until the first save gives the
        // activity an id.
        long id = (long) getModel().getDataEntity().getPkValue();
        if (0L == id) {//新增时，隐藏活动方案
            getView().setVisible(Boolean.FALSE, KEY_BTN_ACT_SCHEME);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        final String operateKey = args.getOperateKey();
        LOGGER.info("Got operation key: {}.", operateKey);

        if (HRStringUtils.equals("saveforlogicentity", operateKey)) {
            if (args.getOperationResult().isSuccess()) {
                final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrbm_lcactivity");
                // The `bizmodel` custom parameter must be present and boxed as a Long, or this
                // cast fails.
                final long logicEntityId = (long) this.getView().getFormShowParameter().getCustomParams().get("bizmodel");
                // Builds one link row per successfully saved activity id that has no link to
                // the entity yet; for example, ids [11, 12] with entity 5 give rows (11,5) and
                // (12,5), and saving them again adds none.
                final DynamicObject[] items = args.getOperationResult().getSuccessPkIds()
                        .stream()
                        .filter(activityId -> serviceHelper.queryOne("id", new QFilter[] {new QFilter("activity.id", "=", activityId),
                                new QFilter("logicentity.id", "=", logicEntityId)}) == null)
                        .map(activityId -> {
                            final DynamicObject item = serviceHelper.generateEmptyDynamicObject();
                            item.set("activity", activityId);
                            item.set("logicentity", logicEntityId);
                            return item;
                        })
                        .toArray(DynamicObject[]::new);
                serviceHelper.save(items);
                // Shows the scheme button now that the activity has an id.
                getView().setVisible(Boolean.TRUE, KEY_BTN_ACT_SCHEME);
                LOGGER.info("Save logicactivity success with logic entity id: {} and activity ids: {}.", logicEntityId, args.getOperationResult().getSuccessPkIds());
            } else {
                // Joins the error messages with "\n;", so "a" and "b" become "a\n;b"; the log
                // shows "-" when there are none.
                LOGGER.info("Got operation error info: {}.", args.getOperationResult()
                        .getAllErrorInfo()
                        .stream()
                        .map(OperateInfo::getMessage)
                        .reduce((acc, item) -> acc + "\n;" + item)
                        .orElse("-"));
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final Object element = evt.getSource();
        // Only the scheme button is handled here; clicks from other sources fall through after the
        // base handling.
        if (element instanceof Button && HRStringUtils.equals(KEY_BTN_ACT_SCHEME, ((Button) element).getKey())) {
            AppInfo appInfo = AppMetadataCache.getAppInfoByNumber("hrcs");
            AppMenuInfo appMenuInfo = AppMetadataCache.getAppMenuInfoByAppNumAndMenuId("hrcs", ACTIVITY_SCHEME_MENU_ID);
            // If either the app or the menu cannot be found, nothing opens and only a log line is
            // written.
            if (Objects.nonNull(appInfo) && Objects.nonNull(appMenuInfo)) {
                OpenPageUtils.openMenu(getView(), appMenuInfo.getId(), appInfo.getId());
            } else {
                LOGGER.info("Can not find menu with id: {} and appNum: hrcs", ACTIVITY_SCHEME_MENU_ID);
            }
        }
    }

}
