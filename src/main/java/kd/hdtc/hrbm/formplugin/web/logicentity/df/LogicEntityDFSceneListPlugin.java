/*
 * Lists data-fix scenes, keeping only rows whose number contains no dot, and adds two display-only
 * text columns to each page. `setFilter` narrows the query. `beforeCreateListDataProvider` swaps
 * in the inner provider. That provider's `getData` loads a page, asks `IDFBMSceneDomainService`
 * for two per-id string maps keyed by the page's ids, and writes them into the `datacolumnap` and
 * `fieldcolumnap` columns before the list shows the rows.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity.df;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.TextProp;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDFBMSceneDomainService;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

/**
 * 数据修复-场景列表
 *
 */
public class LogicEntityDFSceneListPlugin extends HDTCDataBaseList {

	private final IDFBMSceneDomainService idFBMSceneDomainService = ServiceFactory.getService(IDFBMSceneDomainService.class);

	@Override
	public void setFilter(SetFilterEvent event) {

		// The case-insensitive pattern matches any number containing a dot, so only numbers
		// without one are listed; for example "a.b" is hidden and "ab" is shown.
		event.addCustomQFilter(new QFilter("number", "not ilike", "%.%"));
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {

		super.beforeCreateListDataProvider(args);
		// The replacement must be set here, after the base setup, so that every page load goes
		// through the enriching `getData` below.
		args.setListDataProvider(new SwdListDataProvider());
	}

	class SwdListDataProvider extends ListDataProvider {

		@Override
		public DynamicObjectCollection getData(int start, int limit) {

			DynamicObjectCollection pageData = super.getData(start, limit);
			// Only the current page's ids are collected, so each service call covers at most
			// `limit` records.
			List<Long> pkIds = pageData.stream().map(data -> data.getLong("id")).collect(Collectors.toList());
			// 是否存在数据列
			Map<Long, String> hashMap = idFBMSceneDomainService.getExistsByBMIdList(pkIds);
			setDataColumn("datacolumnap", hashMap, pageData);

			Map<Long, String> fieldHashMap = idFBMSceneDomainService.getDFDataByBMIdList(pkIds);
			setDataColumn("fieldcolumnap", fieldHashMap, pageData);

			return pageData;
		}

		private void setDataColumn(String evalKey, Map<Long, String> hashMap, DynamicObjectCollection pageData) {

			DynamicObjectType dynamicObjectType = pageData.getDynamicObjectType();
			// `getData` runs once per page and reuses the row type, so the column is registered
			// only when the type does not already have it.
			if (!dynamicObjectType.getProperties().containsKey(evalKey)) {
				registerProp(dynamicObjectType, evalKey);
			}
			pageData.forEach(dy -> {
				// A row whose id is missing from the map gets null in this column.
				dy.set(evalKey, hashMap.get(dy.getLong("id")));
			});
		}

		private void registerProp(DynamicObjectType dynamicObjectType, String propName) {

			TextProp textProp = new TextProp(); // 这里可使用文本类型、多语言文本类型
			textProp.setName(propName);
			textProp.setDisplayName(new LocaleString(propName));
			// The property is marked as database-ignored, so its value comes only from
			// `setDataColumn` and not from the query.
			textProp.setDbIgnore(true);
			textProp.setAlias("");
			dynamicObjectType.registerSimpleProperty(textProp);

		}
	}
}
