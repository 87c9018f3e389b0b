/*
 * Fills an import/export configuration form for one logic entity when a new record is created. It
 * looks up the entity named by the "number" show parameter and loads its properties. It then
 * queries import/export templates for the entity, and also for its entry when it is a sub-entity,
 * adding one grid row per template with the properties that template checks. Property keys are
 * kept in the page cache as JSON, so that later the field pickers can be limited to non-deleted
 * properties and the save-and-effect operation can receive every key. Grid hyperlinks and two
 * labels open templates, using the entity number stored during loading.
 */
package kd.hdtc.hrbm.formplugin.web.config;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IPropEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hies.api.HRImExptTemplateServiceHelper;
import kd.hr.hies.api.dto.TplSimpleInfo;
import kd.hr.hies.api.dto.TplSimpleInfos;

import org.apache.commons.collections.CollectionUtils;

public class ImportAndExportConfigEditPlugin extends AbstractHDTCFormPlugin
    implements HyperLinkClickListener, BeforeF7SelectListener {

  private static final Log LOG = LogFactory.getLog(ImportAndExportConfigEditPlugin.class);

  private final ILogicEntityEntityService logicEntityEntityService =
      ServiceFactory.getService(ILogicEntityEntityService.class);
  private final ILogicEntityRelEntityService logicEntityRelEntityService =
      ServiceFactory.getService(ILogicEntityRelEntityService.class);
  private final IPropEntityService propEntityService =
      ServiceFactory.getService(IPropEntityService.class);

  private static final String ENTITY_NUMBER = "entitynumber";
  private static final String SELECT_FIELDS = "selectfields";
  private static final String SUB_SELECT_FIELDS = "subselectfields";
  private static final String IS_ENTRY = "isentry";

  /**
   * Sends hyperlink clicks from both template grids and both labels to this plugin, and sends the
   * F7 opening of both selected-field pickers to beforeF7Select.
   */
  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    EntryGrid entryGrid = this.getView().getControl("entryentity");
    entryGrid.addHyperClickListener(this);
    EntryGrid subEntryGrid = this.getView().getControl("subentryentity");
    subEntryGrid.addHyperClickListener(this);
    Label hyperLink = this.getView().getControl("hyperlink");
    Label subEntryhyperLink = this.getView().getControl("subentryhyperlink");
    hyperLink.addClickListener(this);
    subEntryhyperLink.addClickListener(this);
    MulBasedataEdit addFieldEdit = this.getView().getControl(SELECT_FIELDS);
    MulBasedataEdit addSubFieldEdit = this.getView().getControl(SUB_SELECT_FIELDS);
    addFieldEdit.addBeforeF7SelectListener(this);
    addSubFieldEdit.addBeforeF7SelectListener(this);
  }

  @Override
  public void afterCreateNewData(EventObject e) {
    // The "number" custom parameter is the logic entity number; if no logic entity matches it, the
    // form is left empty.
    String logicEntity = getView().getFormShowParameter().getCustomParam("number");
    DynamicObject[] logicEntityDyArray =
        logicEntityEntityService.loadDynamicObjectArray(new QFilter("number", "=", logicEntity).toArray());
    if (logicEntityDyArray != null && logicEntityDyArray.length > 0) {
      DynamicObject logicEntityDy = logicEntityDyArray[0];
      long logicEntityId = logicEntityDy.getLong("id");
      // Holds the logic entity number plus the extension metadata number, and both are used to
      // query templates.
      Set<String> entityNumberSet = new HashSet<>(2);
      entityNumberSet.add(logicEntity);
      boolean isentry = false;
      // 子实体
      DynamicObject pid = logicEntityDy.getDynamicObject("pid");
      // A sub-entity has a parent and a dotted number: for logic number "a.b" whose parent's
      // extension number is "x", this adds "x.b".
      if (pid != null && logicEntity.contains(".")) {
        String entityNumber = getExtMetadataNumber(pid);
        isentry = true;
        entityNumberSet.add(entityNumber.concat(".").concat(logicEntity.substring(logicEntity.indexOf(".") + 1)));
      } else {
        String entityNumber = getExtMetadataNumber(logicEntityDy);
        entityNumberSet.add(entityNumber);
      }
      // Both values must be in the model before setTplEntryData runs, because it reads
      // "logicentity" and "isentry" back from the model.
      this.getModel().setValue("logicentity", logicEntityDy);
      this.getModel().setValue(IS_ENTRY, isentry);
      QFilter propFilter = new QFilter("logicentity", "=", logicEntityId);
      // Properties whose isv is "kingdee" are left out of both sets.
      propFilter.and(new QFilter("isv", "!=", "kingdee"));
      DynamicObject[] propList = propEntityService.loadDynamicObjectArray(propFilter.toArray());
      // propSet holds only non-deleted keys, while propMap also keeps deleted ones, and on a
      // duplicate key the later property wins.
      Set<String> propSet =
          Arrays.stream(propList).filter(proDy -> !proDy.getBoolean("deleted")).map(proDy -> proDy.getString("propkey"))
              .collect(Collectors.toSet());
      Map<String, DynamicObject> propMap = Arrays.stream(propList)
          .collect(Collectors.toMap(prop -> prop.getString("propkey"), Function.identity(), (oldV, newV) -> newV));
      this.getPageCache().put("propSet", SerializationUtils.toJsonString(propSet));
      this.getPageCache().put("allPropSet", SerializationUtils.toJsonString(propMap.keySet()));
      TplSimpleInfos tplSimpleInfos = HRImExptTemplateServiceHelper.queryTplInfos(entityNumberSet);
      // Entity-level templates go into "entryentity" with an empty prefix, and entry-level
      // templates go into "subentryentity" only for a sub-entity.
      setTplEntryData("", tplSimpleInfos.getEntityTpls(), propSet, propMap);
      if (!isentry) {
        return;
      }
      setTplEntryData("sub", tplSimpleInfos.getEntryTpls(), propSet, propMap);
    }
  }

  @Override
  public void hyperLinkClick(HyperLinkClickEvent evt) {
    String entryKey = ((EntryGrid) evt.getSource()).getEntryKey();
    String fieldName = evt.getFieldName();
    int rowIndex = evt.getRowIndex();
    String entityNumber = (String) this.getModel().getValue(ENTITY_NUMBER);

    // The template number is read from the clicked cell of the clicked row, and the grid decides
    // between the entity and entry template views.
    String tplNumber = this.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey).get(rowIndex)
        .getString(fieldName);
    if ("entryentity".equals(entryKey)) {
      HRImExptTemplateServiceHelper.showTpl(this.getView(), entityNumber, tplNumber);
    } else {
      HRImExptTemplateServiceHelper.showEntryTpl(this.getView(), entityNumber, tplNumber);
    }

  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    Object source = evt.getSource();
    String entityNumber = (String) this.getModel().getValue(ENTITY_NUMBER);
    // If no template set the entity number during loading, the logic entity's own number is used,
    // when there is one.
    if (StringUtils.isEmpty(entityNumber) && this.getModel().getValue("logicentity") != null) {
      entityNumber = ((DynamicObject)this.getModel().getValue("logicentity")).getString("number");
    }
    if (source instanceof Label) {
      String key = ((Label) source).getKey();
      if ("hyperlink".equals(key)) {
        // The labels pass an empty template number, unlike the grid links, which pass the row's
        // number.
        HRImExptTemplateServiceHelper.showTpl(this.getView(), entityNumber, "");
      } else if ("subentryhyperlink".equals(key)) {
        HRImExptTemplateServiceHelper.showEntryTpl(this.getView(), entityNumber, "");
      }
    }
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    String fieldName = beforeF7SelectEvent.getProperty().getName();
    if (SELECT_FIELDS.equals(fieldName) || SUB_SELECT_FIELDS.equals(fieldName)) {
      // Restricts the picker to properties of the current logic entity and, when cached, to
      // non-deleted keys; an empty set still serializes as "[]", so the "in" filter is added even
      // then.
      QFilter filter =
          new QFilter("logicentity.number", "=", this.getModel().getDataEntity().getString("logicentity.number"));
      String propStr = getPageCache().get("propSet");
      if (StringUtils.isNotEmpty(propStr)) {
        Set<String> propSet = SerializationUtils.fromJsonString(propStr, Set.class);
        filter.and(new QFilter("propkey", "in", propSet));
      }
      beforeF7SelectEvent.addCustomQFilter(filter);
    }
  }
  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args){
    FormOperate operate= (FormOperate) args.getSource();
    // Only save-and-effect passes the cached JSON of all property keys, deleted ones included, as
    // an operation variable.
    if("saveandeffect".equals(operate.getOperateKey())){
      operate.getOption().setVariableValue("allPropSet", getPageCache().get("allPropSet"));
    }
  }
  /**
   * Groups templates by entity number and keeps those whose number equals the logic entity number
   * before the dot; if none match, all templates are used. For logic number "a.b" on a sub-entity,
   * the prefix is "a" and the suffix is ".b", with the dot kept in the suffix.
   */
  private void setTplEntryData(String prefix, List<TplSimpleInfo> tpls, Set<String> propSet,
      Map<String, DynamicObject> propMap) {
    if (CollectionUtils.isEmpty(tpls)) {
      return;
    }
    Map<String, List<TplSimpleInfo>> map =
        tpls.stream().collect(Collectors.groupingBy(tplSimpleInfo -> tplSimpleInfo.getEntityNumber()));
    String logicEntityNumber = ((DynamicObject)this.getModel().getValue("logicentity")).getString("number");
    String entityNumberPrefix = logicEntityNumber;
    String entityNumberSuffix = "";
    boolean isentry = (Boolean) this.getModel().getValue("isentry");
    if (isentry) {
      entityNumberPrefix = logicEntityNumber.substring(0, logicEntityNumber.indexOf("."));
      entityNumberSuffix = logicEntityNumber.substring(logicEntityNumber.indexOf("."));
    }
    List<TplSimpleInfo> tplSimpleInfos = map.get(entityNumberPrefix);
    if (CollectionUtils.isNotEmpty(tplSimpleInfos) &&
        tplSimpleInfos.size() > 0) {
      setEntryData(prefix, tplSimpleInfos, propSet, propMap, entityNumberSuffix);
      return;
    }
    setEntryData(prefix, tpls, propSet, propMap, entityNumberSuffix);
  }

  private void setEntryData(String prefix, List<TplSimpleInfo> tpls, Set<String> propSet,
      Map<String, DynamicObject> propMap, String entityNumberSuffix) {
    // Rows are appended after any that already exist; the prefix picks both the grid and the field
    // keys, so "sub" gives "subentryentity" and "subtemplatenumber".
    DynamicObjectCollection dynamicObjectCollection =
        this.getModel().getDataEntity(true).getDynamicObjectCollection(prefix + "entryentity");
    tpls.forEach(tplSimpleInfo -> {
      DynamicObject templateDy = dynamicObjectCollection.addNew();
      templateDy.set(prefix + "templatenumber", tplSimpleInfo.getNumber());
      templateDy.set(prefix + "templatename", tplSimpleInfo.getName());
      // The generation mode exists only in the main grid.
      if(StringUtils.isEmpty(prefix)){
        templateDy.set("tplgenmode",tplSimpleInfo.getTplGenMode());
      }
      DynamicObjectCollection selectFieldCol = templateDy.getDynamicObjectCollection(prefix + SELECT_FIELDS);
      Set<String> checkedFields = tplSimpleInfo.getCheckedFields();
      // Only fields that are both checked in the template and non-deleted properties are selected;
      // because propSet keys are a subset of propMap keys, propMap.get never returns null here.
      Set<String> selectFieldSet = new HashSet<>(CollectionUtils.intersection(propSet, checkedFields));
      for (String field : selectFieldSet) {
        DynamicObject fieldDy = selectFieldCol.addNew();
        fieldDy.set("fbasedataid", propMap.get(field));
        fieldDy.set("fbasedataid_id", propMap.get(field).getLong("id"));
      }
      templateDy.set(prefix + SELECT_FIELDS, selectFieldCol);
    });
    // The stored entity number comes from the first template plus the suffix, so template entity
    // "a" with suffix ".b" gives "a.b"; for a sub-entity, the second call overwrites the first.
    if (tpls.size() >= 1) {
      this.getModel().setValue(ENTITY_NUMBER, tpls.get(0).getEntityNumber() + entityNumberSuffix);
    }
  }

  /**
   * Uses "extmetanum" and falls back to "number" when it is blank.
   */
  private String getExtMetadataNumber(DynamicObject logicEntityDynamicObject) {
    String extMetaNumber = logicEntityDynamicObject.getString("extmetanum");
    if (StringUtils.isBlank(extMetaNumber)) {
      extMetaNumber = logicEntityDynamicObject.getString("number");
    }
    return extMetaNumber;
  }
}
