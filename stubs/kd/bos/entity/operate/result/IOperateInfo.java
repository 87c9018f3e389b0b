/* Stand-in for the host platform's message of an operation result (an error or a validation). */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
