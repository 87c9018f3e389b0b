/* Stand-in for the host platform's form view interface: only the members the code calls. */
package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    /** Makes runtime controls (added to a container by a plug-in) reachable by their keys. */
    void createControlIndex(java.util.List<Control> items);

    IFormView getMainView();

    IFormView getView(String pageId);

    IPageCache getPageCache();

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showMessage(String message);

    void showMessage(String title, String message, MessageTypes type);

    void showErrMessage(String message, String title);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    OperationResult invokeOperation(String key);

    OperationResult invokeOperation(String key, OperateOption option);

    void sendFormAction(IFormView view);

    void addClientCallBack(String name);

    void addClientCallBack(String name, int delay);

    void updateView();

    void updateView(String key);

    void download(String url);

    void setStatus(OperationStatus status);

    void activate();

    Control getRootControl();

    void addCustomControls(String... keys);

    <T> T getService(Class<T> type);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener,
            java.util.Map<Integer, String> btnNameMaps);

    void showConfirm(String message, java.util.List<MessageBoxLink> links, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, java.util.Map<Integer, String> btnNameMaps);

    /** The open page of that id (its plug-ins are not called). */
    IFormView getViewNoPlugin(String pageId);

    /** Replaces a control's client meta (its styles, ...). */
    void updateControlMetadata(String key, kd.bos.form.control.Control control);
}
