/*
 * List of blood-relation records that adds no behaviour of its own to the inherited base list
 * plugin.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.EventObject;

import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

public class DFBloodRelationListPlugin extends HDTCDataBaseList {

    protected String logicEntityNumber;

    protected String fieldKey;

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
    }
}
