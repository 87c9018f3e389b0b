/*
 * Keeps the field definition's number in step with its chosen entity. Whenever the entity property
 * changes, number becomes the selected entity's id, or an empty string when the entity is cleared.
 * Changes to other properties are ignored.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

public class DFFieldDefEditPlugin extends HDTCDataBaseEdit {


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        if (StringUtils.equals(propertyName, "entity")) {
            doEntityChanged();
        }
    }

    private void doEntityChanged() {
        DynamicObject entityDyn = getModel().getDataEntity().getDynamicObject("entity");
        if (entityDyn != null) {
            getModel().setValue("number", entityDyn.getString("id"));
        }else{
            getModel().setValue("number", "");
        }
    }
}
