/* Replacement for a sibling product's business-unit service: the app row's "bizunit" in the store. */
package kd.hdtc.hrdbs.business.domain.metadata.entity.impl;

import java.util.Optional;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;

public class BizUnitEntityServiceImpl implements IBizUnitEntityService {
    @Override
    public Optional<String> getMetadataBizUnit(String entityId, String bizAppId) {
        DynamicObject app = bizAppId == null ? null : Store.load("bos_devportal_bizapp", bizAppId);
        return Optional.ofNullable(app == null ? null : app.getString("bizunit"));
    }
}
