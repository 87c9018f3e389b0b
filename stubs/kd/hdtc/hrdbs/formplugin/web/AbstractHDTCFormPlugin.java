/* Replacement for a sibling product's base plug-in of plain forms and dialogs: the host's AbstractFormPlugin, nothing added. */
package kd.hdtc.hrdbs.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractHDTCFormPlugin extends AbstractFormPlugin {
}
