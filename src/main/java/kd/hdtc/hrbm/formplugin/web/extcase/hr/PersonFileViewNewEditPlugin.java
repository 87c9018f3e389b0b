/*
 * Configures the shared file-view form for the person file view. The extension and standard case
 * keys are the same, so the cached key stays unchanged whichever branch initData takes.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.hr;

import kd.hdtc.hrbm.common.constant.ExtCaseConstants;

/**
 * @description 人员信息-【人事档案视图】新建编辑插件
 */
public class PersonFileViewNewEditPlugin extends AbstractFileViewNewEditPlugin {

	@Override
	protected String extCaseKey() {
		return ExtCaseConstants.ExtCasePreData.EXT_PERSON_NEW_VIEW.toString();
	}

	@Override
	protected String standardCaseKey() {
		return ExtCaseConstants.ExtCasePreData.EXT_PERSON_NEW_VIEW.toString();
	}

	@Override
	protected String personInfoKey() {
		return "ispsfileview";
	}

	@Override
	protected String getViewType() {
		return "psfileview";
	}
}
