/*
 * Hub form whose three panels and six buttons each open one of three configuration pages. A click
 * is matched by control key, so each target is reached from one panel and two buttons. Two targets
 * open as list pages in a new main tab, each built from a bill form and a list form. The third
 * target opens modally and receives this form's "number" show parameter as "bizentity".
 */
package kd.hdtc.hrbm.formplugin.web.config;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.TipsSupport;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Vector;
import kd.bos.list.ListShowParameter;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

public class PublishToOthersConfigEditPlugin extends AbstractHDTCFormPlugin {

	@Override
	public void registerListener(EventObject e){
	    super.registerListener(e);
	    // Panels and buttons must be registered here; without this, click is never called for
	    // them.
	    addClickListeners("initflexpanelap","configcenterflexap","hrdiflexpanelap");
		Button vectorapinit = getControl("vectorapinit");
		Button vectorapConfigcenter= getControl("vectorapconfigcenter");
		Button vectorapHrdi= getControl("vectoraphrdi");
		Button vectorap1= getControl("vectorap1");
		Button vectorap2= getControl("vectorap2");
		Button vectorap3= getControl("vectorap3");
		vectorapinit.addClickListener(this);
		vectorapConfigcenter.addClickListener(this);
		vectorapHrdi.addClickListener(this);
		vectorap1.addClickListener(this);
		vectorap2.addClickListener(this);
		vectorap3.addClickListener(this);
	}
	
	@Override
	  public void click(EventObject evt){
	    super.click(evt);
		Object source = evt.getSource();
		// Sources that are not a Container or a Vector are ignored, and any unknown key does
		// nothing.
		if(source instanceof Container || source instanceof Vector){
			TipsSupport container = (TipsSupport) source;
			String key =container.getKey();
			switch(key){
			case "initflexpanelap":
			case "vectorapinit":
			case "vectorap1":
				showListForm( "hric_initinducttp", "hric_subarealefttreelist");
				break;
			case "hrdiflexpanelap":
			case "vectoraphrdi":
			case "vectorap2":
				showListForm("hrdi_midtableconfig", "hrdi_midtabletreelist");
				break;
			case "configcenterflexap":
			case "vectorapconfigcenter":
			case "vectorap3":
				showForm( "hrcc_synconfitem");
				break;
			default:
				break;
			}
		}
	  }

	/**
	 * Opens the list in a new main tab, built from the given bill form and list form.
	 */
	private void showListForm(String billFormId, String formId) {
		ListShowParameter listShowParameter = new ListShowParameter();
		listShowParameter.setBillFormId(billFormId);
		listShowParameter.setFormId(formId);
		listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(listShowParameter);
	}
	private void showForm( String formId){
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId(formId);
		// Passes on the "number" parameter this form was opened with, unchanged.
		formShowParameter.setCustomParam("bizentity", this.getView().getFormShowParameter().getCustomParam("number"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(formShowParameter);
	}
}
