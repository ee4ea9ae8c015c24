/*
 * Stand-in for the host platform: a property of an entity type, with its name and its alias. A
 * stored property has a non-empty alias.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    String getAlias();
}
