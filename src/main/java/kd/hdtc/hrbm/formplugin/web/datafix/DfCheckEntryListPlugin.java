/*
 * Lists the check list entries. Its filter hook only calls the base list behaviour and adds no
 * filter of its own.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import kd.bos.form.events.SetFilterEvent;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

/**
 * 数据核对清单列表插件
 */
public class DfCheckEntryListPlugin extends HDTCDataBaseList {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
    }
}
