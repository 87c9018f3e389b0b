package kd.hdtc.hrbm.formplugin.web.datafix;

/**
 * 字段配置编辑页
 * */
public class DFFieldConfigEditPlugin extends AbstractCommonEditPlugin {

}
