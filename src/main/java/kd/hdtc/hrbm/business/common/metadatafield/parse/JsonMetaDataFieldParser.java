/*
 * Parser of a field type whose configuration is a JSON object (or, for combo fields, a JSON list
 * of options), as the field-attribute dialogs write it.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.hdtc.hrdbs.common.util.StringUtils;

public class JsonMetaDataFieldParser implements IMetaDataFieldParser {
    private final String metaDataNumber;
    private final String aliasRule;

    /**
     * @param aliasRule where the display text comes from: "caption", "range" (text length),
     *                  "scale", "status" (bill status names) or "options" (combo captions)
     */
    public JsonMetaDataFieldParser(String metaDataNumber, String aliasRule) {
        this.metaDataNumber = metaDataNumber;
        this.aliasRule = aliasRule;
    }

    @Override
    public String getMetaDataNumber() {
        return metaDataNumber;
    }

    @Override
    public Object parseItems(String fieldConfig) {
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        return JSON.parse(fieldConfig);
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Object items = parseItems(fieldConfig);
        if (items instanceof List) {
            List<String> captions = new ArrayList<>();
            for (Object option : (List<?>) items) {
                captions.add(text(((Map<?, ?>) option).get("caption")));
            }
            return String.join(",", captions);
        }
        if (!(items instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) items;
        switch (aliasRule) {
            case "range":
                return "[" + map.get("MinLength") + "," + map.get("MaxLength") + "]";
            case "scale":
                return text(map.get("scale"));
            case "status":
                List<String> names = new ArrayList<>();
                Object statusItems = map.get("StatusItems");
                if (statusItems instanceof List) {
                    for (Object item : (List<?>) statusItems) {
                        names.add(text(((Map<?, ?>) item).get("name")));
                    }
                }
                return String.join(",", names);
            default:
                return text(map.get("caption"));
        }
    }

    /** A text, or the first translation of a multi-language text. */
    private static String text(Object value) {
        if (value instanceof Map) {
            Map<?, ?> texts = (Map<?, ?>) value;
            Object zh = texts.get("zh_CN");
            return zh != null ? String.valueOf(zh) : texts.isEmpty() ? null : String.valueOf(texts.values().iterator().next());
        }
        return value == null ? null : String.valueOf(value);
    }
}
