/* Replacement for a sibling product's service of the developer portal's business units. */
package kd.hdtc.hrdbs.business.domain.metadata.entity;

import java.util.Optional;

public interface IBizUnitEntityService {
    /** The business unit the app (of that metadata) belongs to. */
    Optional<String> getMetadataBizUnit(String entityId, String bizAppId);
}
