/* Replacement for a sibling product's base plug-in: the host's AbstractListPlugin, nothing added. */
package kd.hdtc.hrdbs.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HDTCDataBaseList extends AbstractListPlugin {
}
