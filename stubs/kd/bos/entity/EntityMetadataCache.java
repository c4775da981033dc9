/* Stand-in of the platform: entity types by name. */
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String name) {
        return new MainEntityType(name);
    }
}
