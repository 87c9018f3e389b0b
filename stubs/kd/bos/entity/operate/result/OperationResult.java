/* Stand-in for the host platform's operation result: success flag, message and saved pks. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private final List<OperateInfo> allErrorInfo = new ArrayList<>();

    /** The errors of a failed operation. */
    public List<OperateInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    private final kd.bos.entity.validate.ValidateResultCollection validateResult = new kd.bos.entity.validate.ValidateResultCollection();
    private boolean showMessage = true;

    public kd.bos.entity.validate.ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    private final List<IOperateInfo> errorInfos = new java.util.ArrayList<>();

    /** The errors and validation messages of the operation. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errorInfos;
    }
}
