/*
 * Configures the shared file-view form for the management file view, with separate extension and
 * standard case keys and "ismgfileview" as the config flag field.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.hr;

import kd.hdtc.hrbm.common.constant.ExtCaseConstants;

/**
 * @description 人员信息-【管理档案视图】新建编辑插件
 */
public class ManageFileViewNewEditPlugin extends AbstractFileViewNewEditPlugin{

	@Override
	protected String extCaseKey() {
		return ExtCaseConstants.ExtCasePreData.THREE_NEW.toString();
	}

	@Override
	protected String standardCaseKey() {
		return ExtCaseConstants.ExtCasePreData.TEN.toString();
	}

	@Override
	protected String personInfoKey() {
		return "ismgfileview";
	}

	@Override
	protected String getViewType() {
		return "mgfileview";
	}
}
