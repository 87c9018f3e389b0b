/*
 * Helpers for the property-definition edit page of a logic entity, all working on the rows of
 * entryentity. Rows are handled by owner: the current ISV's own rows are editable and checked,
 * while rows extended by, or belonging to, another ISV are locked and skipped in validation.
 * Further locks depend on customization status, sync and import from another system. Validation
 * reports every row whose field type needs an extension attribute but has none. New rows get an
 * eindex derived from the largest existing one, and row values are written through a value setter
 * with a fixed field order.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.isv.ISVService;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrbm.common.constant.LogicEntityConstants;
import kd.hdtc.hrbm.common.constant.PropConstants;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

public class LogicEntityUtils {

    /**
     * Cells locked on rows imported from another system: the field type and its extension
     * attribute.
     */
    private static final Set<String> OTHER_IMPORT_FIELD_LOCK_SET = Sets.newHashSet("fieldtype", "fieldextattrname");

    /**
     * 校验属性定义页面
     *
     * @param plugin 属性定义插件
     * @return true: 校验通过,false: 校验失败
     */
    public static boolean checkEntryEntity(HDTCDataBaseEdit plugin){
        DynamicObjectCollection propList = plugin.getView().getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity");
        List<String> nameList = Lists.newArrayListWithCapacity(10);
        String curIsv = ISVService.getISVInfo().getId();

        // A row is skipped when it is marked extend or its eisv differs from the current ISV,
        // compared ignoring case, as controlEntry locks such rows; all other rows are validated.
        propList.stream().filter(prop -> {
            if(!HRStringUtils.equalsIgnoreCase(curIsv,prop.getString("eisv")) || prop.getBoolean("extend")){
                return false;
            }
            return true;
        }).forEach(prop -> {
            String name = prop.getString("ename");
            String fieldType = prop.getString("fieldtype");
            String fieldExt = prop.getString("fieldextattrname");
            //检查关联模型属性必填
            if (LogicEntityConstants.MUST_INPUT_LIST.contains(fieldType) && HRStringUtils.isEmpty(fieldExt)) {
                nameList.add(name);
            }
        });
        //必填提示
        if (CollectionUtils.isEmpty(nameList)) {
            return true;
        }
        StringBuilder sb = new StringBuilder();
        nameList.forEach(name -> {
            // Builds one line per missing row name; all lines are shown in a single message before
            // false is returned.
            sb.append(String.format(Locale.ROOT,BizModelMsgEnum.PROP_TYPE_VALUE_IS_EMPTY_TIP.get(), name)).append("\n");
        });
        plugin.getView().showMessage(BizModelMsgEnum.MISS_REQUIERD_TIP.get(), sb.toString(),MessageTypes.Default);
        return false;
    }

    public static void controlEntry(final IFormView view, final IDataModel model) {
        final DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        final String curIsv = ISVService.getISVInfo().getId();
        final String[] otherImportLocks = OTHER_IMPORT_FIELD_LOCK_SET.toArray(new String[0]);
        for (int i = 0; i < entryEntity.size(); ++i) {
            final DynamicObject propDy = entryEntity.get(i);
            final String fieldType = propDy.getString("fieldtype");
            final String isv = propDy.getString("eisv");
            final boolean extend = propDy.getBoolean("extend");
            final boolean sync = propDy.getBoolean("sync");
            final String cusStatus = propDy.getString("ecusstatus");
            // The branches are tried in order, so a row owned by another ISV or marked extend gets
            // the FIELD_SET lock even if it is also synced or imported.
            if (!HRStringUtils.equalsIgnoreCase(curIsv, isv) || extend) {
                view.setEnable(Boolean.FALSE, i, PropConstants.FIELD_SET.toArray(new String[0]));
            }
            else if (HRStringUtils.equals(cusStatus, "1") || sync) {
                // A row with customization status "1" or the sync flag gets the narrower
                // DEPT_FIELD_SET lock, and the import and extension-attribute rules below are not
                // applied to it.
                view.setEnable(Boolean.FALSE, i, PropConstants.DEPT_FIELD_SET.toArray(new String[0]));
            } else {
                // 禁用其他系统导入字段
                if (propDy.getLong("otherImportProp") != 0L) {
                    view.setEnable(Boolean.FALSE, i, otherImportLocks);
                } else {
                    // For the current ISV's ordinary rows, fieldextattrname is enabled or disabled
                    // by the result of FieldTypeEnum.getExtField for the row's field type.
                    view.setEnable(Boolean.valueOf(FieldTypeEnum.getExtField(fieldType)),i,new String[]{"fieldextattrname"});
                }
            }
        }
    }

    /**
     * 禁用其他系统导入嵌套实体属性
     */
    @Deprecated
    public static void setEntryFieldDisable(IFormView view) {
        IDataModel model = view.getModel();
        // In view status nothing is locked, since nothing is editable there anyway.
        if (view.getFormShowParameter().getStatus().getValue() == OperationStatus.VIEW.getValue()) {
            return;
        }
        DynamicObjectCollection col = model.getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(col)) {
            return;
        }
        String[] fields = OTHER_IMPORT_FIELD_LOCK_SET.toArray(new String[] {});
        // i counts rows in iteration order, so it matches the row index that setEnable expects.
        int i = 0;
        for (DynamicObject entityDy : col) {
            if (entityDy.getLong("otherImportProp") != 0L) {
                view.setEnable(Boolean.FALSE, i, fields);
            }
            i++;
        }
    }

    public static int getEntryMaxIndex(DynamicObjectCollection col){
        Optional<DynamicObject> maxIndexOp = col.stream()
                .max(Comparator.comparingInt(dy -> dy.getInt("eindex")));

        // An empty collection yields THREE_HUNDRED. Otherwise the result is the largest eindex,
        // raised to THREE_HUNDRED when it is below that, so new rows never number under this
        // floor.
        int index = HRBMAppConstants.THREE_HUNDRED;
        if(maxIndexOp.isPresent()){
            index = maxIndexOp.get().getInt("eindex");
            index = (index < HRBMAppConstants.THREE_HUNDRED) ? HRBMAppConstants.THREE_HUNDRED : index;
        }
        return index;
    }

    public static int getEntryNextIndex(int index){
        // Steps by 10, so 320 gives 330, and the result is capped at PROP_MAX_INDEX.
        index = index + 10 ;
        //防止溢出
        index = index > HRBMAppConstants.PROP_MAX_INDEX ? HRBMAppConstants.PROP_MAX_INDEX : index;
        return index;
    }

    public static TableValueSetter buildCommonTableValueSetter() {
        // Fields are added in a fixed order, from ename first to personimportprop last; row values
        // given to this setter must follow the same order.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("ename");
        vs.addField("fieldtype");
        vs.addField("epropkey");
        // 是否必填
        vs.addField("must");
        vs.addField("ebizrule");
        vs.addField("fieldextattrname");
        vs.addField("fieldconfig");
        vs.addField("proptype");
        // 属性标签
        vs.addField("proplabelmul");
        vs.addField("eindex");
        vs.addField("edescription");
        vs.addField("eisv");
        vs.addField("extend");
        vs.addField("otherImportProp");
        vs.addField("personimportprop");
        return vs;
    }

    public static String getAlias(final String fieldType, final String fieldConfig) {
        final IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
        String alias = null;
        // Returns null when no parser exists for the field type, and otherwise whatever the parser
        // derives from the field configuration.
        if (metaDataFieldParser != null) {
            alias = metaDataFieldParser.parseAlias(fieldConfig);
        }
        return alias;
    }
}
