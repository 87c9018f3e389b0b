/* Replacement for a sibling product's base plug-in: the host's AbstractListPlugin, nothing added. */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDataBaseList extends AbstractListPlugin {
}
