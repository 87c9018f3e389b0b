/*
 * Fills in the verification result confirmation form from its custom parameters. Before the form
 * opens, the caption is set from verifystatus. Before data binding, batch_number and verifystatus
 * are copied into the model.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

public class DFVerifyResultConfirmEditPlugin extends HDTCDataBaseEdit {
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		FormShowParameter showParameter = e.getFormShowParameter();
		// Both custom parameters are read with toString, so the form expects the opener to supply
		// them.
		String verifyStatus = showParameter.getCustomParam("verifystatus").toString();
		String caption =ResManager.loadKDString("验证不通过","DFVerifyResultConfirmEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0] );
		// Only "S" gives the passed caption. Every other value, including ones that aren't
		// recognised, keeps the failed caption.
		if ("S".equals(verifyStatus)) {
			caption = ResManager.loadKDString("验证通过","DFVerifyResultConfirmEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]);
		}
		showParameter.setCaption(caption);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		String batchNumber = getView().getFormShowParameter().getCustomParam("batch_number").toString();
		String verifyStatus = getView().getFormShowParameter().getCustomParam("verifystatus").toString();
		// The values are written in beforeBindData, so the bound form shows them without further
		// updates.
		getModel().setValue("batch_number",batchNumber);
		getModel().setValue("verifystatus",verifyStatus);
	}
}
