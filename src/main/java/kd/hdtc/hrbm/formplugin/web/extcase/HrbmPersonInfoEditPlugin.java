/*
 * Drives an edit form that configures how an object's attached table is shown: whether it is
 * multi-line, its show type and which columns appear. When opened with a "number" custom
 * parameter, it loads the enabled config record for that object and copies its values into the
 * model. It also filters the showcols picker to eligible properties of the chosen entity and hides
 * or clears the display fields when the table is single-line. The model's dirty flag is reset
 * after binding and after a successful save. As a result, beforeClosed only prompts about real
 * user edits, and confirmCallBack finishes the close that beforeClosed cancelled.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 附表配置执行新增编辑插件
 */
public class HrbmPersonInfoEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Holds config rows keyed by object number; only getPeronbrdinfoconf reads it.
     */
    private static final HRBaseServiceHelper PERSON_BRD_INFO_CONF_HELPER = new HRBaseServiceHelper("hom_peronbrdinfoconf");
    /**
     * Used to turn the comma-separated showcols keys of a saved config back into property rows.
     */
    private static final HRBaseServiceHelper PROP_HELPER = new HRBaseServiceHelper("hrbm_prop");

    private final IBaseConfigDomainService iBaseConfigDomainService =
            ServiceFactory.createInstance(IBaseConfigDomainService.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // A non-empty "number" means an existing object is being configured; without it, only
        // handleShowType runs below.
        String number = (String) getView().getFormShowParameter().getCustomParam("number");
        if(HRStringUtils.isNotEmpty(number)) {
            // obj is set from the "id" parameter first, because the column query and
            // setDefaultIsMul both read the entity back from the model.
            getModel().setValue("obj", getView().getFormShowParameter().getCustomParam("id"));
            DynamicObject dy = getPeronbrdinfoconf();
            if (dy != null) {
            	// ismul is kept as the string "1" or "0", because handleShowType compares it with
            	// "1".
            	getModel().setValue("ismul", dy.getBoolean("ismul")?"1":"0");
            	getModel().setValue("showtype", dy.get("showtype"));
            	if(dy.getBoolean("ismul")) {
            		getView().setEnable(Boolean.FALSE, "showtype");
            	}
            	// showcols is saved as comma-separated property keys, so "a,b" becomes ["a","b"].
            	// The filter repeats the picker's proptype "10" and name-not-ID rules so only
            	// pickable rows are restored.
            	String showCols = dy.getString("showcols");
            	if(HRStringUtils.isNotEmpty(showCols) && getModel().getValue("obj")!=null) {
            		String[] cols = showCols.split(",");
            		DynamicObject objDy = (DynamicObject)getModel().getValue("obj");
            		QFilter colQFilter = new QFilter("logicentity", "=", objDy.get("id"))
            				.and("propkey", "in", cols).and("proptype", "=", "10").and("name", "!=", "ID");
            		DynamicObject[] colDys = PROP_HELPER.query(new QFilter[] {colQFilter});
            		if(colDys!=null && colDys.length>0) {
            			MulBasedataDynamicObjectCollection collection = (MulBasedataDynamicObjectCollection)getModel().getValue("showcols");
            			// Existing entries are cleared before the query results are added so
            			// rebinding does not duplicate them. This happens only when the query
            			// returns rows; otherwise the current values stay.
            			collection.clear();
            			for(DynamicObject col : colDys) {
            				DynamicObject dynamicObject = collection.addNew();
                            dynamicObject.set("fbasedataid", col);
            			}
            		}
            	}
            }
            // This is called even when a config was found, in which case setDefaultIsMul returns
            // at once.
            setDefaultIsMul(dy);
        }
        // Runs even without a number, so a new form with ismul not "1" starts with the display
        // fields hidden and cleared.
        handleShowType();
        // The setValue calls above mark the model as changed; resetting the flag keeps loaded
        // values from triggering the unsaved-changes prompt.
        getModel().setDataChanged(false);
    }

    /**
     * 设置默认附表类型，第一次添加时，和当前附表保持一致
     *
     * @param peronBrdInfoDy 附表配置数据
     */
    private void setDefaultIsMul(DynamicObject peronBrdInfoDy) {
        // A saved config's ismul was already copied in beforeBindData, so the entity's mulline
        // default applies only when there is no config.
        if (peronBrdInfoDy != null) {
            return;
        }
        DynamicObject objDy = getModel().getDataEntity().getDynamicObject("obj");
        if (objDy != null) {
            getModel().setValue("ismul", objDy.getBoolean("mulline") ? "1" : "0");
        }
    }

    
    @Override
    public void afterBindData(EventObject e) {
    	super.afterBindData(e);
    	// ismul becomes read-only after both the saved value and the default have been written.
    	getView().setEnable(Boolean.FALSE, "ismul");
    }
    
    /**
     * 获取附表配置
     */
    private DynamicObject getPeronbrdinfoconf() {
    	String number = (String) getView().getFormShowParameter().getCustomParam("number");
    	if(HRStringUtils.isNotEmpty(number)) {
    		// Matches the config whose obj equals the number parameter and whose enable is "1".
    		// queryOne returns those four fields or null.
    		QFilter qFilter = new QFilter("obj","=",number).and("enable","=","1");
    		return PERSON_BRD_INFO_CONF_HELPER.queryOne("obj,ismul,showtype,showcols", new QFilter[] {qFilter});
    	}
    	return null;
	}
    
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
    	super.propertyChanged(args);
    	String name=args.getProperty().getName();
        if ("ismul".equals(name)) {
        	// Only a change to "0" is checked: going from multi-line back to single-line is
        	// refused when the saved config is multi-line.
        	if("0".equals(args.getChangeSet()[0].getNewValue())) {
        		DynamicObject dy = getPeronbrdinfoconf();
        		if(dy!=null && dy.getBoolean("ismul")) {
        			//当前显示为多行表无法取消勾选
    				getView().showTipNotification(ResManager.loadKDString("当前附表类型为多行表，不允许调整成单行表。", "HrbmPersonInfoEditPlugin_3", "hdtc-hrbm-formplugin", new Object[0]));
    				// The old value is written straight onto the data entity. The return that
    				// follows skips handleShowType, so the columns are not hidden and cleared.
    				getModel().getDataEntity().set("ismul", args.getChangeSet()[0].getOldValue());
    				return;
        		}
        	}
        	handleShowType();
        }
    }
    
    @Override
    public void registerListener(EventObject e) {
    	super.registerListener(e);
    	BasedataEdit showColsEdit = this.getView().getControl("showcols");
  		// Without this registration, beforeF7Select would never run for the showcols picker.
  		showColsEdit.addBeforeF7SelectListener(this);
    }
    
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String fieldName = beforeF7SelectEvent.getProperty().getName();
		if ("showcols".equals(fieldName)) {
		    Object value = getModel().getValue("obj");
		    // With no obj selected, no filters are added and the picker is left unrestricted.
		    if(value!=null) {
		    	List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
			    DynamicObject subLogicEntity = (DynamicObject) value;
			    customQFilters.add(new QFilter("logicentity", "=", subLogicEntity.get("id")));
			    customQFilters.add(new QFilter("proptype", "=", "10"));
			    // Three fixed keys are always excluded; a further blacklist, read from the
			    // SHOW_FIELD_F7_PROP_BLACK config key and split on commas, is added below when it
			    // is non-empty.
			    customQFilters.add(new QFilter("propkey", "not in", Arrays.asList("id","candidate","issingle")));
			    customQFilters.add(new QFilter("name", "!=", "ID"));
			    customQFilters.add(new QFilter("enable", "=", "1"));
			    customQFilters.add(new QFilter("discard", "=", false));
			    customQFilters.add(new QFilter("cusstatus", "=", "1"));
			    Set<String> propBlackList = iBaseConfigDomainService.getValueSetByKey("SHOW_FIELD_F7_PROP_BLACK", ",");
			    if (CollectionUtils.isNotEmpty(propBlackList)){
			        QFilter whiteQFilter = new QFilter("propkey", "not in", propBlackList);
			        customQFilters.add(whiteQFilter);
			    }

			    //只查询未删除的字段
			    QFilter deleteFilter = new QFilter("deleted", "=", Boolean.FALSE);
			    customQFilters.add(deleteFilter);
		    }
		}
	}
	
    /**
     * 根据附表类型动态显示要显示字段控件
     */
    private void handleShowType() {
    	String isMul = (String) getModel().getValue("ismul");
    	if("1".equals(isMul)) {
    		// Both the show type panel and the column picker follow ismul together.
    		getView().setVisible(Boolean.TRUE, "showtypeflex","showcols");
    	}else {
    		getView().setVisible(Boolean.FALSE, "showtypeflex","showcols");
    		// Clearing both fields means a single-line config never saves a stale show type or
    		// column list.
    		getModel().setValue("showtype", null);
        	getModel().setValue("showcols", null);
    	}
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		if ("save".equals(afterDoOperationEventArgs.getOperateKey())
				&& afterDoOperationEventArgs.getOperationResult() != null
				&& afterDoOperationEventArgs.getOperationResult().isSuccess()) {
			// Only a successful save resets the dirty flag, so a failed save still prompts on
			// close.
			getModel().setDataChanged(false);
		}
    }
    
   
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
    	super.beforeClosed(event);
    	// With nothing changed, the close goes ahead without a prompt.
    	if (!getModel().getDataChanged()) {
    		return;
    	}

    	// Button labels are keyed by MessageBoxResult values: Cancel returns to editing and Yes
    	// exits without saving.
    	HashMap<Integer, String> btnNameMaps = new HashMap<>(2);
    	btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager
    			.loadKDString("返回编辑", "HrbmPersonInfoEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
    	btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager
    			.loadKDString("直接退出", "HrbmPersonInfoEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
    	String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。",
    			"HrbmPersonInfoEditPlugin_2", "hdtc-hrbm-formplugin", new Object[0]);
    	
    	// The model's change description is shown as the confirm box's detail text.
    	String changeDesc = getModel().getChangeDesc();
    	getModel().getDataEntity().getDataEntityState()
    			.getBizChangedProperties();
    	getView().showConfirm(msg, changeDesc, MessageBoxOptions.OKCancel, ConfirmTypes.Save,
    			new ConfirmCallBackListener("cancel", this), btnNameMaps);
    	// This close is cancelled; the real close happens in confirmCallBack if the user picks
    	// Yes.
    	event.setCancel(true);
    }
    
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    	super.confirmCallBack(messageBoxClosedEvent);
    	String callBackId = messageBoxClosedEvent.getCallBackId();
    	// The dirty flag is reset before close() so that beforeClosed, when fired again, returns
    	// at once instead of prompting a second time.
    	if (HRStringUtils.equals(callBackId, "cancel")
    			&& messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
    		getModel().setDataChanged(false);
    		getView().close();
    	}
    }
}
