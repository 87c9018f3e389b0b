/* Replacement for a sibling product's factory of generic entity services by entity number. */
package kd.hdtc.hrdbs.business.entity;

public class CommonEntityServiceFactory {
    public static IBaseEntityService getEntityService(String entityName) {
        return new BaseEntityServiceImpl(entityName);
    }
}
