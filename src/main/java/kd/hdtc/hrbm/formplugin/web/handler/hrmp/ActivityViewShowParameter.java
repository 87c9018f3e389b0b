/*
 * Redirects a scene card to the "hrcs_activityview" form of app "hrcs". For base show parameters,
 * it finds the activity linked to the logic entity id passed in the "bizmodel" custom param and
 * opens that activity by its id.
 */
package kd.hdtc.hrbm.formplugin.web.handler.hrmp;

import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.formplugin.web.handler.common.ISceneCardShowParameterHandler;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ActivityViewShowParameter implements ISceneCardShowParameterHandler {
    private static final Log LOGGER = LogFactory.getLog(ActivityViewShowParameter.class);

    @Override
    public void dealParameter(FormShowParameter parameter) {
        LOGGER.info("Got parameter: {}.", parameter);
        parameter.setFormId("hrcs_activityview");
        parameter.setAppId("hrcs");
        if (parameter instanceof BaseShowParameter) {
            Object bizModel = parameter.getCustomParams().get("bizmodel");
            // The "bizmodel" custom param must hold a Long for this cast to succeed.
            long logicEntityId = (Long) bizModel;
            LOGGER.info("Got logic entity id: {}.", logicEntityId);
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrbm_lcactivity");
            // Fetches only activity.id from one "hrbm_lcactivity" record whose logic entity
            // matches. With no match, pkId is left untouched.
            DynamicObject item = serviceHelper.queryOne("activity.id", new QFilter("logicentity.id", "=", logicEntityId));
            if (Objects.nonNull(item)) {
                long activityId = item.getLong("activity.id");
                LOGGER.info("Got activity id: {} with logic entity id: {}.", activityId, logicEntityId);
                ((BaseShowParameter) parameter).setPkId(activityId);
            }
        }
    }
}
