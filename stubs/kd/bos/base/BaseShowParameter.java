/* Stand-in for the host platform's base-data show parameter. */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
