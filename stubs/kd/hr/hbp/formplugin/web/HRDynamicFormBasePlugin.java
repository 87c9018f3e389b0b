/* Replacement for a sibling product's base plug-in of dynamic forms: the host's AbstractFormPlugin, nothing added. */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
