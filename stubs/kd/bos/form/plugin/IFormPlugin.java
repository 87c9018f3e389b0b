/* Stand-in for the host platform's form plug-in: the life-cycle and user events the host fires. */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;

public interface IFormPlugin {
    void setView(IFormView view);

    default void preOpenForm(PreOpenFormEventArgs e) {
    }

    default void initialize() {
    }

    default void registerListener(EventObject e) {
    }

    default void afterCreateNewData(EventObject e) {
    }

    default void afterLoadData(EventObject e) {
    }

    default void beforeBindData(EventObject e) {
    }

    default void afterBindData(EventObject e) {
    }

    default void propertyChanged(PropertyChangedArgs e) {
    }

    default void beforeDoOperation(BeforeDoOperationEventArgs e) {
    }

    default void afterDoOperation(AfterDoOperationEventArgs e) {
    }

    default void confirmCallBack(MessageBoxClosedEvent e) {
    }

    default void closedCallBack(ClosedCallBackEvent e) {
    }

    default void beforeClosed(BeforeClosedEvent e) {
    }

    default void clientCallBack(ClientCallBackEvent e) {
    }

    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
    }

    default void createNewData(kd.bos.entity.datamodel.events.BizDataEventArgs e) {
    }

    default void getEntityType(kd.bos.entity.datamodel.events.GetEntityTypeEventArgs e) {
    }

    default void loadCustomControlMetas(kd.bos.form.events.LoadCustomControlMetasArgs e) {
    }

    default void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
    }
}
