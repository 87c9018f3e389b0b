/*
 * Runs the hrbm_seqadjustment modal that the "moveto" action opens. At load it builds the
 * rownumber control, limited by the maxIndex parameter, and then fills it with currentIndex. On OK
 * it returns every custom parameter it received plus the chosen "moveTo" to the opener, then
 * closes.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity.swc;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.form.control.FieldAp;
import kd.hdtc.hrbm.common.constant.swc.SWCBaseConstants;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * <p>
 * 顺序调整
 * </p>
 */
public class SeqAdjustmentPlugin extends AbstractHDTCFormPlugin implements SWCBaseConstants {

    private static final String CTRL_KEY_ROW_NUMBER = "rownumber";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // Only the OK button is handled; closing the form any other way returns no data.
        this.addClickListeners("btnok");
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        // 注册控件
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber("hrbm_seqadjustment", MetaCategory.Entity), MetaCategory.Entity);
        // The field definition comes from the form's runtime entity metadata, so the control can
        // be given a per-call data scope.
        IntegerField rowNumber = (IntegerField) entityMetadata.getFieldByKey(CTRL_KEY_ROW_NUMBER);
        FieldAp fieldAp = new FieldAp();

        // Id and key both equal "rownumber", so the control binds to the same model field that
        // afterCreateNewData sets and click reads.
        fieldAp.setId(CTRL_KEY_ROW_NUMBER);
        fieldAp.setKey(CTRL_KEY_ROW_NUMBER);
        fieldAp.setName(rowNumber.getName());

        FormShowParameter parameter = (FormShowParameter) args.getSource();
        Object maxIndex = parameter.getCustomParam("maxIndex");
        if (maxIndex != null) {
            // With maxIndex 5 the scope becomes "[1,5]"; without maxIndex the field keeps the
            // scope from its metadata.
            rowNumber.setDataScope("[1," + maxIndex + "]");
        }
        fieldAp.setField(rowNumber);

        args.getItems().add(fieldAp.createControl());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object currentIndex = parameter.getCustomParam("currentIndex");
        if (currentIndex != null) {
            // The passed value is converted to Integer before it goes into the integer field.
            this.getModel().setValue(CTRL_KEY_ROW_NUMBER, ObjectConverter.convert(currentIndex, Integer.class, true));
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            // Returning the received params keeps currentIndex next to moveTo, and reorderEntry
            // needs both.
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

            DynamicObject dataEntity = this.getModel().getDataEntity();
            int rowNumber = dataEntity.getInt(CTRL_KEY_ROW_NUMBER);
            customParams.put("moveTo", rowNumber);

            this.getView().returnDataToParent(customParams);
            this.getView().close();
        }
    }
}
