/* The tree entry grid that a left-tree page builds in place of its designed one (copied settings, paging). */
package kd.hdtc.hrbm.formplugin.web.tree;

import kd.bos.form.control.TreeEntryGrid;

public class CustomTreeEntryGrid extends TreeEntryGrid {
}
